/*
 * Opens the image named by the "uri" intent extra in an external viewer through ACTION_VIEW, and
 * closes itself once that viewer returns. onCreate first launches the viewer directly with request
 * code 1. If that throws, it resolves a handler and retries with request code 2, or shows a toast
 * and finishes when no app can handle the intent. onActivityResult passes the leave event to the
 * shared navigation handler and finishes only when that handler's callback fires.
 */
package com.draralix.CameraOpp.cameralib;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import callbacks.DoneCallback;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.Analytics;
import app.effects.SharedState;

public class OpenGalleryActivity extends AppCompatActivity {



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Leaving is reported under the name "Gallery" whatever the request or result code, and
        // finish waits for the handler's callback.
        SharedState.navigationHandler.onLeave("Gallery", new DoneCallback(6) {

            @Override
            public void onDone() {
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Throws when the activity was started without extras, and Uri.parse throws when the extra
        // is missing.
        String path = getIntent().getExtras().getString("uri");

        Uri photoUri = Uri.parse(path);

        boolean startedSuccessfully = false;

        try {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, photoUri);

            // Any exception here, such as having no activity for the intent, is swallowed and
            // leaves the flag false so the fallback below runs.
            startActivityForResult(intent1, 1);
            startedSuccessfully = true;
        } catch (Exception ignored) {
        }

        if (!startedSuccessfully) {

            Intent intent = new Intent(Intent.ACTION_VIEW, photoUri);

            ComponentName cn = null;

            try {
                // resolveActivity returns null when no installed app handles the intent, which
                // leads to the toast branch.
                cn = intent.resolveActivity(getPackageManager());
            } catch (Exception e) {
                Analytics.logException(e);
                finish();
            }

            if (cn != null) {
                try {
                    startActivityForResult(intent, 2);

                } catch (SecurityException e) {
                    Analytics.logException(e);
                    finish();
                }

            } else {
                Toast.makeText(this, "Can't find gallery app", Toast.LENGTH_LONG).show();
                finish();
            }
        }


    }
}
