/*
 * Connects taps on the effect palette to the FilterCatalog. Whether an item is locked depends only
 * on its effect name. A tap either applies a new effect or reopens tab 1 for the effect already
 * active, and a long press goes to the effect list's adapter.
 */
package app.effects;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.android.PsychedelicCamera.R;

import app.effects.base.EffectBase;
import app.effects.items.PaletteItem;

public class EffectSelectListener implements PaletteItem.PaletteListener {
    public final FilterCatalog owner;

    public EffectSelectListener(FilterCatalog owner) {
        this.owner = owner;
    }

    @Override
    public boolean isDisabled(PaletteItem item, int idx) {
        // The index is ignored; only the item's name decides whether it is locked.
        return owner.isEffectLocked(item.name);
    }
    @Override
    public void onSelected(PaletteItem item) {
        EffectBase selected = (EffectBase)item.effect;
        final boolean isAnEffect = !selected.name.equals("No filter");
        // This compares references, so tapping the effect that is already active switches the tab
        // host to tab index 1 instead of applying it again.
        if(owner.currentEffect == selected){
            owner.tabHost.setCurrentTab(1);
        } else {
            if(isAnEffect)
                item.selected = true;
            owner.setEffect((EffectBase)item.effect);
            // These six mask and colour buttons are enabled only for a real effect, so choosing
            // "No filter" greys out all six.
            owner.activity.findViewById(R.id.maskIntensity).setEnabled(isAnEffect);
            owner.activity.findViewById(R.id.maskFading).setEnabled(isAnEffect);
            owner.activity.findViewById(R.id.selectColorBtn).setEnabled(isAnEffect);
            owner.activity.findViewById(R.id.addMaskBtn).setEnabled(isAnEffect);
            owner.activity.findViewById(R.id.removeMaskBtn).setEnabled(isAnEffect);
            owner.activity.findViewById(R.id.clearMaskBtn).setEnabled(isAnEffect);
        }
    }

    @Override
    public void onLongClick(PaletteItem item) {
        Horizontal_items effectList = owner.activity.findViewById(R.id.idEffectChoose);
        effectList.adapter.handleLongPress(item);
    }
}
