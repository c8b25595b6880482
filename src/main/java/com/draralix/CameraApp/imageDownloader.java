/*
 * Decodes the first given uri on a background thread and stores two bitmaps in SharedState: the
 * full-size one and a copy fitted to the screen. Back on the UI thread, it either opens
 * ImageActivity with the "picked" extra or shows a toast. Any exception while decoding is logged
 * to analytics and leads to the toast instead of a crash.
 */
package com.draralix.CameraApp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.draralix.flavors.ImageActivity;

import app.analytics.Analytics;
import app.effects.BitmapLoader;
import app.effects.SharedState;

/**
 * Decodes a picked photo off the UI thread into SharedState (the photo and its copy scaled to the
 * screen), then opens it in ImageActivity.
 */
public class imageDownloader extends AsyncTask<Uri, Void, Boolean> {
    public final MainMenu menu;

    public imageDownloader(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    protected Boolean doInBackground(Uri... uris) {
        try {
            Bitmap source = new BitmapLoader(uris[0], menu.getContentResolver()).decodeBitmap();
            DisplayMetrics screen = menu.getResources().getDisplayMetrics();
            // The scale fits the image inside the screen and never enlarges it. A 4000x3000 photo
            // on a 1080x1920 screen gives min(0.27, 0.64) = 0.27, while an image smaller than the
            // screen keeps 1.
            float scale = Math.min(1f, Math.min(screen.widthPixels / (float) source.getWidth(),
                    screen.heightPixels / (float) source.getHeight()));
            // Math.max keeps each side at least 1 pixel, because createScaledBitmap rejects a zero
            // size. A very thin image could otherwise round down to zero.
            SharedState.previewBitmap = Bitmap.createScaledBitmap(source,
                    Math.max(1, (int) (source.getWidth() * scale)), Math.max(1, (int) (source.getHeight() * scale)), true);
            SharedState.sourceBitmap = source;
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean decoded) {
        if (decoded)
            menu.startActivity(new Intent(menu, ImageActivity.class).putExtra("picked", true));
        else
            Toast.makeText(menu, "This image can't be opened", Toast.LENGTH_LONG).show();
    }
}
