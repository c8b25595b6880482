package app.effects;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Display metrics and the preferences the screens share.
 */
public class ScreenInfo {

    public static void saveBooleanPreference(Context context, int keyResId, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(keyResId), value).apply();
    }
}
