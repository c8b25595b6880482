package app.effects;

import android.view.View;

/**
 * Logs the click, then applies max brightness with false passed through.
 */
public class MaxBrightnessClickListener implements View.OnClickListener {
    public final EffectController owner;

    public MaxBrightnessClickListener(EffectController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        c.k.a.a_2.j("LastClick", "id_max_brightness");
        owner.activity.applyMaxBrightness(false);
    }
}
