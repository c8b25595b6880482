/*
 * Drives the camera screen under Robolectric to check its controls: switching cameras, video
 * recording with pause and snapshot, sharing, gallery and trash for a captured result, exposure,
 * mask painting, brightness, full screen, settings and the back-button order. Each test starts
 * from open(), which builds the activity, idles the main looper and sets the recorder surface to
 * 480x640, so touch coordinates in the tests are read against that surface. A capture is simulated
 * by clicking the shutter, calling onDrawFrame once by hand and idling the looper, and the tests
 * expect the saved result only after all three. setUp resets the static MaskHelper.mode and
 * SharedState.hasImage because static fields outlive each activity and would carry a mode from one
 * test into the next.
 */
package camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraOpp.cameralib.OpenGalleryActivity;
import com.draralix.android.PsychedelicCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import androidx.preference.PreferenceManager;

import app.effects.SharedState;
import app.effects.base.MaskHelper;
import app.effects.camera.device.CameraDevice;

/**
 * Native graphics mode gives real Bitmap pixels and Canvas drawing, which changed() and the
 * brush-sample check rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraControlsTest {

    @Before
    public void setUp() {
        MaskHelper.mode = 0;
        SharedState.hasImage = false;
        // Registers six shadow cameras: id 0 back and id 1 front, both at orientation 0, then ids
        // 2 to 5 back-facing at (id - 2) * 90 degrees. For example, id 4 gets 180. The
        // rotation-mapping test uses ids 2 to 5.
        for (int id = 0; id < 6; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = id < 2 ? 0 : (id - 2) * 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    private CameraActivity open() {
        CameraActivity activity = Robolectric.buildActivity(com.draralix.flavors.CameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The GL object is null because only the size matters here; 480x640 makes (240, 320) the
        // centre of the surface.
        activity.videoRecorder.onSurfaceChanged(null, 480, 640);
        return activity;
    }

    private void capture(CameraActivity activity) {
        activity.clickedTakePhoto(null);
        activity.videoRecorder.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchCameraOpensTheFrontCameraAndTheCaptureSaysSo() {
        CameraActivity activity = open();
        assertFalse(activity.cameraSession.cameraInfo.isFrontFacing());
        activity.clickedSwitchCamera(null);
        assertTrue(activity.cameraSession.cameraInfo.isFrontFacing());
        assertTrue(activity.cameraSession.previewStarted);
        capture(activity);
        boolean logged = false;
        // Passes if any log line contains both "Capture" and "Front=Yes", so it confirms the
        // capture ran with the front camera.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            logged |= item.msg.contains("Capture") && item.msg.contains("Front=Yes");
        assertTrue(logged);
    }

    @Test
    public void videoModeRecordsPausesSnapshotsAndSavesAMovie() {
        CameraActivity activity = open();
        activity.clickedSwitchVideo(null);
        activity.clickedTakePhoto(null);
        assertTrue(activity.cameraSession.isVideoRecording());
        assertNotNull(activity.videoRecorder.recorder);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pauseVideoBtn).getVisibility());

        // The same view is passed to both clicks, so the second click must undo the first: pause,
        // then resume.
        View pause = activity.findViewById(R.id.pauseVideoBtn);
        activity.clickedPauseVideo(pause);
        assertTrue(activity.cameraSession.videoPaused);
        assertTrue(activity.videoRecorder.paused);
        activity.clickedPauseVideo(pause);
        assertFalse(activity.cameraSession.videoPaused);
        assertTrue(activity.videoRecorder.resumed);

        // A snapshot during recording is saved as an image and must not pause the recorder. It is
        // insert statement 0, and the movie saved when recording stops becomes statement 1.
        activity.clickedTakePhotoVideoSnapshot(null);
        activity.videoRecorder.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.videoRecorder.paused);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());

        activity.clickedTakePhoto(null);
        assertFalse(activity.cameraSession.isVideoRecording());
        assertNull(activity.videoRecorder.recorder);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(1).getUri());
    }

    @Test
    public void resultIsSharedDeletedAndOpenedInTheGallery() {
        CameraActivity activity = open();
        capture(activity);
        assertTrue(activity.isShowingResult());
        activity.clickedShare(null);
        // The share action starts a chooser, and the actual ACTION_SEND intent is nested in its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.lastPhotoUri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.clickedGalleryHd(null);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery activity is built from the intent it was launched with. It is expected to
        // start an ACTION_VIEW intent and to finish once that returns with result code 0.
        ActivityController<OpenGalleryActivity> viewer = Robolectric.buildActivity(OpenGalleryActivity.class, gallery).setup();
        Intent view = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        shadowOf(viewer.get()).receiveResult(view, 0, null);
        assertTrue(viewer.get().isFinishing());

        // The URI is kept before trashing so the deleted-URI check compares against the photo that
        // was actually shown.
        android.net.Uri photo = activity.lastPhotoUri;
        activity.clickedTrash(null);
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().contains(photo));
        assertFalse(activity.isShowingResult());
    }

    @Test
    public void exposureSliderAndLockDriveTheCamera() {
        CameraActivity activity = open();
        activity.clickedExposure(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliders_container).getVisibility());
        Preference_Seekbar bar = activity.findViewById(R.id.exposureSB);
        bar.setValue(2);
        Camera camera = activity.cameraSession.cameraInfo.camera;
        assertEquals(2, camera.getParameters().getExposureCompensation());
        // The current lock state is read first so the check holds for either starting value: the
        // button must flip it.
        boolean locked = camera.getParameters().getAutoExposureLock();
        activity.clickedExposureLock(null);
        assertEquals(!locked, camera.getParameters().getAutoExposureLock());
    }

    private int changed(Bitmap mask) {
        int count = 0;
        for (int y = 0; y < mask.getHeight(); y += 2)
            for (int x = 0; x < mask.getWidth(); x += 2)
                if (Math.abs((mask.getPixel(x, y) >>> 24) - 0x80) > 8)
                    count++;
        return count;
    }

    @Test
    public void maskTabPicksDrawsErasesClearsAndKeepsTheMask() {
        CameraActivity activity = open();
        MaskHelper mask = activity.controller.maskEffect;
        ((Preference_Seekbar) activity.findViewById(R.id.maskIntensity)).setValue(40);
        // A slider value of 40 must reach the mask as intensity 0.4.
        assertEquals(0.4f, mask.maskIntensity, 1e-6);
        // The colour-pick button sets mode 1. A touch then leaves touchPending set until the next
        // drawn frame consumes it.
        activity.findViewById(R.id.selectColorBtn).performClick();
        assertEquals(1, MaskHelper.mode);
        assertTrue(activity.controller.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertTrue(mask.touchPending);
        activity.videoRecorder.onDrawFrame(null);
        assertFalse(mask.touchPending);

        // In add mode, a touch at the surface centre must paint at least one sample away from
        // neutral.
        activity.findViewById(R.id.addMaskBtn).performClick();
        activity.controller.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 320, 0));
        int drawn = changed(mask.maskBitmap);
        assertTrue(drawn > 0);
        mask.applyMaskColor(0xFF00FF00);
        // The saved state must restore the colour and the same count of painted samples into a new
        // bitmap object rather than the one already in use.
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        Bitmap before = mask.maskBitmap;
        activity.controller.restoreMask(state);
        assertEquals(0xFF00FF00, mask.maskColor);
        assertEquals(drawn, changed(mask.maskBitmap));
        assertTrue(mask.maskBitmap != before);

        // In remove mode, erasing at the painted spot still leaves some samples changed; only the
        // clear button brings every sample back within 8 of neutral.
        activity.findViewById(R.id.removeMaskBtn).performClick();
        activity.controller.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 320, 0));
        assertTrue(changed(mask.maskBitmap) > 0);
        activity.findViewById(R.id.clearMaskBtn).performClick();
        assertEquals(0, changed(mask.maskBitmap));

        // The brush sample is a faint, wide blot: opacity 8 and feather 200.
        View brush = ((ViewGroup) activity.findViewById(R.id.masking_layout)).getChildAt(0);
        // The view is given a 144x144 layout before drawing; without a layout it has zero size and
        // draws nothing.
        brush.layout(0, 0, 144, 144);
        Bitmap sample = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(sample));
        // The centre pixel (72, 72) of the sample must be strongly red.
        assertTrue(Color.red(sample.getPixel(72, 72)) > 200);
    }

    @Test
    public void maskStrokeLandsInEveryRotationMapping() {
        CameraActivity activity = open();
        MaskHelper mask = activity.controller.maskEffect;
        activity.findViewById(R.id.addMaskBtn).performClick();
        // Covers 3 screen modes times 4 camera orientations, which makes 12 cases. Each case swaps
        // in a new CameraDevice for shadow camera id 2 to 5 and resets the mask to neutral, so
        // every case is judged on its own.
        for (int screenMode = 0; screenMode < 3; screenMode++) {
            for (int id = 2; id < 6; id++) {
                activity.screenMode = screenMode;
                activity.cameraSession.cameraInfo = new CameraDevice(Camera.open(id), id);
                mask.maskBitmap.eraseColor(0x80808080);
                // Touches the off-centre point (60, 500). The failure message names the screen
                // mode and rotation in degrees.
                activity.controller.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 500, 0));
                assertTrue("screen " + screenMode + " rotation " + (id - 2) * 90, changed(mask.maskBitmap) > 0);
            }
        }
    }

    @Test
    public void brightnessFullScreenAndSettings() {
        CameraActivity activity = open();
        activity.findViewById(R.id.id_max_brightness).performClick();
        // The window brightness must be exactly BRIGHTNESS_OVERRIDE_FULL, hence a delta of 0.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.getWindow().getAttributes().screenBrightness, 0f);

        // Full-screen mode hides the shutter buttons, and any touch, here at (10, 10), must show
        // them again.
        activity.findViewById(R.id.id_vr_mode).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.shutter_buttons).getVisibility());
        activity.controller.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_buttons).getVisibility());

        // Settings hides the shutter buttons while its dialog is open. Choosing item 1 must store
        // "ui_left", close the dialog and show the buttons again.
        activity.findViewById(R.id.id_settings_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.shutter_buttons).getVisibility());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("ui_left", PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_ui_placement", null));
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_buttons).getVisibility());
    }

    @Test
    public void backClosesPopupThenMaskThenFullScreenThenLeaves() {
        CameraActivity activity = open();
        activity.findViewById(R.id.id_vr_mode).performClick();
        activity.findViewById(R.id.addMaskBtn).performClick();
        activity.clickedExposure(null);

        // With full screen, mask add mode (mode 2) and the exposure popup all active, each back
        // press must undo only the innermost one. First the popup closes while the mask mode stays
        // 2, then the mask mode drops to 0, then full screen ends, and only the fourth press
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.sliders_container).getVisibility());
        assertEquals(2, MaskHelper.mode);
        activity.onBackPressed();
        assertEquals(0, MaskHelper.mode);
        assertEquals(View.GONE, activity.findViewById(R.id.shutter_buttons).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_buttons).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
