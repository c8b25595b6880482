package app.camera.effects.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.draralix.android.PsychedelicCamera.R;

import java.io.OutputStream;

import app.analytics.Analytics;
import app.camera.effects.base.session.CameraSession;
import app.effects.AppState;
import app.effects.SharedState;
import camera.ui.CameraActivity;
import camera.ui.UiController;
import camera.ui.UiPlacementAnimator;
import flavor.FlavorConfig;

/**
 * The camera screen's base: its layout, camera session, renderer view and the handlers of its
 * buttons. Mode 0 is a picked image, 1 the live camera, 2 a video.
 */
public abstract class CameraState extends Activity {
    public CameraSession This_SystemContext;
    public UiController ui;
    public CameraHelper cameraHelper;
    public int mode = 1;
    public int screenMode;
    public Dialog settingsMenu;
    public FlavorConfig flavorConfig;
    public Uri videoUri;
    public MediaPlayer mediaPlayer;
    public Uri lastPhotoUri;
    private boolean showingResult;

    public abstract void setTakingPhotoProgress(boolean isTakingPhoto);

    public abstract void setControlsVisible(boolean active);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        This_SystemContext = new CameraSession(this);
        ui = new UiController((CameraActivity) this);
        screenMode = getWindowManager().getDefaultDisplay().getRotation();
        cameraHelper.attach((GLSurfaceView) findViewById(R.id.preview));
        ViewGroup container = findViewById(R.id.shutter_buttons);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new UiPlacementAnimator(ui, 100, container));
        settingsMenu = new AlertDialog.Builder(this).setTitle(R.string.settings)
                .setSingleChoiceItems(R.array.ui_placement_names, 0, null).create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mode == 1)
            This_SystemContext.open();
        cameraHelper.surfaceView.onResume();
    }

    @Override
    public void onPause() {
        cameraHelper.surfaceView.onPause();
        This_SystemContext.release();
        super.onPause();
    }

    public boolean isShowingResult() {
        return showingResult;
    }

    /**
     * Asks the renderer for its next frame, which savePicture then stores.
     */
    public void takePicture(boolean snapshot) {
        This_SystemContext.takingPhoto = true;
        setTakingPhotoProgress(true);
        cameraHelper.renderer.captureRequested = true;
        cameraHelper.surfaceView.requestRender();
    }

    /**
     * Saves the frame as a JPEG in the pictures collection (at the source's size in image mode,
     * with the watermark when it shows) and shows it as the result.
     */
    public void savePicture(Bitmap frame) {
        Bitmap photo = frame;
        if (mode == 0 && SharedState.sourceBitmap != null && !SharedState.sourceBitmap.isRecycled())
            photo = Bitmap.createScaledBitmap(frame, SharedState.sourceBitmap.getWidth(), SharedState.sourceBitmap.getHeight(), true);
        if (cameraHelper.renderer.showWatermark) {
            photo = photo.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(photo.getHeight() / 30f);
            new Canvas(photo).drawText(AppState.label, photo.getWidth() / 40f, photo.getHeight() * 0.97f, paint);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + getString(R.string.app_name));
        ContentResolver resolver = getContentResolver();
        try {
            lastPhotoUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(lastPhotoUri)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        This_SystemContext.takingPhoto = false;
        setTakingPhotoProgress(false);
        showImage(photo, true);
    }

    /** Shows a result over the preview, or with null goes back to the preview. */
    public void showImage(Bitmap image, boolean isResult) {
        ImageView result = findViewById(R.id.resultImage);
        result.setImageBitmap(image);
        result.setVisibility(image == null ? View.GONE : View.VISIBLE);
        refreshLayout(image, isResult && image != null);
    }

    /** Shows the result buttons while a result shows, and hides the tabs in full screen. */
    public void refreshLayout(Bitmap image, boolean isResult) {
        showingResult = isResult;
        findViewById(R.id.result_buttons).setVisibility(isResult ? View.VISIBLE : View.GONE);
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

    public void clickedSwitchCamera(View button) {
    }

    public void clickedSwitchVideo(View button) {
    }

    public void clickedPauseVideo(View button) {
    }

    public void clickedExposure(View button) {
    }

    public void clickedExposureLock(View button) {
    }

    public void clickedSettings(View button) {
        settingsMenu.show();
    }

    public void clickedShare(View button) {
    }

    public void clickedTrash(View button) {
    }

    public void clickedGallery(View button) {
    }
}
