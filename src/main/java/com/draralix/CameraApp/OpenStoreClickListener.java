/*
 * Records the click under "LastClick" in analytics, then has the main menu given at construction
 * open screen 3.
 */
package com.draralix.CameraApp;

import android.view.View;

import app.analytics.Analytics;

/**
 * Opens the store from the main menu.
 */
public class OpenStoreClickListener implements View.OnClickListener {
    public final MainMenu menu;

    public OpenStoreClickListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Analytics.setCustomKey("LastClick", "OpenStoreButton");
        menu.openScreen(3);
    }
}
