/*
 * Main menu screen that wires its buttons, runs a first-run welcome, and handles the picker
 * results that start photo editing or video playback. On every onCreate it writes four fixed
 * preference values, runs AppSetup and attaches the button listeners. It then either goes straight
 * to continueStartup, which starts billing and the image slider, or waits for the first-run
 * dialog. Menu actions pass through openScreen, which asks SharedState.navigationHandler for leave
 * permission and only then calls runAction. Picker results come back in onActivityResult under
 * request code 1 for photos and 2 for videos.
 */
package com.draralix.CameraApp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import android.app.AlertDialog;
import android.view.View;

import com.draralix.CameraApp.widget.autoimageslider.SliderLayout;
import com.draralix.CameraLib.store.StoreActivity;
import com.draralix.CameraLib.store.billing.BillingDataSource;
import com.draralix.android.PsychedelicCamera.R;
import com.draralix.flavors.CameraActivity;
import com.draralix.flavors.VideoActivity;
import com.draralix.gradienteditor.GradientEditActivity;

import app.analytics.Analytics;
import app.effects.ExitMenuListener;
import app.effects.FacebookClickListener;
import app.effects.FirstTimeDialogListener;
import app.effects.ImageLoaderThread;
import app.effects.PaletteEditorClickListener;
import app.effects.SharedState;
import callbacks.DoneCallback;
import config.AppConstants;

/**
 * Entry screen with camera, photo, video, store and palette editor buttons; a picked photo is
 * handed to ImageActivity through SharedState.
 */
public class MainMenu extends Activity {

	public static int maxImageWidth = 4096;
	public static int maxImageHeight = 1024;
	public static int requestTimeout = 45 * 1000;
	public static String FULL_VERSION_KEY = "full.version";
    public static String REMOVE_ADS_KEY = "remove.ads";
    public static String ADVANCED_OPTIONS_KEY = "advanced.camera.options";
    public static String ALL_EFFECTS_KEY = "all.effects";
	/**
	 * Static, so the bitmap outlives this activity instance and is shared with any class that
	 * reads it.
	 */
	public static Bitmap pickedBitmap;
	/**
	 * Once set, the flag stays true for the life of this instance, so later taps skip both picker
	 * intents and only show the toast.
	 */
	boolean pickerUnavailable = false;
	BillingDataSource billingDataSource;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // These four values are rewritten on every create, replacing whatever the user chose. The
        // same editor is handed to the first-run dialog listener. apply() writes asynchronously.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("preference_show_toasts", true);
        editor.putBoolean("preference_thumbnail_animation", true);
        editor.putString("preference_preview_size", "preference_preview_size_display");
        editor.putString("preference_volume_keys", "volume_zoom");
        editor.apply();

		AppSetup.run(this);

		setContentView(R.layout.activity_main_camerapp);

		findViewById(R.id.OpenCameraButton).setOnClickListener(new OpenCameraClickListener(this));
		findViewById(R.id.OpenPhotoButton).setOnClickListener(new OpenPhotoClickListener(this, this));
		findViewById(R.id.OpenStoreButton).setOnClickListener(new OpenStoreClickListener(this));
		findViewById(R.id.OpenPaletteEditorButton).setOnClickListener(new PaletteEditorClickListener(null, this));
		findViewById(R.id.OpenVideoButton).setOnClickListener(v -> openScreen(2));
		findViewById(R.id.OpenFacebookBtn).setOnClickListener(new FacebookClickListener(null, this));
		Analytics.setCustomKey("Activity", "Main c");

		// The first run shows a welcome first; startup goes on once it is read.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("done_first_time", false)) {
			continueStartup();
		} else {
			new AlertDialog.Builder(this).setMessage(R.string.first_time_text).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new FirstTimeDialogListener(this, editor)).show();
		}
	}

	/** The rest of the start: the billing data source and the gallery slider. */
	public void continueStartup() {
		// The field stays null until this runs, which happens only after the first-run dialog has
		// been dealt with.
		billingDataSource = AppConstants.startBilling(this);
		new ImageLoaderThread(null, (SliderLayout) findViewById(R.id.imageSlider)).start();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave at once. Cancel has a null listener, so it only dismisses the
		// dialog, and only OK reaches ExitMenuListener.
		new AlertDialog.Builder(this).setMessage(R.string.exit_question)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new ExitMenuListener(this)).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode
			, String[] permissions, int[] grantResults) {
		// Request code 1 retries the photo action once permission is granted. It goes back through
		// openScreen, so the navigation handler is consulted again. An empty result array, as from
		// a cancelled request, does nothing.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openScreen(1);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    /**
     * Every menu action goes through the navigation handler first; the callback receives the
     * action number.
     */
    public final void openScreen(final int action) {
        // The action number is given to the DoneCallback constructor and is also captured as a
        // final local, and runAction uses the captured copy.
        SharedState.navigationHandler.onLeave("MainMenu", new DoneCallback(action) {
            @Override
            public void onDone() {
                runAction(action);
            }
        });
    }

    /**
     * Tries ACTION_GET_CONTENT first. If starting it throws, for example ActivityNotFoundException
     * when no app handles the intent, it falls back to ACTION_PICK on the external images store.
     * Both use request code 1, which onActivityResult expects.
     */
    public void editPhotoOnClick() {
        if(!pickerUnavailable){
            Intent pickPhoto;
            try{
                Analytics.setCustomKey("Activity", "ACTION_GET_CONTENT");
                pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, 1);
            }catch (Exception e){
                try{
                    Analytics.setCustomKey("Activity", "EXTERNAL_CONTENT_URI");
                    pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, 1);
                }catch (Exception e2){
                    Analytics.setCustomKey("Activity", "Main e");
                    // no image picker app available
                    Analytics.logException(new ActivityNotFoundException("ActivityNotFoundException thrown twice"));
                    pickerUnavailable = true;
                }
            }
        }
        // Checked after the attempts, so a failure in this call or in an earlier one both end in
        // the toast.
        if(pickerUnavailable){
            Analytics.setCustomKey("Activity", "Main p");
            Toast.makeText(this, "Please install an image picker app", Toast.LENGTH_LONG).show();
        }
    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Analytics.setCustomKey("Activity", "Main re");
		Uri selectedImageUri;
		// A photo result needs RESULT_OK and non-null data. The previous SharedState.sourceBitmap
		// is recycled before imageDownloader starts on the new URI.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					if(SharedState.sourceBitmap!=null){
						SharedState.sourceBitmap.recycle();
					}
					selectedImageUri = data.getData();
					new imageDownloader(this).execute(selectedImageUri);
				}
			}
		}
		// A video result needs a non-null URI, which is passed to VideoActivity as the string
		// extra "videoUri".
		if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			startActivity(new Intent(this, VideoActivity.class).putExtra("videoUri", data.getData().toString()));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.setCustomKey("Activity", "Main r");
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	// Runs the chosen menu action: 0 opens the camera, 1 picks a photo to edit, 2 a video, 3 opens
	// the store and 4 the palette editor
	void runAction(int action) {
		// The checks are independent ifs on distinct numbers, so at most one branch runs, and any
		// other number does nothing.
		if (action == 0) {
			Analytics.setCustomKey("Activity", "Camera");
			startActivity(new Intent(this, CameraActivity.class));
		}
		if (action == 1) {
			editPhotoOnClick();
		}
		if (action == 2) {
			try {
				// Only ActivityNotFoundException is caught here, whereas the photo path catches
				// any exception and has a second fallback.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 2);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Please install a video picker app", Toast.LENGTH_LONG).show();
			}
		}
		if (action == 3) {
			startActivity(new Intent(this, StoreActivity.class));
		}
		if (action == 4) {
			startActivity(new Intent(this, GradientEditActivity.class));
		}
	}
}
