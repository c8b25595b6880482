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

import com.crashlytics.android.Crashlytics;
import com.draralix.android.CameraApp.hdOpen.HdMainCameraActivity;
import com.draralix.android.CameraApp.store.StoreHelper;
import com.draralix.android.CameraApp.store.billing.BillingClient;
import com.draralix.android.PsychedelicCamera.R;
import com.draralix.common.state.AppState;

import io.fabric.sdk.android.Fabric;

/**
 * Entry screen with camera, photo and store buttons; a picked photo is handed to ImageActivity
 * through the static pickedBitmap.
 */
public class MainMenu extends Activity {

	public static int maxImageWidth = 4096;
	public static int maxImageHeight = 1024;
	public static int requestTimeout = 45 * 1000;
	public static String FULL_VERSION_KEY = "full.version";
    public static String REMOVE_ADS_KEY = "remove.ads";
    public static String ADVANCED_OPTIONS_KEY = "advanced.camera.options";
    public static String ALL_EFFECTS_KEY = "all.effects";
	public static Bitmap pickedBitmap;
	boolean pickerUnavailable = false;
	BillingClient billingClient;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        Logger.init(this);

        // These defaults are written again on every launch, overwriting whatever the user stored
        // under these keys.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("preference_show_toasts", true);
        editor.putBoolean("preference_thumbnail_animation", true);
        editor.putString("preference_preview_size", "preference_preview_size_display");
        editor.putString("preference_volume_keys", "volume_zoom");
        editor.apply();

		AppSetup.run(this);

        String licenseKey = getResources().getString(R.string.license_key);
        billingClient = new BillingClient(this, licenseKey, new BillingStatusListener(this));
        StoreHelper.init(this);
		Logger.start(this);

		setContentView(R.layout.activity_main_camerapp);

		findViewById(R.id.OpenCameraButton).setOnClickListener(new OpenCameraClickListener(this));
		findViewById(R.id.OpenPhotoButton).setOnClickListener(new OpenPhotoClickListener(this, this));
		findViewById(R.id.OpenStoreButton).setOnClickListener(new OpenStoreClickListener(this));
		Fabric.with(this, new Crashlytics());
		Crashlytics.setString("Activity", "Main c");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode
			, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// An empty grantResults means the request was cancelled, so nothing is started.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startAction(1);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    /**
     * Every menu action goes through the store access check first; the callback receives the
     * action number.
     */
    final void startAction(final int action) {
        StoreHelper.checkAccess(new StoreCheckCallback(this, action));
    }

    public void editPhotoOnClick() {
        if(!pickerUnavailable){
            Intent pickPhoto;
            // ACTION_GET_CONTENT is tried first and ACTION_PICK on the media store second; if both
            // throw, the picker is marked unavailable for the rest of this activity's life.
            try{
                Crashlytics.setString("Activity", "ACTION_GET_CONTENT");
                pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, 1);
            }catch (Exception e){
                try{
                    Crashlytics.setString("Activity", "EXTERNAL_CONTENT_URI");
                    pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, 1);
                }catch (Exception e2){
                    Crashlytics.setString("Activity", "Main e");
                    // no image picker app available
                    Logger.logExceptionTagged(new ActivityNotFoundException("ActivityNotFoundException thrown twice"),"e2");
                    pickerUnavailable = true;
                }
            }
        }
        // Also reached on later taps once the flag is set, so the toast is shown without trying
        // the pickers again.
        if(pickerUnavailable){
            Crashlytics.setString("Activity", "Main p");
            Toast.makeText(this, "Please install an image picker app", Toast.LENGTH_LONG).show();
        }
    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Crashlytics.setString("Activity", "Main re");
        // Reset for every result, so image mode holds only once ImageActivity sets it again.
        AppState.imageMode = false;
		Uri selectedImageUri;
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The previous picked bitmap is recycled before a new one is loaded, so
					// nothing may still draw it at this point.
					if(pickedBitmap!=null){
						pickedBitmap.recycle();
					}
					selectedImageUri = data.getData();
					new imageDownloader(this).execute(selectedImageUri);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Crashlytics.setString("Activity", "Main r");
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	// Runs the chosen menu action: 0 opens the camera, 1 picks a photo to edit
	void runAction(int action) {
		if (action == 0) {
			Crashlytics.setString("Activity", "Camera");
			AppState.imageMode = false;
			startActivity(new Intent(this, HdMainCameraActivity.class));
		}
		if (action == 1) {
			editPhotoOnClick();
		}
	}
}
