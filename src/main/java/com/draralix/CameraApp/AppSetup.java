package com.draralix.CameraApp;

import android.app.Activity;

import app.effects.ScreenInfo;
import app.effects.SharedState;
import app.effects.StringListPreferences;

/**
 * What the app sets up once it starts: the screen metrics and the settings store.
 */
public class AppSetup {
    /**
     * Replaces SharedState.settingsStore with a new store on every call, which is each MainMenu
     * creation.
     */
    public static void run(Activity activity) {
        ScreenInfo.updateDisplayMetrics(activity);
        SharedState.settingsStore = new StringListPreferences(activity);
    }
}
