/*
 * Runs the HD camera screen on top of the shared camera activity, adding purchase checks, capture
 * analytics, a VR toggle, a sliders popup and video pause timing. onCreate wires up the lifecycle
 * helper, preferences and camera controller, starts the preview, then restores saved state. Later
 * lifecycle callbacks save and restore the helper's state, resume the preview, and finish the
 * activity if image mode has no bitmap. The pause handler and releaseRecorder share the
 * recordingThread field, and onBackPressed closes open UI layers one per press before falling
 * through to the superclass.
 */
package com.draralix.CameraApp.hdOpen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;

import com.crashlytics.android.a.b_2;
import com.crashlytics.android.a.u;
import com.draralix.CameraApp.Preferences.CheckBoxPreference;
import com.draralix.CameraApp.a.ActivityPreferences;
import com.draralix.CameraApp.a.CameraActivity;
import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.ActivityLifecycleHelper;
import com.draralix.CameraApp.BaseController;
import com.draralix.CameraApp.CameraController;
import com.draralix.CameraApp.AppUtils;
import com.draralix.CameraApp.CameraSettings;
import com.draralix.CameraApp.b.VideoRecorderThread;
import com.draralix.CameraApp.store.AnalyticsTracker;
import com.draralix.CameraApp.store.BillingManager;
import com.draralix.android.PsychedelicCamera.R;

public class HdMainCameraActivity extends CameraActivity {
    public VideoRecorderThread recordingThread;
    public CameraController cameraController;
    public ActivityLifecycleHelper lifecycleHelper;
    public Surface surface;
    /**
     * Set only by clickedGalleryHd and cleared on every onRestart, so just the first restart after
     * a gallery click is tracked.
     */
    boolean fromGallery = false;
    public int hdFlag = 0;

    /**
     * Counts captures reported to analytics by this activity instance; it is pre-incremented, so
     * the first event sends Usage 1.
     */
    int photoCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppState.appName = getResources().getString(R.string.app_name);
        AppUtils.init(this);
        AppUtils.initContext((Context) this);
        AppUtils.setup(this);

        // The helper and preferences are created before super.onCreate, and the helper is later
        // restored after the controller has restored its own state.
        lifecycleHelper = new ActivityLifecycleHelper(this);
        preferences = new ActivityPreferences(this, savedInstanceState);
        super.onCreate(savedInstanceState);



        // The VR toggle starts hidden and is shown again, unchecked, only when vrModeEnabled is
        // set.
        findViewById(R.id.id_vr_mode).setVisibility(View.GONE);

        cameraController = new CameraController(this);
        cameraController.init();
        cameraController.startPreview();
        // On a first launch savedInstanceState is null; the controller's state is restored only
        // after init and startPreview have run.
        cameraController.restoreState(savedInstanceState);

        lifecycleHelper.restore();

        if(CameraSettings.vrModeEnabled) {
            CheckBoxPreference cardBox = (CheckBoxPreference) findViewById(R.id.id_vr_mode);
            cardBox.setVisibility(View.VISIBLE);
            cardBox.setChecked(false);
            cardBox.setOnClickListener(new PreviewClickListener(this, cardBox));
        }

        findViewById(R.id.userInfo).setVisibility(View.GONE);
        findViewById(R.id.userInfo).bringToFront();

        // The watermark preference is overwritten from the ownership check on every creation, so
        // it reflects the billing state at the latest launch.
        BillingManager manager = BillingManager.getInstance();
        if(manager.isOwned(CameraSettings.premiumKey)) {
            AppUtils.saveBoolean(this, R.string.pref_show_watermark_key, true);
            AppState.premium = true;
            return;
        } else {
            AppUtils.saveBoolean(this, R.string.pref_show_watermark_key, false);
        }
    }

    public void clickedGalleryHd(View view) {
        fromGallery = true;
        clickedGallery(view);
    }

    public void togglePopup(View view) {
        // Toggling the popup
        View slidersContainer = findViewById( R.id.sliders_container);
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the next tap
        // makes the container VISIBLE.
        boolean visible = slidersContainer.getVisibility() == View.VISIBLE;
        slidersContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void hideSlidersContainer() {
        findViewById( R.id.sliders_container).setVisibility( View.GONE);
    }

    @Override
    public void clickedPauseVideo(View view) {
        // The paused flag is read before super.clickedPauseVideo runs, so it gives the state
        // before this click. On resume, a pause started at 10000 ms and ended at 13500 ms adds
        // 3500 to totalPausedMillis.
        if(cameraState.isVideoMode()) {
            VideoRecorderThread recordingThread = this.recordingThread;
            boolean paused = cameraState.paused;
            if(paused) {
                long millis = System.currentTimeMillis();
                long ms = millis - recordingThread.pauseStartMillis;
                recordingThread.totalPausedMillis += ms;
                recordingThread.isPaused = false;
            } else {
                recordingThread.pauseStartMillis = System.currentTimeMillis();
                recordingThread.pauseRecording();
            }
        }
        super.clickedPauseVideo(view);
    }



    @Override
    public void clickedTakePhoto(View view) {
        // When the filter check matches, a purchase is requested and the method returns before
        // capture is disabled or the superclass is called.
        if(cameraController.activeFilter != null) {
            if(cameraController.isUnlocked(cameraController.activeFilter.name)) {
                AnalyticsTracker.requestPurchase(this, CameraSettings.purchaseId, new PurchaseCallback(this));
                return;
            }
        }

        // Capture is disabled before the analytics work and the superclass call.
        setCaptureEnabled(false);


        // No event is sent while a photo capture is already running, but every tap in video mode
        // is reported.
        if (!cameraState.capturing || cameraState.isVideoMode()) {
            String event = cameraState.isVideoMode() ? "Video" : "Photo";
            String label = CameraSettings.imageMode ? "Image " : "Camera ";
            String title = label+event;
            String filter = "";
            if(cameraController.activeFilter != null) filter = cameraController.activeFilter.name;
            String front = "";
            // The Front field is filled only for live camera captures with known settings; in
            // image mode it stays empty and is left out of the event.
            if(!CameraSettings.imageMode && cameraState.currentSettings() != null) {
                front = cameraState.currentSettings().isFrontFacing() ? "Yes" : "No";
            }
            // Analytics errors are swallowed so a failed event never stops super.clickedTakePhoto
            // from running.
            if(!CameraSettings.analyticsDisabled) try {
                u cap = new u("Capture");
                u event1 = (u) cap.a("Event", title);
                event1.c.a("Usage", ++photoCount);
                event1 = (u) event1.a("State", CameraSettings.imageMode ? "True" : "False");
                if(front.length() != 0) event1.a("Front", front);
                if(filter.length() != 0)event1.a("Filter", filter);
                b_2.c().a(event1);
            } catch(Exception ex) {
                // Analytics failures are ignored
            }
        }
        super.clickedTakePhoto(view);
    }

    @Override
    public final void setPreviewEnabled(boolean enabled) {

        // Posting the toggle to the UI thread lets callers on other threads change the preview.
        runOnUiThread(new PreviewToggleTask(this, enabled));

    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer at a time: first the sliders overlay, then an active
        // panel, then hidden controls. Only when none of these applies does the press reach the
        // superclass.
        View view = cameraUi.rootView.findViewById( R.id.sliders_container);
        boolean slidersVisible = view.getVisibility() == View.VISIBLE;
        if (slidersVisible) {
            cameraUi.hideOverlay();
            return;
        }
        boolean handled = false;
        BaseController controller = cameraController;
        if (controller.panel != null && controller.panel.state != 0) {
            controller.panel.reset();
            handled = true;
        } else if (CameraSettings.controlsHidden) {
            CameraSettings.controlsHidden = false;
            controller.host.showControls(true);
            controller.host.refresh();
            handled = true;
        }
        if (handled) {
            return;
        }

        if(shouldShowWatermark()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( this);
            // The preference defaults to true when unset, and it is copied to the recorder only if
            // a recording thread exists.
            boolean showWatermark = sharedPref.getBoolean(getString(R.string.pref_show_watermark_key), true);
            if (recordingThread != null) recordingThread.showWatermark = showWatermark;
        } else {
            lifecycleHelper.resume();
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsTracker.track("Act result");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.start(this);

        // Image mode depends on the static lastBitmap; if it is null after a restart, the error is
        // logged and the activity finishes instead of running without an image.
        if(CameraSettings.imageMode) {
            if(CameraSettings.lastBitmap == null) {
                AppUtils.logException(new NullPointerException("On resume with null bitmap"), "On resume with null bitmap");
                this.finish();
            }
        }

        // The preview is resumed only when the activity is not marked as in the background and the
        // controller exists.
        if(!cameraState.inBackground && cameraController != null) {
            cameraController.resumePreview();
        }

        lifecycleHelper.resume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(fromGallery) {
            AnalyticsTracker.track("Restart");
        }
        // Reset unconditionally so a later restart not caused by the gallery is not reported.
        fromGallery = false;

        if(CameraSettings.imageMode) {
            if(CameraSettings.lastBitmap == null) {
                AppUtils.logException(new NullPointerException("onRestart with null bitmap"), "onRestart with null bitmap");
                this.finish();
            }
        }
    }

    @Override
    protected void onStop() {
        // State is saved before the helper releases its resources, so save still has the live
        // state to work from.
        lifecycleHelper.save();
        lifecycleHelper.release();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The bitmap is recycled and the static field cleared, so a recreated activity finishes.
        if(CameraSettings.lastBitmap != null) {
            CameraSettings.lastBitmap.recycle();
            CameraSettings.lastBitmap = null;
        }

        super.onDestroy();
        // Called after super.onDestroy; it stops the worker only when the thread and its worker
        // both exist and the thread is alive.
        releaseRecorder();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleHelper.save();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The controller can be null here, so it is checked before its state is restored from the
        // bundle.
        CameraController controller = cameraController;
        if(controller != null) {
          controller.restoreState(savedInstanceState);
        }

        lifecycleHelper.restore();
    }


    public final void releaseRecorder() {
        if(recordingThread == null) return;
        if(!(recordingThread.worker != null)) return;
        if(recordingThread.isAlive()) {
            recordingThread.worker.stop();
        }
    }

    /**
     * Showing brings back only the shutter buttons, while hiding also closes the sliders and info
     * text and refreshes the camera UI controls.
     */
    public final void setShutterVisible(boolean visible) {
        if (visible) {
            findViewById( R.id.shutter_buttons).setVisibility(View.VISIBLE);
        }
        else {
            hideSlidersContainer();
            findViewById( R.id.shutter_buttons).setVisibility( View.GONE);
            findViewById( R.id.info_Text).setVisibility( View.GONE);
            cameraUi.updateControls();
            return;
        }

    }

    @Override public void clickedSwitchCamera(View view){
      super.clickedSwitchCamera(view);
    }

    @Override public void clickedSwitchVideo(View view){
      super.clickedSwitchVideo(view);
    }

    @Override public void clickedTakePhotoVideoSnapshot(View view){
      super.clickedTakePhotoVideoSnapshot(view);
    }

    @Override public void clickedSettings(View view){
      super.clickedSettings(view);
    }

    @Override public void clickedExposure(View view){
      super.clickedExposure(view);
    }

    @Override public void clickedTrash(View view){
      super.clickedTrash(view);
    }

    @Override public void clickedShare(View view){
      super.clickedShare(view);
    }

    @Override public void clickedExposureLock(View view){
      super.clickedExposureLock(view);
    }
}
