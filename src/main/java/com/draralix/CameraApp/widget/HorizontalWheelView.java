/*
 * Keeps one angle in radians, which horizontal drags change and setRadiansAngle clamps; it reports
 * the angle to an optional listener and redraws. onTouchEvent turns each move into an angle change
 * of pi per view width. onDraw draws 24 evenly spaced ticks as seen from the wheel's edge, so they
 * crowd near the sides and spread out in the middle.
 */
package com.draralix.CameraApp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel seen from its edge: a horizontal drag across the whole view turns it by half a turn.
 */
public class HorizontalWheelView extends View {

    public interface Listener {
        void onRotationChanged(double radians);
    }

    private static final int TICKS = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double radiansAngle;
    private boolean onlyPositiveValues;
    private boolean endLock;
    private boolean infinite;
    private Listener listener;
    private float lastX;

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    public void setOnlyPositiveValues(boolean onlyPositiveValues) {
        this.onlyPositiveValues = onlyPositiveValues;
    }

    public void setEndLock(boolean endLock) {
        this.endLock = endLock;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public double getRadiansAngle() {
        return radiansAngle;
    }

    /**
     * Negative angles become 0 with only positive values; a wheel that is not infinite and has its
     * end lock stops at one turn either way.
     */
    public void setRadiansAngle(double radians) {
        if (onlyPositiveValues && radians < 0)
            radians = 0;
        if (!infinite && endLock)
            radians = Math.max(-2 * Math.PI, Math.min(2 * Math.PI, radians));
        radiansAngle = radians;
        // The listener hears every set, even when clamping leaves the angle as it was, and it
        // always gets the clamped value.
        if (listener != null)
            listener.onRotationChanged(radiansAngle);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        // Each move adds dx·pi/width, so dragging 540 px across a 1080 px view adds pi/2. The
        // width check avoids dividing by zero before layout.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getWidth() > 0)
            setRadiansAngle(radiansAngle + (event.getX() - lastX) * Math.PI / getWidth());
        // lastX is updated on every event, including the down event, so the first move of a
        // gesture measures from where the finger went down.
        lastX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A disabled wheel draws its ticks faded, and onTouchEvent ignores touches while it is
        // disabled.
        paint.setAlpha(isEnabled() ? 255 : 90);
        double step = 2 * Math.PI / TICKS;
        for (int i = 0; i < TICKS; i++) {
            // radiansAngle % step shifts all ticks by the part of the angle within one tick
            // spacing. The pattern therefore repeats every 1/24 of a turn, and turning by whole
            // steps looks the same.
            double a = i * step + radiansAngle % step;
            // Ticks whose sine is above zero lie on the hidden half of the wheel and are skipped,
            // so only angles from pi to 2pi are drawn.
            if (Math.cos(a - Math.PI / 2) > 0)
                continue;
            // Projects the tick onto the view: a = pi lands at the right edge (x = width), a =
            // 3pi/2 in the middle and a = 2pi at the left edge.
            float x = (float) (getWidth() / 2.0 * (1 - Math.cos(a)));
            canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, paint);
        }
    }
}
