/*
 * Image-editing variant of HdMainCameraActivity: it sets AppState.imageMode before super.onCreate
 * runs, then needs both intent extras and a non-null MainMenu.pickedBitmap as background. If
 * either is missing, it logs, clears imageMode and finishes.
 */
package com.draralix.android.CameraApp;

import android.os.Bundle;

import com.draralix.android.CameraApp.hdOpen.HdMainCameraActivity;
import com.draralix.common.state.AppState;

public class ImageActivity extends HdMainCameraActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppState.imageMode = true;
		super.onCreate(savedInstanceState);
		if(getIntent().getExtras() != null){
			backgroundBitmap = MainMenu.pickedBitmap;  // user image
			if(backgroundBitmap == null) {
				Logger.logException(new NullPointerException("Background bitmap is null "));
                AppState.imageMode = false;
				finish();
			}
		}else {
			Logger.logException(new NullPointerException("Bundle is null "));
			AppState.imageMode = false;
			finish();
		}
	}
}
