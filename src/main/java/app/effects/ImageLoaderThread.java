/*
 * Fills the image slider from a background thread. Cached name and image lists are reused when the
 * stored use date is less than three days old. Otherwise the GalImages collection is fetched from
 * Firestore and handed to DocumentsLoadListener together with the lists and the slider. Cached
 * data reaches the slider through runOnUiThread.
 */
package app.effects;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.draralix.CameraApp.widget.autoimageslider.SliderLayout;
import com.draralix.android.PsychedelicCamera.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ImageLoaderThread extends Thread {

    public final SliderLayout slider;

    public ImageLoaderThread(FilterCatalog owner, SliderLayout slider) {
        super();
        this.slider = slider;
    }

    @Override
    public void run() {
        final Activity activity = (Activity) slider.getContext();
        final ArrayList bitmaps = new ArrayList<>();
        StringListPreferences stringListPreferences = new StringListPreferences(slider.getContext());

        long dateAdded = PreferenceManager.getDefaultSharedPreferences(activity).getLong("pref_date_used", 0L);
        final long elapsed = new Date().getTime() - dateAdded;
        // The conversion truncates to whole days, so 71 hours elapsed gives 2.
        final long days = TimeUnit.DAYS.convert(elapsed, TimeUnit.MILLISECONDS);

        boolean refetch = !(dateAdded > 0L && days < 3L);//refetch if date not set or not within bounds
        // The preference key is the numeric resource id turned into text, not the resource's
        // string value.
        final ArrayList<String> names = stringListPreferences.getStringList(String.valueOf(R.string.pref_name_list));
        final ArrayList<String> images = stringListPreferences.getStringList(String.valueOf(R.string.pref_img_list));
        // The cache is used only when both lists are non-empty and the same length, so names and
        // images pair up by index.
        if (!refetch && names.size() != 0 && images.size() != 0 && names.size() == images.size()) {
            activity.runOnUiThread(new SliderUpdateTask(slider , names, images));
        } else {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Firestore settings must be applied before the instance is used for anything else, so
            // they are set once and tracked through the static FirestoreConfig.settings.
            if (FirestoreConfig.settings == null) {
                FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build();
                FirestoreConfig.settings = settings;
                db.setFirestoreSettings(settings);
            }
            db.collection("GalImages").get().addOnCompleteListener(new DocumentsLoadListener(names, images, bitmaps, activity, stringListPreferences, slider));
        }
    }
}
