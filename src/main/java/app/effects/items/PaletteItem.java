/*
 * Describes one list cell. Each constructor fills a different part: a palette, an effect with its
 * icon, or a bare description with an icon.
 */
package app.effects.items;

import app.effects.PaletteStore;
import app.effects.base.EffectBase;

/**
 * One cell of a horizontal list: a palette, an effect or a plain icon with its description.
 */
public class PaletteItem {

    public interface PaletteListener {
        boolean isDisabled(PaletteItem item, int count);

        void onSelected(PaletteItem item);

        void onLongClick(PaletteItem item);
    }

    public String name;
    /**
     * Typed as Object, but the only constructor that sets it stores an EffectBase.
     */
    public Object effect;
    public PaletteStore.PaletteEntry palette;
    public int position;
    public boolean selected;
    public String value;
    public String description;
    public int imageResId;

    public PaletteItem(PaletteStore.PaletteEntry palette) {
        this.palette = palette;
        // The palette's name serves as label, stored value and description at once.
        name = value = description = palette.name;
    }

    public PaletteItem(EffectBase effect) {
        this.effect = effect;
        name = value = description = effect.name;
        imageResId = effect.iconRes;
    }

    /**
     * Leaves name and value null, so selectValue never matches this item, selectByName matches it
     * only through a null name, and its label shows empty.
     */
    public PaletteItem(String description, int imageResId) {
        this.description = description;
        this.imageResId = imageResId;
    }
}
