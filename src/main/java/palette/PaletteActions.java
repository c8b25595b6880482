package palette;

import android.view.View;

/**
 * What the palette editor's screen does with the list of palettes.
 */
public interface PaletteActions {
    /**
     * Takes the View argument used by Android click handlers.
     */
    void addGradient(View v);
}
