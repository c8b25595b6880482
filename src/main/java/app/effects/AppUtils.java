/*
 * Static helpers for the screens: recycle a bitmap at most once, read preferences without failing
 * on a wrong stored type, check for an active network, tag crash logs with the screen's name, and
 * open the store page or a mail app.
 */
package app.effects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.draralix.android.PsychedelicCamera.R;

import app.analytics.Analytics;

/**
 * Small helpers shared by the screens.
 */
public class AppUtils {

    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice is harmless.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * A missing or unreadable value gives 0.
     */
    public static float getFloatPref(SharedPreferences prefs, String key) {
        try {
            return prefs.getFloat(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public static boolean getBooleanPref(SharedPreferences prefs, String key, boolean defaultValue) {
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            // A value of another type gives the default, as a missing key does.
            return defaultValue;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but isn't connected
        // also gives false.
        return info != null && info.isConnected();
    }

    /**
     * Names the screen in the crash keys.
     */
    public static void prepareActivity(Activity activity) {
        Analytics.setCustomKey("Activity", activity.getClass().getSimpleName());
    }

    /**
     * Opens the app's page in the store app, or on the web when there is none.
     */
    public static void rateApp(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme opens the store app; without an app to handle it, the same page
            // opens at the web address instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static void mailUs(Activity activity) {
        // mailto with no address leaves the recipient to the user; the subject is the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no mail app the failure is just logged and nothing opens.
            Analytics.logException(e);
        }
    }
}
