/*
 * Palette listener that applies the chosen item's name as the camera effect unless the camera's
 * mode is 2. No item is ever reported disabled, and long clicks are ignored.
 */
package app.effects;

import app.effects.camera.session.CameraSession;
import app.effects.items.PaletteItem;

public class EffectSelectListener2 implements PaletteItem.PaletteListener {
    public final EffectController owner;

    public EffectSelectListener2(EffectController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isDisabled(PaletteItem item, int total) {
        return false;
    }

    @Override
    public void onSelected(PaletteItem item) {
        CameraSession camera = owner.activity.camera;
        if (camera.mode != 2) {
            camera.setEffect(item.name, false, true, true);
        }
    }

    @Override
    public void onLongClick(PaletteItem item) {

    }
}
