package app.effects;

import android.content.SharedPreferences;

/**
 * Small helpers shared by the screens.
 */
public class AppUtils {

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
            return defaultValue;
        }
    }
}
