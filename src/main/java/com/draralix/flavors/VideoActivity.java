/*
 * Starts the shared camera activity in mode 2 for the video given by the "videoUri" extra, then
 * creates a MediaPlayer for that video in the inherited mediaPlayer field.
 */
package com.draralix.flavors;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import app.effects.AppState;

import flavor.FlavorConfig;

import app.analytics.Analytics;

public class VideoActivity extends camera.ui.CameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        flavorConfig = new FlavorConfig(this);
        // flavorConfig and mode are assigned before super.onCreate, while the video fields are
        // filled only after it.
        mode = 2;

        super.onCreate(savedInstanceState);

        AppState.enabled = true;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            videoUri = Uri.parse(extras.getString("videoUri"));

            if (videoUri == null) {
                Analytics.logException(new NullPointerException("videoUri is null "));
                // finish only schedules the end, so execution continues to the MediaPlayer
                // creation below.
                finish();
            }

            // MediaPlayer.create returns null when no player can be prepared from the URI.
            mediaPlayer = MediaPlayer.create(this, videoUri);

        } else {
            Analytics.logException(new NullPointerException("Bundle is null "));
            finish();
        }





    }
}
