/*
 * Checks that TimeLayout starts with its check box ticked and the wheel disabled, that clicking
 * the box enables the wheel so a horizontal drag sets the time, and that after stop() a new
 * instance comes up unticked with the same time, so both values outlive the instance.
 */
package com.draralix.CameraApp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeLayoutTest {

    @Test
    public void angleAndLiveTimeSurviveANewInstance() {
        Application app = RuntimeEnvironment.getApplication();
        TimeLayout layout = new TimeLayout(app, Robolectric.buildAttributeSet().build());
        assertTrue(layout.checkBox.isChecked());
        assertFalse(layout.wheelView.isEnabled());

        layout.checkBox.performClick();
        assertTrue(layout.wheelView.isEnabled());
        // The wheel gets a 100x40 box so the touches land inside it; the drag runs from x=0 to
        // x=50 at mid-height y=20, half the width, which the assertion expects to read back as
        // PI/2.
        layout.wheelView.layout(0, 0, 100, 40);
        layout.wheelView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 20, 0));
        layout.wheelView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 20, 0));
        assertEquals(Math.PI / 2, layout.getTime(), 1e-4);
        layout.stop();

        TimeLayout restored = new TimeLayout(app, Robolectric.buildAttributeSet().build());
        assertFalse(restored.checkBox.isChecked());
        assertEquals(Math.PI / 2, restored.getTime(), 1e-4);
    }
}
