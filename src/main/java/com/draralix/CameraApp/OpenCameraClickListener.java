/*
 * Records the click under "LastClick" in analytics, then asks the main menu it was built with to
 * open screen 0.
 */
package com.draralix.CameraApp;

import android.view.View;

import app.analytics.Analytics;

/**
 * Opens the camera from the main menu.
 */
public class OpenCameraClickListener implements View.OnClickListener {
    public final MainMenu menu;

    public OpenCameraClickListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Analytics.setCustomKey("LastClick", "OpenCameraButton");
        menu.openScreen(0);
    }
}
