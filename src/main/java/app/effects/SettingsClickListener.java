/*
 * On click, records id_settings_btn under the LastClick analytics key, hides the activity's
 * controls and then shows the settings menu.
 */
package app.effects;

import android.view.View;

import app.analytics.Analytics;

public class SettingsClickListener implements View.OnClickListener {
    public final EffectController owner;

    public SettingsClickListener(EffectController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Analytics.setCustomKey("LastClick", "id_settings_btn");
        owner.activity.setControlsVisible(false);
        owner.activity.settingsMenu.show();
    }
}
