/*
 * Sets all seven adjustment seekbars of the given controller to zero on click, the value at which
 * applyFilters adds no sub-filter.
 */
package app.effects;

import android.view.View;

public class ResetSlidersListener implements View.OnClickListener {

	public final EffectController host;

	public ResetSlidersListener(EffectController host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.brightnessSeekbar.setValue(0);
		host.contrastSeekbar.setValue(0);
		host.redSeekbar.setValue(0);
		host.greenSeekbar.setValue(0);
		host.blueSeekbar.setValue(0);
		host.saturationSeekbar.setValue(0);
		host.vignetteSeekbar.setValue(0);
	}

}
