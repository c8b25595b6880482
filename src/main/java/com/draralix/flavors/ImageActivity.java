/*
 * Starts the shared camera activity in mode 0 to edit a still image. It first checks that extras
 * exist and that both shared bitmaps are set, and logs and requests finish when a check fails.
 */
package com.draralix.flavors;

import android.os.Bundle;

import app.effects.SharedState;

import flavor.FlavorConfig;

import app.analytics.Analytics;

public class ImageActivity extends camera.ui.CameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        flavorConfig = new FlavorConfig(this);

        mode = 0;

        if (getIntent().getExtras() != null) {

            if (SharedState.previewBitmap == null || SharedState.sourceBitmap == null) {


                Analytics.logException(new NullPointerException("Background bitmap is null "));
                finish();
            }

        } else {
            Analytics.logException(new NullPointerException("Bundle is null "));
            finish();
        }

        // super.onCreate still runs after finish(), because finish only schedules the end of the
        // activity and Android requires the super call.
        super.onCreate(savedInstanceState);

    }
}
