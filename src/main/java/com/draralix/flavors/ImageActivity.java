package com.draralix.flavors;

import android.os.Bundle;

import common.Globals;

import effects.EffectActivity;

import flavor.FlavorConfig;

import logging.CrashLog;

/**
 * Image flavor, mode 0; depends on bitmaps placed in Globals by the caller.
 */
public class ImageActivity extends EffectActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        flavorConfig = new FlavorConfig(this);

        mode = 0;

        // Missing extras or either shared bitmap is reported and the activity finishes.
        if (getIntent().getExtras() != null) {

            if (Globals.backgroundBitmap == null || Globals.originalBitmap == null) {


                CrashLog.report(new NullPointerException("Background bitmap is null "));
                finish();
            }

        } else {
            CrashLog.report(new NullPointerException("Bundle is null "));
            finish();
        }

        // super.onCreate still runs after finish(), because finish only schedules the teardown.
        super.onCreate(savedInstanceState);

    }
}
