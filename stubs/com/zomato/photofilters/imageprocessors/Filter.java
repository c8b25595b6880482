/* Stand-in for the photo-filter library, which is not served here: the called classes, doing their pixel work on a mutable bitmap. */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** A chain of sub-filters run in the order they were added. */
public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Runs the chain over the mutable bitmap and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters)
            subFilter.process(pixels, width, height);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Clamps a channel value to 0..255. */
    public static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    /** A pixel with its alpha and the three channels given. */
    public static int argb(int pixel, float r, float g, float b) {
        return (pixel & 0xFF000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }
}
