/*
 * Sends ON_START events to AppOpenAdManager.onStart and ignores every other event. Calls made with
 * onAny set are dropped.
 */
package com.draralix.CameraLib.store;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenAdManager_LifecycleAdapter implements GeneratedAdapter {

    public final AppOpenAdManager mReceiver;

    public AppOpenAdManager_LifecycleAdapter(AppOpenAdManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public final void a(Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // Without a logger, onStart runs on every ON_START; with a logger, it runs only if the
            // logger returns true for the name onStart.
            if (!hasLogger || logger.a("onStart")) {
                mReceiver.onStart();
            }
            return;
        }
    }
}
