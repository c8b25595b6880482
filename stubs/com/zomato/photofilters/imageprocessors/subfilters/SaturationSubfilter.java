/* Stand-in for the photo-filter library, which is not served here: the called classes, doing their pixel work on a mutable bitmap. */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Moves every channel away from the pixel's grey by the level: 0 is grey, 1 unchanged. */
public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = Filter.argb(p, grey + (r - grey) * level, grey + (g - grey) * level, grey + (b - grey) * level);
        }
    }
}
