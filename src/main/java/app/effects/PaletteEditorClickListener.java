/*
 * On click, records OpenPaletteEditor under the LastClick analytics key, then asks the MainMenu to
 * open screen number 4.
 */
package app.effects;

import android.view.View;

import com.draralix.CameraApp.MainMenu;

import app.analytics.Analytics;

public class PaletteEditorClickListener implements View.OnClickListener {
    public final MainMenu menu;

    public PaletteEditorClickListener(FilterCatalog owner, MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Analytics.setCustomKey("LastClick", "OpenPaletteEditor");
        menu.openScreen(4);
    }
}
