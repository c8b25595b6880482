/*
 * Stores a list of strings in the default shared preferences as one string joined with a fixed
 * multi-character separator, and splits it on that same separator when reading.
 */
package app.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class StringListPreferences {
    public SharedPreferences prefs;

    public StringListPreferences(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * A missing key reads as an empty string, which TextUtils.split turns into an empty list.
     */
    public ArrayList<String> getStringList(String name) {
        return new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString(name, ""), "‚‗‚")));
    }

    public void putStringList(String name, ArrayList<String> values) {
        Objects.requireNonNull(name);
        String[] myStringList = values.toArray(new String[]{});
        prefs.edit().putString(name, TextUtils.join("‚‗‚", myStringList)).apply();
    }
}
