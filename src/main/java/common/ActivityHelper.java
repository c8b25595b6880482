package common;

import android.app.Activity;

import app.effects.AppUtils;
import app.effects.EffectController;
import app.effects.SharedState;

/**
 * Prepares a screen that edits the shared palettes: they are read from storage the first time.
 */
public class ActivityHelper {
    public static void setup(Activity activity) {
        AppUtils.prepareActivity(activity);
        // Palettes are read once. Later calls keep whatever SharedState already holds.
        if (SharedState.activePalettes == null)
            SharedState.activePalettes = EffectController.getPalettes(activity);
    }
}
