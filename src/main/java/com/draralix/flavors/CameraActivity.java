/*
 * Camera entry point that sets the flavor configuration and mode 1 before the shared camera
 * activity's onCreate runs.
 */
package com.draralix.flavors;

import android.os.Bundle;

import flavor.FlavorConfig;

public class CameraActivity extends camera.ui.CameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        flavorConfig = new FlavorConfig(this);
        mode = 1;

        super.onCreate(savedInstanceState);
    }
}
