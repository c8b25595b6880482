/*
 * Shared display helpers: one static DisplayMetrics refreshed from the activity's display, a cap
 * on the font scale, and a writer for boolean preferences keyed by a string resource.
 */
package app.effects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

/**
 * Display metrics and the preferences the screens share.
 */
public class ScreenInfo {
    /**
     * One shared object, filled in place by updateDisplayMetrics; readers see what the last update
     * wrote.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    /** Caps the font scale at 1.3, so large system fonts keep the controls readable. */
    public static void limitFontScale(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        // E.g. a system scale of 1.5 becomes 1.3; scales up to 1.3 are left alone.
        if (configuration.fontScale > 1.3f) {
            configuration.fontScale = 1.3f;
            // Applies the changed configuration to this activity's resources only.
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
    }

    public static void updateDisplayMetrics(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public static void saveBooleanPreference(Context context, int keyResId, boolean value) {
        // The key is the text of the string resource, not its id.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(keyResId), value).apply();
    }
}
