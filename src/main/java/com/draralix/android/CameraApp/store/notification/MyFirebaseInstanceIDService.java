/*
 * Handles a Firebase token refresh: it reads the token object from the FirebaseInstanceId
 * singleton, calls instanceId.c() when that object is null or token.b(...) returns true, then
 * reads the token's string field.
 */
package com.draralix.android.CameraApp.store.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.y;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        y token = instanceId.e();
        if (token == null || token.b(instanceId.d.b())) {
            instanceId.c();
        }
        if (token != null) {
            String tokenValue = token.a;
        }
    }
}
