/* Stand-in for the photo-filter library, which is not served here: the called classes, doing their pixel work on a mutable bitmap. */
package com.zomato.photofilters.imageprocessors;

/** One step of a filter: changes the ARGB pixels of an image in place. */
public interface SubFilter {
    void process(int[] pixels, int width, int height);
}
