/*
 * Serializable set of named palettes whose colours are packed ARGB ints. toFloats unpacks a
 * palette into RGBA floats, save passes the store to EffectController, and clone makes a deep
 * copy.
 */
package app.effects;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

public class PaletteStore implements Serializable {
    /**
     * A non-static inner class, so each entry is tied to the store that built it; that is why
     * clone creates entries through copy.new.
     */
    public class PaletteEntry implements Serializable {
        public String name;

        public int [] colors = new int[] { 0XFFFD00FF, 0XFFFDFF00, 0XFF00FF38, 0XFF00F9FF, 0XFF3C00FF };

        /**
         * Where each colour stands along the gradient, 0..1; null spreads the colours evenly.
         */
        public float[] positions;

        public PaletteEntry(String name, int [] colors) {
            this.name = name;
            this.colors = colors;
        }

        public PaletteEntry(String name) {
            this.name = name;
        }

        public float[] toFloats() {
            // Four floats per colour in r, g, b, a order; e.g. 0x80FF0000 gives 1, 0, 0 and about
            // 0.5. The & 255 masks undo sign extension of the top byte, and positions is not used
            // here.
            float [] floats = new float[colors.length*4];
            int intCol;
            int o = 0;
            for (int i = 0; i < colors.length; i++) {
                intCol = colors[i];
                floats[o++] = ((intCol >> 16) & 255) / 255f; // r
                floats[o++] = ((intCol >> 8) & 255) / 255f;  // g
                floats[o++] = (intCol & 255) / 255f;         // b
                floats[o++] = ((intCol >> 24) & 255) / 255f; // a
            }
            return floats;
        }
    }

    public static PaletteStore instance;

    public ArrayList<PaletteEntry> palettes = new ArrayList<>();

    /** Writes the palettes to palettes.json, where the effects read them. */
    public boolean save(Context context) {
        return EffectController.savePalettes(context, this);
    }

    /** A copy whose entries can change without changing these. */
    @Override
    public PaletteStore clone() {
        // Always a plain PaletteStore, so a subclass's constructor presets are not added again;
        // colour and position arrays are cloned, names shared.
        PaletteStore copy = new PaletteStore();
        for (PaletteEntry entry : palettes) {
            PaletteEntry entryCopy = copy.new PaletteEntry(entry.name, entry.colors.clone());
            entryCopy.positions = entry.positions == null ? null : entry.positions.clone();
            copy.palettes.add(entryCopy);
        }
        return copy;
    }
}
