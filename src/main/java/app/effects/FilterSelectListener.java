/*
 * Palette listener that sets the chosen item's name as the camera filter; in mode 2 this happens
 * only when allowOverride is set. No item is ever disabled, and long clicks do nothing.
 */
package app.effects;

import app.effects.camera.session.CameraSession;
import app.effects.items.PaletteItem;

public class FilterSelectListener implements PaletteItem.PaletteListener {
    public final EffectController owner;

    public FilterSelectListener(EffectController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isDisabled(PaletteItem item, int total) {
        return false;
    }

    @Override
    public void onSelected(PaletteItem item) {
        CameraSession camera = owner.activity.camera;
        if (camera.mode != 2 || camera.allowOverride) {
            camera.setFilter(item.name, true);
        }
    }

    @Override
    public void onLongClick(PaletteItem item) {
    }
}
