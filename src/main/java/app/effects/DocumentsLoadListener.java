/*
 * Handles the completion of a Firestore query for the gallery: on success it replaces the shared
 * names and images lists with each document's name and image fields in result order, saves both
 * lists through StringListPreferences, stores the current time under pref_date_used, and posts a
 * SliderUpdateTask to the UI thread to show them. A failed query changes nothing.
 */
package app.effects;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.draralix.CameraApp.widget.autoimageslider.SliderLayout;
import com.draralix.android.PsychedelicCamera.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;

/**
 * Takes the gallery's documents (a name and an image each), stores the lists and the date, then
 * updates the slider.
 */
public class DocumentsLoadListener implements OnCompleteListener<QuerySnapshot> {
    public final ArrayList<String> names;
    public final ArrayList<String> images;
    public final ArrayList bitmaps;
    public final Activity activity;
    public final StringListPreferences preferences;
    public final SliderLayout slider;

    public DocumentsLoadListener(ArrayList<String> names, ArrayList<String> images, ArrayList bitmaps,
                                 Activity activity, StringListPreferences preferences, SliderLayout slider) {
        this.names = names;
        this.images = images;
        this.bitmaps = bitmaps;
        this.activity = activity;
        this.preferences = preferences;
        this.slider = slider;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        // On failure the lists, the saved preferences and the slider keep their previous content.
        if (!task.isSuccessful())
            return;
        // Clearing first keeps the two lists the same length and index-aligned, one entry per
        // document.
        names.clear();
        images.clear();
        for (QueryDocumentSnapshot document : task.getResult()) {
            // A document lacking a field adds null at that index.
            names.add(document.getString("name"));
            images.add(document.getString("image"));
        }
        preferences.putStringList(String.valueOf(R.string.pref_name_list), names);
        preferences.putStringList(String.valueOf(R.string.pref_img_list), images);
        // Time in milliseconds since the epoch.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("pref_date_used", new Date().getTime()).apply();
        // The same list objects go to the slider, so it shows exactly the lists just saved.
        activity.runOnUiThread(new SliderUpdateTask(slider, names, images));
    }
}
