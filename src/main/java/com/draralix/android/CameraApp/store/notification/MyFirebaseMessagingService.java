/*
 * Handles an incoming Firebase message by filling the message's cached fields b and c on first use
 * and storing them back on the message itself.
 */
package com.draralix.android.CameraApp.store.notification;

import android.support.v4.util.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d;
import com.google.firebase.messaging.e;
import com.google.firebase.messaging.g;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(d remoteMessage) {
        // b is built only once. Only String entries of a are copied, and reserved keys (prefixes
        // google. and gcm., plus from, message_type and collapse_key) are left out, so
        // {"color":"red","from":"x"} yields {"color":"red"}.
        if (remoteMessage.b == null) {
            remoteMessage.b = new ArrayMap();
            for (String key : remoteMessage.a.keySet()) {
                Object value = remoteMessage.a.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        remoteMessage.b.put(key, stringValue);
                    }
                }
            }
        }
        remoteMessage.b.size();

        if (remoteMessage.c == null && g.a(remoteMessage.a)) {
            remoteMessage.c = new e(remoteMessage.a, (byte) 0);
        }

        e notification=remoteMessage.c;
    }
}
