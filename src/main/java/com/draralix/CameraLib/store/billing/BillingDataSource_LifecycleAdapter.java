/*
 * Sends ON_RESUME events to BillingDataSource.resume and does nothing for any other event. Calls
 * flagged onAny return at once.
 */
package com.draralix.CameraLib.store.billing;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BillingDataSource_LifecycleAdapter implements GeneratedAdapter {

    public final BillingDataSource dataSource;

    public BillingDataSource_LifecycleAdapter(BillingDataSource receiver) {
        this.dataSource = receiver;
    }

    @Override
    public final void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // Without a logger, resume runs on every ON_RESUME; with a logger, it runs only when
            // approveCall returns true for the name resume with 1.
            if (!hasLogger || logger.approveCall("resume", 1)) {
                dataSource.resume();
            }
            return;
        }
    }
}
