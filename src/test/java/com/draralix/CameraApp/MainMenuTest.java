/*
 * Exercises the main menu activity: the first-run welcome dialog, the buttons that launch other
 * screens, decoding a picked photo in the background, the image slider fed from a cache or from a
 * Firestore collection, and the exit confirmation. setUp clears the static billing and shared
 * bitmap fields and routes AsyncTask work to a PausedExecutorService. Background jobs therefore
 * run only when a test calls background.runAll(), and idling the main looper afterwards delivers
 * their results. openAfterFirstRun() stores the done_first_time flag before opening, so the
 * welcome dialog does not cover the menu.
 */
package com.draralix.CameraApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.draralix.CameraApp.widget.autoimageslider.SliderLayout;
import com.draralix.CameraLib.store.StoreActivity;
import com.draralix.android.PsychedelicCamera.R;
import com.draralix.flavors.CameraActivity;
import com.draralix.flavors.ImageActivity;
import com.draralix.flavors.VideoActivity;
import com.draralix.gradienteditor.GradientEditActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.effects.SharedState;
import app.effects.StringListPreferences;
import config.AppConstants;

/**
 * Native graphics mode makes JPEG encoding, EXIF rotation and bitmap sizes real, which the photo
 * test's width and height checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {
    private Context context;
    private SharedPreferences prefs;
    private PausedExecutorService background;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AppConstants.billingDataSource = null;
        SharedState.sourceBitmap = null;
        SharedState.previewBitmap = null;
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private MainMenu open() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    private MainMenu openAfterFirstRun() {
        prefs.edit().putBoolean("done_first_time", true).apply();
        return open();
    }

    /**
     * Takes the next started activity off Robolectric's queue, so consecutive calls return
     * consecutive launches in order.
     */
    private String started(Activity activity) {
        ComponentName component = shadowOf(activity).getNextStartedActivity().getComponent();
        return component.getClassName();
    }

    @Test
    public void firstRunShowsTheWelcomeOnceAndItsButtonGoesOn() {
        MainMenu menu = open();
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        // Billing is expected to start only after the welcome is accepted.
        assertNull(AppConstants.billingDataSource);
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advances the looper clock by 200 ms so work posted with a delay after the button click
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(prefs.getBoolean("done_first_time", false));
        assertNotNull(AppConstants.billingDataSource);

        // Clears the record of the last dialog, so a null result proves the second open showed no
        // welcome.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainMenu menu = openAfterFirstRun();
        menu.findViewById(R.id.OpenCameraButton).performClick();
        assertEquals(CameraActivity.class.getName(), started(menu));
        menu.findViewById(R.id.OpenStoreButton).performClick();
        assertEquals(StoreActivity.class.getName(), started(menu));
        menu.findViewById(R.id.OpenPaletteEditorButton).performClick();
        assertEquals(GradientEditActivity.class.getName(), started(menu));

        menu.findViewById(R.id.OpenVideoButton).performClick();
        Intent pick = shadowOf(menu).getNextStartedActivity();
        assertEquals("video/*", pick.getType());
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://videos/7")));
        Intent video = shadowOf(menu).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("content://videos/7", video.getStringExtra("videoUri"));

        menu.findViewById(R.id.OpenPhotoButton).performClick();
        // Without the permission, the first photo click must request it with request code 1. Once
        // READ_MEDIA_IMAGES is granted, the same click opens the ACTION_GET_CONTENT picker.
        assertEquals(1, shadowOf(menu).getLastRequestedPermission().requestCode);
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        menu.findViewById(R.id.OpenPhotoButton).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(menu).getNextStartedActivity().getAction());

        // With checkActivities(true), starting an intent that no activity resolves fails, so the
        // click must show the install toast instead.
        shadowOf(menu.getApplication()).checkActivities(true);
        menu.findViewById(R.id.OpenPhotoButton).performClick();
        assertEquals("Please install an image picker app", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a 300x100 JPEG with EXIF orientation 6, which in the EXIF standard means rotate 90
     * degrees clockwise. Decoded upright, it is therefore 100 wide and 300 tall, as asserted
     * below.
     */
    private Uri rotatedJpeg() throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    private void pick(MainMenu menu, Uri uri) {
        shadowOf(menu).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void pickedPhotoOpensImageModeAndAnUnreadableOneShowsAToast() throws Exception {
        MainMenu menu = openAfterFirstRun();
        menu.editPhotoOnClick();
        Intent picker = shadowOf(menu).getNextStartedActivity();
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(rotatedJpeg()));
        background.runAll();
        ShadowLooper.idleMainLooper();
        assertEquals(ImageActivity.class.getName(), started(menu));
        assertEquals(100, SharedState.sourceBitmap.getWidth());
        assertEquals(300, SharedState.sourceBitmap.getHeight());
        // The preview is expected to be scaled so that it is no taller than the display.
        assertTrue(SharedState.previewBitmap.getHeight() <= context.getResources().getDisplayMetrics().heightPixels);

        // An empty file stands in for an undecodable image: the menu must show a toast and launch
        // nothing.
        File junk = File.createTempFile("junk", ".jpg");
        new FileOutputStream(junk).close();
        menu.editPhotoOnClick();
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(junk)));
        background.runAll();
        ShadowLooper.idleMainLooper();
        assertEquals("This image can't be opened", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /**
     * Polls up to 200 times, 10 ms apart (about 2 s), idling the main looper each time until the
     * slider has a page, because the pages arrive asynchronously. It returns 0 if none appears in
     * that time.
     */
    private int pages(MainMenu menu) throws InterruptedException {
        SliderLayout slider = menu.findViewById(R.id.imageSlider);
        for (int i = 0; i < 200 && slider.pages.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return slider.pages.getChildCount();
    }

    private String firstName(MainMenu menu) {
        SliderLayout slider = menu.findViewById(R.id.imageSlider);
        // Reads the caption as child 1 of the first page's view group.
        return ((TextView) ((android.view.ViewGroup) slider.pages.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void sliderComesFromAFreshCacheElseFromTheGalleryStore() throws Exception {
        // Seeds the "GalImages" collection with one document, the source used when the cache is
        // stale.
        Map<String, Object> document = new HashMap<>();
        document.put("name", "Stored");
        document.put("image", "file:///sdcard/stored.png");
        FirebaseFirestore.getInstance().collection("GalImages").add(document);

        StringListPreferences lists = new StringListPreferences(context);
        // The cache keys are the string resource ids converted with String.valueOf, not the texts
        // of those resources.
        lists.putStringList(String.valueOf(R.string.pref_name_list), new ArrayList<>(Collections.singletonList("Cached")));
        lists.putStringList(String.valueOf(R.string.pref_img_list), new ArrayList<>(Collections.singletonList("file:///sdcard/cached.png")));
        // A timestamp of now counts as fresh, so the slider must show the cached entry and not the
        // stored one.
        prefs.edit().putLong("pref_date_used", new Date().getTime()).apply();
        MainMenu fresh = openAfterFirstRun();
        assertEquals(1, pages(fresh));
        assertEquals("Cached", firstName(fresh));

        // The date is pushed back four days, which is 4 * 24 * 3600 * 1000 = 345,600,000 ms,
        // computed in long arithmetic. The stale cache must be replaced by the Firestore entry,
        // and the timestamp reset to within the last 60 s.
        prefs.edit().putLong("pref_date_used", new Date().getTime() - 4L * 24 * 3600 * 1000).apply();
        MainMenu stale = open();
        assertEquals(1, pages(stale));
        assertEquals("Stored", firstName(stale));
        assertEquals(Arrays.asList("Stored"), lists.getStringList(String.valueOf(R.string.pref_name_list)));
        assertTrue(new Date().getTime() - prefs.getLong("pref_date_used", 0) < 60000);
    }

    @Test
    public void backThenTheExitButtonFinishesTheMenu() {
        MainMenu menu = openAfterFirstRun();
        // Back alone must not finish; it opens a confirmation whose positive button does.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
    }
}
