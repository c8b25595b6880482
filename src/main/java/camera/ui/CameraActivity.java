/*
 * Hosts the effects camera screen: at creation it builds the filter catalog, effect list, tabs and
 * slider panel, routes button clicks to the camera state it extends, and ties the effect manager's
 * start and stop to the activity lifecycle. Mode 0 is the still-image path, which depends on
 * bitmaps held in SharedState and finishes the activity when they are missing or recycled; other
 * modes hide the photo filter sliders. clickedTakePhoto turns the shutter into a purchase prompt
 * for locked effects and otherwise takes the picture and logs a capture event. Back presses close,
 * in order, the slider popup, the mask editor and the image view flag before falling back to the
 * superclass.
 */
package camera.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;

import app.analytics.Analytics;
import app.effects.AdvancedOptionsClickListener;
import app.effects.AppState;
import app.effects.EffectManager;
import app.effects.EffectSelectListener;
import app.effects.FilterCatalog;
import app.effects.HoliFestEffect;
import app.effects.HypnoticEffect;
import app.effects.KaleidoscopeEffect;
import app.effects.MaxBrightnessClickListener;
import app.effects.MysticEffect;
import app.effects.NoFilterEffect;
import app.effects.ParanoiaEffect;
import app.effects.PlasmaEffect;
import app.effects.RectanglesEffect;
import app.effects.ResetSlidersListener;
import app.effects.ScreenInfo;
import app.effects.SettingsClickListener;
import app.effects.SharedState;
import app.effects.StripsEffect;
import app.effects.ThingsEffect;
import app.effects.TunnelEffect;
import app.effects.YogaEffect;
import app.camera.effects.base.CameraHelper;
import app.camera.effects.base.CameraState;
import app.effects.billing.PurchaseManager;
import app.effects.base.MaskHelper;
import app.effects.billing.BillingHelper;
import app.effects.camera.device.CameraDevice;
import app.effects.base.EffectBase;
import app.effects.base.EffectGlobals;
import app.effects.items.PaletteItem;

import com.draralix.CameraApp.Preferences.CheckBoxPreference;
import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.flavors.VideoActivity;
import com.draralix.android.PsychedelicCamera.R;

import java.util.ArrayList;

public class CameraActivity extends CameraState {

    /**
     * Owns the effect list, current effect, seekbars, mask helper and tab host; it is assigned in
     * onCreate only after super.onCreate, so the lifecycle methods null-check it before use.
     */
    public FilterCatalog controller;
    /**
     * Built before super.onCreate; startAll runs at the end of onCreate, onResume and
     * onRestoreInstanceState, and stopAll runs in onSaveInstanceState and onStop.
     */
    public EffectManager uiOverlay;
    public EffectGlobals videoRecorder;
    public int counter = 0;
    /**
     * Callable from any thread: the visibility change is posted to the UI thread, showing the
     * spinner while a photo is being taken and removing it from layout otherwise.
     */
    public void setTakingPhotoProgress(final boolean isTakingPhoto) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View progressBar = findViewById(R.id.takingPhotoProgress);
                if (isTakingPhoto) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Showing restores only the shutter buttons; hiding removes the sliders, shutter buttons and
     * info text from layout and then calls ui.layoutUi once those views are gone.
     */
    public void setControlsVisible(boolean active) {
        if (active) {
            findViewById(R.id.shutter_buttons).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sliders_container).setVisibility(View.GONE);
            findViewById(R.id.shutter_buttons).setVisibility(View.GONE);
            findViewById(R.id.info_Text).setVisibility(View.GONE);
            ui.layoutUi();
        }
    }

    @Override
    public void clickedExposure(View button) {
        super.clickedExposure(button);
    }

    @Override
    public void clickedExposureLock(View button) {
        super.clickedExposureLock(button);
    }

    /**
     * Sends the HD gallery button to the same handler as the regular gallery button.
     */
    public void clickedGalleryHd(View button) {
        clickedGallery(button);
    }

    @Override
    public void clickedPauseVideo(View button) {
        // videoPaused is read before super.clickedPauseVideo runs, so the branch sees the state
        // from before the superclass handles this click; taps while not recording skip this
        // bookkeeping entirely.
        if (cameraSession.isVideoRecording())//Video Recording
        {
            // Resuming adds the length of this pause to the total, e.g. paused at 10000 ms,
            // resumed at 13000 ms with 2000 ms already paused gives pausedDuration 5000.
            if (cameraSession.videoPaused)
            {
                // Add the time spent paused to the total paused time
                videoRecorder.pausedDuration = System.currentTimeMillis() - videoRecorder.pauseStartTime + videoRecorder.pausedDuration;
                videoRecorder.resumed = true;
            } else {
                // Pausing records the start time that the resume branch later subtracts from the
                // current time.
                videoRecorder.pauseStartTime = System.currentTimeMillis();
                videoRecorder.markPaused();
            }
        }

        super.clickedPauseVideo(button);
    }

    @Override
    public void clickedSettings(View button) {
        super.clickedSettings(button);
    }

    @Override
    public void clickedShare(View button) {
        super.clickedShare(button);
    }

    @Override
    public void clickedSwitchCamera(View button) {
        super.clickedSwitchCamera(button);
    }

    @Override
    public void clickedSwitchVideo(View button) {
        super.clickedSwitchVideo(button);
    }

    @Override
    public void clickedTakePhoto(View button) {
        // A locked current effect makes the shutter a purchase prompt and no picture is taken; on
        // success the lock overlay is hidden and the effect list adapter is notified so its items
        // are rebound, while cancelling does nothing.
        if (controller.isEffectLocked(controller.currentEffect.name)) {
            BillingHelper.purchase(this, "all.effects", new BillingHelper.PurchaseCallback() {
                @Override
                public void onPurchased() {
                    findViewById(R.id.take_photo_locked).setVisibility(View.GONE);

                    Horizontal_items choosePhotoEffect = (Horizontal_items) findViewById(R.id.idEffectChoose);
                    if (choosePhotoEffect != null) {
                        choosePhotoEffect.adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onCancelled()
                {

                }
            });
        } else {
            // The capture starts before any analytics work, so logging does not delay the shot.
            takePicture(false);


            // While a photo is still in progress and no video is recording, no capture event is
            // logged.
            if (cameraSession.takingPhoto && !cameraSession.isVideoRecording()) {
                return;
            }


            // get if it is Image/Camera/Video
            String event;


            // Recording state gives the first label, which the mode checks below replace for modes
            // 0, 1 and 2; mode 1 while recording, for example, is logged as Camera.
            if (cameraSession.isVideoRecording()) {
                event = "Video";
            } else {
                event = "Photo";
            }


            // Camera or image
            if (mode == 1) {
                event = "Camera";
            } else if (mode == 0) {
                event = "Image";
            } else if (mode == 2) {
                event = "Video";
            }

            // Filter
            String currentFilter = "";
            // An empty name keeps the Filter key out of the bundle below.
            if (controller.currentEffect != null) {
                currentFilter = controller.currentEffect.name;
            }

            String isFront = "";
            // Camera facing is only looked up in mode 1; other modes and a null camera info leave
            // it empty, so the Front key is omitted.
            if (mode == 1) {
                CameraDevice front = cameraSession.cameraInfo;

                if (front != null) {
                    isFront = front.isFrontFacing() ? "Yes" : "No";
                }
            }


            // Usage is always sent as 1.
            int number = 1;


            // We want to know if it is Photo or Video
            try {
                // Any exception while building or sending the event is swallowed so it does not
                // propagate out of the click handler.
                Bundle bundle = new Bundle();
                bundle.putString("Event", event);
                bundle.putString("Usage", Integer.toString(number));
                bundle.putString("State", Integer.toString(mode));


                if (isFront.length() != 0) {
                    bundle.putString("Front", isFront);
                }

                if (currentFilter.length() != 0) {
                    bundle.putString("Filter", currentFilter);
                }

                Analytics.tracker.logEvent("Capture", bundle);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void clickedTakePhotoVideoSnapshot(View button) {
        super.clickedTakePhotoVideoSnapshot(button);
    }

    @Override
    public void clickedTrash(View button) {
        super.clickedTrash(button);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;

        // An open slider popup takes priority: it is closed and the press is consumed without
        // reaching the superclass.
        if (ui.activity.findViewById(R.id.sliders_container).getVisibility() == (View.VISIBLE)) {
            ui.closePopup();

            return;
        }
        // Close the mask editor if it is open
        MaskHelper maskEffect = controller.maskEffect;
        // Next come the mask editor, when the static MaskHelper.mode is non-zero, and then the
        // hasImage flag set by the id_vr_mode click handler; either one consumes the press.
        if (maskEffect != null && MaskHelper.mode != 0) {
            maskEffect.close();
            handled = true;
        } else if (SharedState.hasImage) {
            // Clearing hasImage, showing the controls and refreshing the layout reverses what the
            // id_vr_mode click did.
            SharedState.hasImage = false;
            controller.activity.setControlsVisible(true);
            controller.activity.refreshLayout(null, false);
            handled = true;
        }

        if (handled) {
            return;
        }

        // With a result shown, the watermark flag is reloaded from preferences, defaulting to
        // true, before the superclass handles the press; otherwise all overlay effects are
        // released first.
        if (isShowingResult()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            videoRecorder.showWatermark = prefs.getBoolean(getString(R.string.pref_show_watermark_key), true);


        } else {
            uiOverlay.releaseAll();

        }

        super.onBackPressed();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppState.label = getResources().getString(R.string.app_name);


        // Window features have to be requested before content is set, and the content exists right
        // after super.onCreate, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenInfo.limitFontScale(this);

        ScreenInfo.updateDisplayMetrics(this);

        // Both helpers are built before super.onCreate, so they already exist while the superclass
        // creates its state.
        uiOverlay = new EffectManager(this);

        cameraHelper = new CameraHelper(this, savedInstanceState);


        super.onCreate(savedInstanceState);

        // The id_vr_mode check box starts hidden and is shown again, with its own click handler,
        // near the end of this method.
        findViewById(R.id.id_vr_mode).setVisibility(View.GONE);


        controller = new FilterCatalog(this);

        // Only mode 0 gets the photo filter sliders; other modes hide the whole panel.
        if (controller.activity.mode != 0) {
            controller.activity.findViewById(R.id.photo_filters_id).setVisibility(View.GONE);
        } else
        {
            // Mode 0 needs both shared bitmaps; if either is null the error is logged and finish
            // is requested, and the rest of this method still runs.
            if (SharedState.previewBitmap == null || SharedState.sourceBitmap == null) {
                NullPointerException exception = new NullPointerException("bitmap is null at initPhotoFilters");
                Analytics.logException(exception);


                controller.activity.finish();
            }

            controller.brightnessSeekbar = (Preference_Seekbar) controller.activity.findViewById(R.id.brightnessSB);
            controller.contrastSeekbar = (Preference_Seekbar) controller.activity.findViewById(R.id.ContrastSB);
            controller.redSeekbar = (Preference_Seekbar) controller.activity.findViewById(R.id.RedSB);
            controller.greenSeekbar = (Preference_Seekbar) controller.activity.findViewById(R.id.GreenSB);
            controller.blueSeekbar = (Preference_Seekbar) controller.activity.findViewById(R.id.BlueSB);
            controller.saturationSeekbar = (Preference_Seekbar) controller.activity.findViewById(R.id.SaturationSB);
            controller.vignetteSeekbar = (Preference_Seekbar) controller.activity.findViewById(R.id.VignetteSB);

            // Six sliders get a symmetric range of -100 to 100 with 0 in the middle; the vignette
            // slider is not given a range here.
            controller.brightnessSeekbar.setRange(-100, 100);
            controller.contrastSeekbar.setRange(-100, 100);
            controller.redSeekbar.setRange(-100, 100);
            controller.greenSeekbar.setRange(-100, 100);
            controller.blueSeekbar.setRange(-100, 100);
            controller.saturationSeekbar.setRange(-100, 100);

            // All seven sliders, vignette included, report changes to the same catalog listener.
            controller.brightnessSeekbar.setNotifyApp(controller.seekbarListener);
            controller.contrastSeekbar.setNotifyApp(controller.seekbarListener);
            controller.redSeekbar.setNotifyApp(controller.seekbarListener);
            controller.greenSeekbar.setNotifyApp(controller.seekbarListener);
            controller.blueSeekbar.setNotifyApp(controller.seekbarListener);
            controller.saturationSeekbar.setNotifyApp(controller.seekbarListener);
            controller.vignetteSeekbar.setNotifyApp(controller.seekbarListener);

            controller.activity.findViewById(R.id.resetPhotoFilters).setOnClickListener(new ResetSlidersListener(controller));


            // Only buyers may see the vignette Slider
            boolean unlocked = false;
            // The vignette slider stays locked unless the advanced camera options purchase is
            // owned; only a locked slider's lock button gets the AdvancedOptionsClickListener.
            if (!PurchaseManager.getInstance().isPurchased("advanced.camera.options")) {
                unlocked = false;
            } else {
                unlocked = true;
            }
            controller.vignetteSeekbar.setLocked(!unlocked);

            if (!unlocked) {
                controller.vignetteSeekbar.getLockBtn().setOnClickListener(new AdvancedOptionsClickListener(controller));
            }
        }


        // Starts with no image view flag set, the state that the id_vr_mode click and the back
        // handler toggle.
        SharedState.hasImage = false;


        controller.activity.findViewById(R.id.manual_white_balance_container).setVisibility(View.GONE);
        controller.activity.findViewById(R.id.CompassView).setVisibility(View.GONE);

        controller.activity.findViewById(R.id.hidden_widgets).setVisibility(View.GONE);
        controller.activity.findViewById(R.id.masking_layout).setVisibility(View.GONE);
        controller.activity.findViewById(R.id.popup_container).setVisibility(View.GONE);


        controller.activity.findViewById(R.id.id_max_brightness).setOnClickListener(new MaxBrightnessClickListener(controller));

        // Both buttons are null-checked because the lookup yields null when the layout has no such
        // view; the debug button is hidden whenever it exists.
        Button debugBtn = (Button) controller.activity.findViewById(R.id.id_debug_settings);
        if (debugBtn != null) {

            debugBtn.setVisibility(View.GONE);
        }

        Button settingsBtn = (Button) controller.activity.findViewById(R.id.id_settings_btn);

        if (settingsBtn != null) {
            settingsBtn.setOnClickListener(new SettingsClickListener(controller));
        }


        // A TabHost found by id needs setup before any tab is added.
        controller.tabHost = (TabHost) controller.activity.findViewById(R.id.tabs_container);
        controller.tabHost.setup();


        // Three tabs are added here; the settings tab is added after the effect list and mask data
        // are set up.
        controller.addTab(controller.activity, controller.tabHost, R.string.Effect_Choose_tab, R.drawable.ic_baseline_colorize_24, R.id.effect_choose_tab);
        controller.addTab(controller.activity, controller.tabHost, R.string.Effect_Settings_String, R.drawable.ic_baseline_settings_24, R.id.tab1);
        controller.addTab(controller.activity, controller.tabHost, R.string.Tab_mask, R.drawable.ic_photo, R.id.mask_tab);


        // The mask helper is created before restoreMask runs further down.
        controller.maskEffect = new MaskHelper(controller.activity);


        // Effects, in the order of the effect list
        controller.effects.add(new NoFilterEffect(controller.activity));
        controller.effects.add(new PlasmaEffect(controller.activity));
        controller.effects.add(new ThingsEffect(controller.activity));
        controller.effects.add(new HoliFestEffect(controller.activity));
        controller.effects.add(new RectanglesEffect(controller.activity));
        controller.effects.add(new ParanoiaEffect(controller.activity));
        controller.effects.add(new StripsEffect(controller.activity));
        controller.effects.add(new TunnelEffect(controller.activity));
        controller.effects.add(new YogaEffect(controller.activity));
        controller.effects.add(new HypnoticEffect(controller.activity));
        controller.effects.add(new KaleidoscopeEffect(controller.activity));
        controller.effects.add(new MysticEffect(controller.activity));

        ArrayList<PaletteItem> all_effects = new ArrayList<PaletteItem>();


        // The list adapter takes PaletteItem wrappers in the same order as effects, so indices
        // match between the two lists.
        for (EffectBase effect : controller.effects)
        {
            all_effects.add(new PaletteItem(effect));
        }


        Horizontal_items effectList = (Horizontal_items) controller.activity.findViewById(R.id.idEffectChoose);

        // lockable is set on the list before the palette view is set up with it.
        effectList.lockable = true;

        // The palette receives the wrapped items and reports selections to an EffectSelectListener
        // built on the catalog.
        controller.activity.uiOverlay.setupPaletteView(controller.activity.findViewById(R.id.idEffectChoose), all_effects, new EffectSelectListener(controller));


        // Mask data from a saved instance is restored here and again in onRestoreInstanceState.
        controller.restoreMask(savedInstanceState);

        // The settings tab uses the same settings_tab content in every mode, labelled for image
        // editing in mode 0 and for camera settings otherwise.
        if (mode == 0) {
            controller.addTab(this, controller.tabHost, R.string.image, R.drawable.ic_image, R.id.settings_tab); // Settings

        } else // Normal camera
        {

            controller.addTab(this, controller.tabHost, R.string.Camera_Settings_tab, R.drawable.ic_baseline_camera_alt_24, R.id.settings_tab);

        }
        uiOverlay.startAll();


        // Acts as a button rather than a toggle: each click unchecks it again, sets hasImage,
        // hides the controls and refreshes the layout; the hasImage branch of onBackPressed undoes
        // this.
        final CheckBoxPreference vrMode = (CheckBoxPreference) findViewById(R.id.id_vr_mode);
        vrMode.setVisibility(View.VISIBLE);
        vrMode.setChecked(false);
        vrMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vrMode.setChecked(false);
                Analytics.setCustomKey("LastClick", "id_vr_mode");

                SharedState.hasImage = true;

                setControlsVisible(false);

                refreshLayout(null, false);

            }
        });

        findViewById(R.id.userInfo).setVisibility(View.GONE);
        // bringToFront raises the hidden userInfo view above its siblings in drawing order.
        findViewById(R.id.userInfo).bringToFront();


        // Owning either the advanced options or the full version turns the watermark preference
        // off; otherwise it is turned on and AppState.enabled is set, which VideoActivity
        // instances also set just below.
        if (PurchaseManager.getInstance().isPurchased("advanced.camera.options") || PurchaseManager.getInstance().isPurchased("full.version")) {
            ScreenInfo.saveBooleanPreference(this, R.string.pref_show_watermark_key, false);
        } else {
            ScreenInfo.saveBooleanPreference(this, R.string.pref_show_watermark_key, true);
            AppState.enabled = true;
        }


        if (this instanceof VideoActivity) {
            AppState.enabled = true;

        }


    }


    @Override
    public void onDestroy() {
        // Recycling frees the shared bitmap memory; a recycled source bitmap is what
        // onRestoreInstanceState checks for with isRecycled in mode 0.
        if (SharedState.sourceBitmap != null)
            SharedState.sourceBitmap.recycle();
        if (SharedState.previewBitmap != null)
            SharedState.previewBitmap.recycle();
        if (SharedState.resultBitmap != null)
            SharedState.resultBitmap.recycle();

        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();


        // Only mode 0 depends on the shared source bitmap; a null one is logged, with logging
        // errors ignored, and the activity finishes.
        if ((mode != 0)) {
            return;
        }

        if (SharedState.sourceBitmap == null)
        {

            NullPointerException exception = new NullPointerException("onRestart with null bitmap");

            try {
                Analytics.log("onRestart with null bitmap");
                Analytics.logException(exception);

            } catch (Exception ignored) {

            }
            finish();
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // In mode 0 a recycled source bitmap requests finish, yet the superclass restore, mask
        // restore and startAll below still run.
        if ((mode == 0)) {
            if (SharedState.sourceBitmap != null) {
                if (SharedState.sourceBitmap.isRecycled()) {
                    finish();
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);

        // Restore mask data:
        if (controller != null) {
            controller.restoreMask(savedInstanceState);
        }


        uiOverlay.startAll();

    }


    @Override
    public void onResume() {
        super.onResume();

        // The lookup returns null when the layout has no ad view, which makes setVisibility throw;
        // that exception is only logged.
        try {
            findViewById(R.id.cameraAdView).setVisibility(View.GONE);
        } catch (Exception exception) {
            try {
                Analytics.log("");
                Analytics.logException(exception);
            } catch (Exception e) {

            }
        }

        // Mode 0 also requires the preview bitmap; without it the error is logged and the activity
        // finishes.
        if (mode == 0) {
            if (SharedState.previewBitmap == null) {
                NullPointerException exception = new NullPointerException("On resume with null bitmap");
                try {
                    Analytics.log("On resume with null bitmap");
                    Analytics.logException(exception);

                } catch (Exception ignored)
                {

                }
                finish();

            }
        }

        // DelayedStartTask sets previewStarted just before starting the preview; until then each
        // resume applies the current effect again.
        if (!cameraSession.previewStarted) {
            if (controller != null) {
                controller.setEffect(controller.currentEffect);
            }
        }

        uiOverlay.startAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current effect writes its own state into the bundle; any failure is ignored so
        // saving goes on, and the overlay is stopped afterwards.
        if (controller != null) {
            try {
                EffectBase currentEffect = controller.currentEffect;
                if (currentEffect != null) {
                    currentEffect.saveState(outState);
                }
            } catch (Exception e) {

            }
        }

        uiOverlay.stopAll();

    }

    @Override
    public void onStop() {
        // Unlike onSaveInstanceState, which only stops the overlay, onStop also empties its effect
        // list.
        uiOverlay.stopAll();
        uiOverlay.effects.clear();

        super.onStop();
    }

    public void togglePopup(View v) {
        final View popup = findViewById(R.id.sliders_container);
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE; VISIBLE becomes GONE.
        int vis = popup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        popup.setVisibility(vis);
    }


}
