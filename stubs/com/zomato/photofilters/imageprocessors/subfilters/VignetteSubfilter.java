/* Stand-in for the photo-filter library, which is not served here: the called classes, doing their pixel work on a mutable bitmap. */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Darkens the image towards its corners; alpha 255 makes the corners black. */
public class VignetteSubfilter implements SubFilter {
    private final int alpha;

    public VignetteSubfilter(Context context, int alpha) {
        // The context is ignored here; the real filter loads its vignette image from it.
        this.alpha = alpha;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        float cx = width / 2f, cy = height / 2f;
        float max = cx * cx + cy * cy;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int p = pixels[i];
                float dark = 1 - alpha / 255f * ((x + 0.5f - cx) * (x + 0.5f - cx) + (y + 0.5f - cy) * (y + 0.5f - cy)) / max;
                pixels[i] = Filter.argb(p, (p >> 16 & 255) * dark, (p >> 8 & 255) * dark, (p & 255) * dark);
            }
        }
    }
}
