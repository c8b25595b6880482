/*
 * Holds a single horizontal LinearLayout inside the scroll view and rebuilds it on each setPages
 * call. Each name gets one vertical page: a square, center-cropped image above a white label.
 * Names and images are paired by index.
 */
package com.draralix.CameraApp.widget.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of pages, each an image with its name under it, that scrolls sideways.
 */
public class SliderLayout extends HorizontalScrollView {
    public final LinearLayout pages;

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        // A HorizontalScrollView can host only one direct child, so all pages go into this row.
        addView(pages);
    }

    /** Replaces the pages; each image is a uri on this device. */
    public void setPages(List<String> names, List<String> images) {
        // Old pages are cleared first, so repeated calls replace the pages instead of adding to
        // them.
        pages.removeAllViews();
        // 160 dp in pixels, so with density 2.0 each image is 320x320.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        // The loop runs over the names, so images needs at least as many entries as names; extra
        // images are ignored.
        for (int i = 0; i < names.size(); i++) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageURI(Uri.parse(images.get(i)));
            page.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(getContext());
            name.setText(names.get(i));
            name.setTextColor(Color.WHITE);
            page.addView(name);
            pages.addView(page);
        }
    }
}
