/*
 * Runs the camera screen. onCreate builds a session before the base class starts, then a camera
 * controller and a lifecycle helper, and restores saved state into both. Click handlers mostly
 * pass straight to the base activity. Photo capture adds an effect-lock check and analytics, and
 * video pause keeps timing on the shared encoderThread. Lifecycle callbacks save and restore
 * through the lifecycle helper, pause and resume the store helper, and finish the activity in
 * image mode when no bitmap is loaded. The encoderThread field is read by the zoom, pause, back
 * and destroy paths and can be null.
 */
package com.draralix.android.CameraApp.hdOpen;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.draralix.android.CameraApp.AppConfig;
import com.draralix.android.CameraApp.CameraController;
import com.draralix.android.CameraApp.CameraControllerBase;
import com.draralix.android.CameraApp.LifecycleHelper;
import com.draralix.android.CameraApp.Logger;
import com.draralix.android.CameraApp.MainMenu;
import com.draralix.android.CameraApp.capture.Accelerometer;
import com.draralix.android.CameraApp.capture.EncoderHandler;
import com.draralix.android.CameraApp.capture.EncoderThread;
import com.draralix.android.CameraApp.store.Inventory;
import com.draralix.android.CameraApp.store.StoreHelper;
import com.draralix.android.PsychedelicCamera.R;
import com.draralix.camera.BaseCameraActivity;
import com.draralix.camera.CameraMenu;
import com.draralix.camera.CameraSession;
import com.draralix.camera.settings.AppMode;

public class HdMainCameraActivity extends BaseCameraActivity {
	/**
	 * In image mode this must be non-null by onRestart and onResume, or the activity finishes.
	 */
	public Bitmap currentBitmap = null;

	/**
	 * Null until a video session creates it; applyZoomOffset, onBackPressed and stopEncoder check
	 * for that first.
	 */
	public EncoderThread encoderThread;
	public Surface previewSurface;
	public CameraController cameraController;
	
	public int zoomLevel = 0;
	public LifecycleHelper lifecycleHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Logger.init(this);
		AppConfig.appName = getResources().getString(R.string.app_name);
		Logger.register(this);
        
		//Restores the activity state if we recreate this activity
		lifecycleHelper = new LifecycleHelper(this);
		
		
		// Assigned before super.onCreate, so the session already exists while the base class's
		// onCreate runs.
		session = new CameraSession(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		
		//Each activity contains a camera controller.
		//It handles all the user interaction that is related with the camera
		cameraController = new CameraController(this);
		cameraController.restoreState(savedInstanceState);
		// Runs after the controller has restored its own state, so the helper restores on top of a
		// ready controller.
		lifecycleHelper.restore();
		
		findViewById(R.id.userInfo).setVisibility(View.GONE);
		findViewById(R.id.userInfo).bringToFront();
		
		// Owning the advanced-options item marks the logger as purchased and unlocks the advanced
		// features app-wide.
		if(Inventory.getInstance().isPurchased(MainMenu.ADVANCED_OPTIONS_KEY))
		{
			Logger.setPurchased(this, true);
			AppConfig.advancedUnlocked = true;
		}
	}
	
	/**
	 * Refreshes the camera, then redraws the watermark overlay with the new offset at the
	 * encoder's frame size, but only while the watermark is on and an overlay exists.
	 */
	public final void applyZoomOffset(int offset)
    {
        // The encoder thread might be null, for example
    	// when the last mode was not video
    	camera.refresh();
    	if(encoderThread != null)
    	{
    		EncoderThread thread = encoderThread;
    		if(thread.showWatermark && thread.overlay != null)
    			thread.overlay.draw(offset, thread.frameWidth, thread.frameHeight);
    	}
    }

	//
	// Button Clicks
	//

	@Override
	public void clickedSwitchCamera(View view) {
		super.clickedSwitchCamera(view);
	}

	@Override
	public void clickedSwitchVideo(View view) {
		super.clickedSwitchVideo(view);
	}

	@Override
	public void clickedTakePhotoVideoSnapshot(View view) {
		super.clickedTakePhotoVideoSnapshot(view);
	}
	
	public void clickedGalleryHd(View view)
	{
		StoreHelper.whenReady(new GalleryOpener(this, this, view));
	}

	
	/**
	 * Flips the sliders panel between visible and gone; onBackPressed closes the same panel first.
	 */
	public void togglePopup(View view)
	{
		View content = findViewById(R.id.sliders_container);
		boolean wasOpen = content.getVisibility() == View.VISIBLE;
        content.setVisibility(wasOpen ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void clickedPauseVideo(View view) {
		if(camera.isVideoMode())
		{
			final EncoderThread VA = encoderThread;

			// Reads camera.paused before the base handler runs. If already paused, the time since
			// pauseStartTime is added to pausedDuration: paused at 1000 ms and resumed at 4000 ms
			// adds 3000.
			if(camera.paused){
				// paused already
				VA.pausedDuration += System.currentTimeMillis() - VA.pauseStartTime;
				VA.resumed = true;
			}
			else {
				VA.pauseStartTime = System.currentTimeMillis();
				VA.pause();
			}
		}
		
		super.clickedPauseVideo(view);
	}
	
	@Override
	public void clickedTakePhoto(View view) 
	{
		// A locked effect opens the purchase dialog instead and returns before any capture or
		// analytics.
		if(cameraController.isLocked(cameraController.currentEffect.name))
		{
			StoreHelper.showPurchaseDialog(this, MainMenu.ALL_EFFECTS_KEY, camera,
					new PurchaseListener(this));
			
			return;
		}

		setControlsEnabled(false);
		
		try
		{
			// Builds the event label, for example image mode plus a photo gives "Image " + "Photo"
			// = "Image Photo"; the trailing space in mediaType supplies the separator.
			String actionType = camera.isVideoMode() ? "Video" : "Photo";
			String mediaType = AppMode.imageMode ? "Image " : "Camera ";

			String type = mediaType + actionType;
			// Pre-increment makes the first capture report a usage count of 1.
			CustomEvent event = new CustomEvent("Capture").putCustomAttribute("Event", type).putCustomAttribute("Usage", ++captureCount);

			if(!AppMode.imageMode && camera.getCurrentCamera() != null)
				event.putCustomAttribute("Front", camera.getCurrentCamera().isFrontFacing() ? "Yes" : "No");
			if(cameraController.currentEffect != null)
				event.putCustomAttribute("Filter", cameraController.currentEffect.name);
			
			Answers.getInstance().logCustom(event);
		}
		catch(Exception e){}
		super.clickedTakePhoto(view);
	}
	
	/**
	 * Counts captures for the lifetime of this activity instance only; it is not saved in the
	 * instance state.
	 */
	int captureCount = 0;

	@Override
	public void clickedSettings(View view) {
		super.clickedSettings(view);
	}

	@Override
	public void clickedExposure(View view) {
		super.clickedExposure(view);
	}

	@Override
	public void clickedTrash(View view) {
		super.clickedTrash(view);
	}
	
	@Override
	public void clickedShare(View view) {
		super.clickedShare(view);
	}

	@Override
	public void clickedExposureLock(View view) {
		super.clickedExposureLock(view);
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Guarded because the controller is created in onCreate and may not exist yet.
		if(cameraController != null)
		{
			cameraController.restoreState(savedInstanceState);
		}
		
		lifecycleHelper.restore();
    }
	
	@Override
	public final void setBusy(final boolean busy) {
		// Posts the update to the UI thread, so callers may invoke setBusy from any thread.
		runOnUiThread(new BusyStateUpdater(this, busy));
	}

	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		lifecycleHelper.save();
	}
	
	//
	// App / activity lifecycle callbacks
	//
	
	@Override
	public void onBackPressed()
	{
		View content = ui.activity.findViewById(R.id.sliders_container);
		boolean wasOpen = content.getVisibility() == View.VISIBLE;
		
		// Back presses are consumed in order: an open slider panel is closed first, then a
		// non-zero accelerometer state is reset, and only then does the base class handle the
		// press.
		if(wasOpen){
			ui.closeSliders();
			return;
		}
		
		boolean stablebut = false;
		
		CameraControllerBase CC = cameraController;
		if(CC.accelerometer != null)
		{
			Accelerometer accelerometer = CC.accelerometer;
			if(accelerometer.state != 0)
			{
				accelerometer.reset();
				stablebut = true;
			}
		}
		
		if(!stablebut)
		{
			//open fragment
			CameraMenu menu = getOpenMenu();
			
			final String PREF_TAG = "Camera_preferences";
			CameraPreferencesFragment prefsFrag = (CameraPreferencesFragment)getFragmentManager().findFragmentByTag(PREF_TAG);
			
			// An open menu or preferences fragment means the camera was hidden, so the helper
			// resumes it before the base handler closes that screen.
			boolean shouldClose = menu == null && prefsFrag == null;
			if(!shouldClose)
			{
				//if it was opened before pressing back button
				//need to unhide camera
				lifecycleHelper.resume();
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Re-reads the watermark preference, which defaults to true, because it may have
			// changed in the settings screen that is being left.
			final boolean showWatermark = prefs.getBoolean(getString(R.string.pref_show_watermark_key), true);
			if(encoderThread != null)
				encoderThread.showWatermark = showWatermark;
			
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StoreHelper.pause();
	}
	
	@Override
	protected void onStop()
	{
		// State is saved before the helper stops, so the save sees the running state.
		lifecycleHelper.save();
		lifecycleHelper.stop();
		super.onStop();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Image mode cannot continue without its bitmap, so the null case is logged and the
		// activity ends.
		if(AppMode.imageMode && currentBitmap == null)
		{
			Logger.logError(new NullPointerException(
					"onRestart with null bitmap"), "onRestart with null bitmap");
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StoreHelper.resume(this);
		
		if(AppMode.imageMode && currentBitmap == null)
		{
			Logger.logError(new NullPointerException(
					"On resume with null bitmap"), "On resume with null bitmap");
			finish();
		}

		// Init sensors only if this was not done yet
		if (camera.sensorsReady == false && cameraController != null)
			cameraController.initSensors();
		
		lifecycleHelper.resume();
	}

	@Override
	protected void onDestroy()
	{
		if(MainMenu.pickedBitmap != null)
		{
			// The shared picked bitmap is recycled and cleared here, so it is not used after this
			// activity is destroyed.
			MainMenu.pickedBitmap.recycle();
			// Clearing the static reference keeps later readers from reaching the recycled bitmap.
			MainMenu.pickedBitmap = null;
		}

		// Asks the encoder to stop before the base class tears down the activity.
		stopEncoder();

		super.onDestroy();
	}

	//
	// Stop encoder loop
	//

    public final void stopEncoder()
    {
    	// Does nothing when there is no thread, no handler, or the thread has already ended.
    	// Otherwise it sends message 0 through the encoder's handler, so the stop is processed on
    	// the handler's side rather than on the caller's thread.
    	if(encoderThread == null)
    		return;
    	if(encoderThread.handler == null)
    		return;
    	
        if (encoderThread.isAlive())
        {
        	EncoderHandler handler = encoderThread.handler;
            handler.sendMessage(handler.obtainMessage(0));
        }
    }
}
