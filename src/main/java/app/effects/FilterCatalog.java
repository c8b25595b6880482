/*
 * Keeps every effect outside a fixed free set locked unless the all.effects purchase is owned.
 */
package app.effects;

import camera.ui.CameraActivity;
import app.effects.billing.PurchaseManager;

public class FilterCatalog extends EffectController {
    public FilterCatalog(CameraActivity activity) {
        super(activity);

    }

    @Override
    public boolean isEffectLocked(String name) {
        // Names match case-insensitively, so "plasma" or "no filter" stay unlocked, while any name
        // outside these seven stays locked until all.effects is purchased.
        return !(name.equalsIgnoreCase("Plasma") || name.equalsIgnoreCase("Rectangles") || name.equalsIgnoreCase("Things") || name.equalsIgnoreCase("Holi fest")
                || name.equalsIgnoreCase("Strips") || name.equalsIgnoreCase("No filter") || name.equalsIgnoreCase("Paranoia")) && !PurchaseManager.getInstance().isPurchased("all.effects");
    }
}
