package com.draralix.CameraApp.widget;

import android.view.View;

/**
 * Live time on locks the wheel; off lets the wheel set the time. The choice is stored at once.
 */
public class CheckBoxClickListener implements View.OnClickListener {
    private final TimeLayout layout;

    public CheckBoxClickListener(TimeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // This runs after a click has toggled the checkbox, so isChecked already holds the new
        // state.
        layout.setWheelEnabled(!layout.checkBox.isChecked());
        layout.saveSettings();
    }
}
