/*
 * Base activity of the camera screen: onCreate builds the layout, camera session, UI controller,
 * the GL preview and a settings dialog for the controls' placement, while onResume and onPause
 * open and release the camera and the GL view in step with the activity. A photo is a round trip:
 * takePicture flags the renderer, the render thread reads the frame back and posts savePicture,
 * which stores a JPEG and shows it through showImage and refreshLayout. In video mode the shutter
 * toggles a recording in the renderer instead. Subclasses supply the progress display and the
 * visibility of the controls.
 */
package app.camera.effects.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraOpp.cameralib.OpenGalleryActivity;
import com.draralix.android.PsychedelicCamera.R;

import java.io.OutputStream;
import java.util.Arrays;

import app.analytics.Analytics;
import app.camera.effects.base.session.CameraSession;
import app.effects.AppState;
import app.effects.SharedState;
import app.effects.base.MaskHelper;
import camera.ui.CameraActivity;
import camera.ui.UiController;
import camera.ui.UiPlacementAnimator;
import flavor.FlavorConfig;

/**
 * The camera screen's base: its layout, camera session, renderer view and the handlers of its
 * buttons. Mode 0 is a picked image, 1 the live camera, 2 a video.
 */
public abstract class CameraState extends Activity {
    public CameraSession cameraSession;
    public UiController ui;
    public CameraHelper cameraHelper;
    /**
     * 1 is the live camera; onResume opens the camera only in this mode, and 0 makes savePicture
     * scale to the source image.
     */
    public int mode = 1;
    public int screenMode;
    public Dialog settingsMenu;
    public FlavorConfig flavorConfig;
    public Uri videoUri;
    public MediaPlayer mediaPlayer;
    public Uri lastPhotoUri;
    public Uri lastVideoUri;
    public boolean videoMode;
    /**
     * Set only through refreshLayout and read through isShowingResult.
     */
    private boolean showingResult;

    public abstract void setTakingPhotoProgress(boolean isTakingPhoto);

    public abstract void setControlsVisible(boolean active);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        cameraSession = new CameraSession(this);
        ui = new UiController((CameraActivity) this);
        screenMode = getWindowManager().getDefaultDisplay().getRotation();
        // cameraHelper is not created here, so it has to be assigned before this runs; attaching
        // sets the renderer on the preview view.
        cameraHelper.attach((GLSurfaceView) findViewById(R.id.preview));
        ViewGroup container = findViewById(R.id.shutter_buttons);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new UiPlacementAnimator(ui, 100, container));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String[] placements = getResources().getStringArray(R.array.ui_placement_values);
        // indexOf gives -1 when the stored value is not in the array, and Math.max below turns
        // that into the first choice.
        int placement = Arrays.asList(placements).indexOf(prefs.getString("preference_ui_placement", "ui_right"));
        settingsMenu = new AlertDialog.Builder(this).setTitle(R.string.settings)
                .setSingleChoiceItems(R.array.ui_placement_names, Math.max(placement, 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice index maps straight into the values array, so the names and
                        // values arrays must have the same order and length.
                        prefs.edit().putString("preference_ui_placement", placements[which]).apply();
                        dialog.dismiss();
                    }
                }).create();
        settingsMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, by picking a choice or cancelling, shows the controls and lays
                // out the UI again.
                setControlsVisible(true);
                ui.layoutUi();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, so a change made in the settings applies on return; the default is
        // on.
        cameraHelper.renderer.showWatermark = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_show_watermark_key), true);
        // In image and video modes the camera stays closed.
        if (mode == 1)
            cameraSession.open();
        // Resumes the GL thread after the camera is opened; on a new surface the renderer
        // recreates its textures and shader programs.
        cameraHelper.surfaceView.onResume();
    }

    @Override
    public void onPause() {
        // Order: stop playback, pause the GL thread, then free the camera, all before the activity
        // itself pauses.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        cameraHelper.surfaceView.onPause();
        cameraSession.release();
        super.onPause();
    }

    public boolean isShowingResult() {
        return showingResult;
    }

    /**
     * Asks the renderer for its next frame, which savePicture then stores; in video mode the
     * shutter starts or stops the recording instead, and a snapshot still takes a photo.
     */
    public void takePicture(boolean snapshot) {
        if (videoMode && !snapshot) {
            toggleRecording();
            return;
        }
        setTakingPhotoProgress(true);
        // The flag is read and cleared on the render thread during the next frame, which reads the
        // pixels back and posts savePicture to the UI thread; requestRender makes sure that frame
        // is drawn.
        cameraHelper.renderer.captureRequested = true;
        cameraHelper.surfaceView.requestRender();
    }

    /**
     * Saves the frame as a JPEG in the pictures collection (at the source's size in image mode,
     * with the watermark when it shows) and shows it as the result.
     */
    public void savePicture(Bitmap frame) {
        Bitmap photo = frame;
        // In image mode the read-back frame has the surface's size, so it is scaled to the picked
        // image's size, e.g. a 1080x1920 frame becomes 3000x4000 for a 3000x4000 source.
        if (mode == 0 && SharedState.sourceBitmap != null && !SharedState.sourceBitmap.isRecycled())
            photo = Bitmap.createScaledBitmap(frame, SharedState.sourceBitmap.getWidth(), SharedState.sourceBitmap.getHeight(), true);
        if (cameraHelper.renderer.showWatermark) {
            // The copy is mutable, so the text can be drawn without touching the bitmap the frame
            // came in.
            photo = photo.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // Text size and position scale with the photo: for a 4000-pixel-high photo the text is
            // about 133 pixels high, its baseline at 3880 and its left edge at a fortieth of the
            // width.
            paint.setTextSize(photo.getHeight() / 30f);
            new Canvas(photo).drawText(AppState.label, photo.getWidth() / 40f, photo.getHeight() * 0.97f, paint);
        }
        ContentValues values = new ContentValues();
        // The current milliseconds make the name differ per shot.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + getString(R.string.app_name));
        ContentResolver resolver = getContentResolver();
        try {
            // insert gives the uri of a new entry in the pictures collection; the JPEG is then
            // written into it at quality 95.
            lastPhotoUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(lastPhotoUri)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } catch (Exception e) {
            // A failed save is only logged; the photo is still shown below, and lastPhotoUri may
            // be null or point at an empty entry.
            Analytics.logException(e);
        }
        // Clears the flag the renderer set when it read the frame, then ends the progress display.
        cameraSession.takingPhoto = false;
        setTakingPhotoProgress(false);
        showImage(photo, true);
    }

    /** Shows a result over the preview, or with null goes back to the preview. */
    public void showImage(Bitmap image, boolean isResult) {
        ImageView result = findViewById(R.id.resultImage);
        result.setImageBitmap(image);
        result.setVisibility(image == null ? View.GONE : View.VISIBLE);
        // A null image can never count as a result, so passing null always returns to the preview
        // layout.
        refreshLayout(image, isResult && image != null);
    }

    /** Shows the result buttons while a result shows, and hides the tabs in full screen. */
    public void refreshLayout(Bitmap image, boolean isResult) {
        showingResult = isResult;
        findViewById(R.id.result_buttons).setVisibility(isResult ? View.VISIBLE : View.GONE);
        // The tabs also stay hidden while SharedState.hasImage is set, even without a result.
        findViewById(R.id.tabs_container).setVisibility(isResult || SharedState.hasImage ? View.GONE : View.VISIBLE);
        ui.layoutUi();
    }

    public void refreshUi() {
        ui.layoutUi();
        findViewById(R.id.preview).invalidate();
    }

    /** Full brightness for the window; with reset the system brightness again. */
    public void applyMaxBrightness(boolean reset) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting; either value
        // applies to this window only.
        params.screenBrightness = reset ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
    }

    public void clickedTakePhoto(View button) {
        takePicture(false);
    }

    public void clickedTakePhotoVideoSnapshot(View button) {
        takePicture(true);
    }

    /** The next camera opens and its preview starts. */
    public void clickedSwitchCamera(View button) {
        cameraSession.release();
        // Cycles through the camera ids: with two cameras 0 goes to 1 and 1 back to 0; Math.max
        // keeps the modulus at least 1, so a count of 0 gives id 0 instead of a division by zero.
        cameraSession.cameraId = (cameraSession.cameraId + 1) % Math.max(1, Camera.getNumberOfCameras());
        // release ran first because open returns at once while cameraInfo is set; if opening
        // fails, cameraInfo stays null and startPreview does nothing.
        cameraSession.open();
        cameraSession.startPreview();
        cameraSession.previewStarted = true;
    }

    /** Between photo and video: in video mode the shutter starts and stops recording. */
    public void clickedSwitchVideo(View button) {
        // The mode can't change mid-recording, so a running recording is always stopped from video
        // mode.
        if (cameraSession.isVideoRecording())
            return;
        // The label names the mode the button switches to.
        videoMode = !videoMode;
        ((Button) findViewById(R.id.switchVideoBtn)).setText(videoMode ? R.string.photo : R.string.video);
    }

    private void toggleRecording() {
        CameraSession session = cameraSession;
        // Stopping hands the file to the movies collection and keeps its uri; both flags reset so
        // a later recording starts unpaused.
        if (session.isVideoRecording()) {
            lastVideoUri = cameraHelper.renderer.stopRecording();
            session.videoRecording = false;
            session.videoPaused = false;
        } else {
            try {
                cameraHelper.renderer.startRecording();
                session.videoRecording = true;
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        // The pause and snapshot buttons show only while recording.
        findViewById(R.id.pauseVideoBtn).setVisibility(session.videoRecording ? View.VISIBLE : View.GONE);
        findViewById(R.id.snapshotBtn).setVisibility(session.videoRecording ? View.VISIBLE : View.GONE);
    }

    public void clickedPauseVideo(View button) {
        if (!cameraSession.isVideoRecording())
            return;
        cameraSession.videoPaused = !cameraSession.videoPaused;
        // Pauses or resumes the MediaRecorder; the button's text then offers the opposite action.
        if (cameraSession.videoPaused)
            cameraHelper.renderer.recorder.pause();
        else
            cameraHelper.renderer.recorder.resume();
        ((Button) button).setText(cameraSession.videoPaused ? R.string.resume : R.string.pause);
    }

    /** Shows the exposure compensation slider, which sets the camera's compensation. */
    public void clickedExposure(View button) {
        // Without an open camera the slider isn't shown.
        if (cameraSession.cameraInfo == null)
            return;
        final Camera camera = cameraSession.cameraInfo.camera;
        Camera.Parameters parameters = camera.getParameters();
        Preference_Seekbar bar = findViewById(R.id.exposureSB);
        // The slider's range comes from the device's compensation steps.
        bar.setRange(parameters.getMinExposureCompensation(), parameters.getMaxExposureCompensation());
        bar.setNotifyApp(new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Fresh parameters are fetched on each change, so settings made since are not
                // overwritten with old values; the float is truncated, so 2.7 sets step 2.
                Camera.Parameters changed = camera.getParameters();
                changed.setExposureCompensation((int) value);
                camera.setParameters(changed);
            }
        });
        bar.setValue(parameters.getExposureCompensation());
        findViewById(R.id.sliders_container).setVisibility(View.VISIBLE);
    }

    public void clickedExposureLock(View button) {
        if (cameraSession.cameraInfo == null)
            return;
        Camera camera = cameraSession.cameraInfo.camera;
        Camera.Parameters parameters = camera.getParameters();
        // Toggles the auto exposure lock, reading its current state from the camera on each press.
        parameters.setAutoExposureLock(!parameters.getAutoExposureLock());
        camera.setParameters(parameters);
    }

    public void clickedSettings(View button) {
        settingsMenu.show();
    }

    public void clickedShare(View button) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, lastPhotoUri);
        // Lets the chosen receiving app read the content uri without a storage permission of its
        // own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    /** Deletes the photo and goes back to the preview. */
    public void clickedTrash(View button) {
        // Deletes the media store entry of the last photo; the preview then returns.
        getContentResolver().delete(lastPhotoUri, null, null);
        lastPhotoUri = null;
        showImage(null, false);
    }

    public void clickedGallery(View button) {
        // The uri goes as text; before any photo it is the string "null".
        startActivity(new Intent(this, OpenGalleryActivity.class).putExtra("uri", String.valueOf(lastPhotoUri)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mask effect's state is written into the bundle here.
        MaskHelper mask = cameraHelper.activity.controller.maskEffect;
        if (mask != null)
            mask.saveState(outState);
    }
}
