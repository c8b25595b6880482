/*
 * Swipe-to-refresh container whose pull gesture depends on a separately assigned view instead of
 * its own child: the pull starts only when that view cannot scroll further up.
 */
package com.draralix.gradienteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public View scrollingView;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollingView != null) {

            return scrollingView.canScrollVertically(-1);
        }
        // With no assigned view it reports no upward scroll, so the refresh gesture is always
        // allowed.
        return false;
    }

    public void setScrollingView(View v) {
        scrollingView = v;
    }



}
