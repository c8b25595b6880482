/*
 * On click, records id_max_brightness under the LastClick analytics key, then calls the activity's
 * applyMaxBrightness with false.
 */
package app.effects;

import android.view.View;

import app.analytics.Analytics;

public class MaxBrightnessClickListener implements View.OnClickListener {
    public final EffectController owner;

    public MaxBrightnessClickListener(EffectController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Analytics.setCustomKey("LastClick", "id_max_brightness");
        owner.activity.applyMaxBrightness(false);
    }
}
