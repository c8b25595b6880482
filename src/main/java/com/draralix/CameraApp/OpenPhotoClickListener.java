package com.draralix.CameraApp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import app.analytics.Analytics;

/**
 * Picks a photo from the main menu, asking first for the permission to read images; the menu's
 * onRequestPermissionsResult goes on once it is granted.
 */
public class OpenPhotoClickListener implements View.OnClickListener {
    public final Activity activity;
    public final MainMenu menu;

    public OpenPhotoClickListener(Activity activity, MainMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Analytics.setCustomKey("LastClick", "OpenPhotoButton");
        // From Android 13 (TIRAMISU) on, images are read with READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            menu.openScreen(1);
        else
            activity.requestPermissions(new String[]{permission}, 1);
    }
}
