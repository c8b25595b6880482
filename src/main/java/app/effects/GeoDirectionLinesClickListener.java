/*
 * Click handler that records "id_geo_direction_lines" as the last click in analytics, then asks
 * the owner's activity to refresh its UI.
 */
package app.effects;

import android.view.View;

import app.analytics.Analytics;

public class GeoDirectionLinesClickListener implements View.OnClickListener{
    public final EffectController owner;

    public GeoDirectionLinesClickListener(EffectController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Analytics.setCustomKey("LastClick", "id_geo_direction_lines");
        owner.activity.refreshUi();
    }
}
