/* Stand-in for the photo-filter library, which is not served here: the called classes, doing their pixel work on a mutable bitmap. */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Adds depth times each channel's factor to that channel. */
public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Filter.argb(p, (p >> 16 & 255) + depth * red, (p >> 8 & 255) + depth * green, (p & 255) + depth * blue);
        }
    }
}
