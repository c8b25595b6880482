package com.draralix.CameraApp.widget;

/**
 * Turns the wheel's angle into the time the effects use while live time is off.
 */
public class TimeWheelListener implements HorizontalWheelView.Listener {
    private final TimeLayout layout;

    public TimeWheelListener(TimeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onRotationChanged(double radians) {
        update();
    }

    public void update() {
        // The angle is copied unchanged, so one radian is one time unit. A half-width drag adds
        // about 1.57.
        layout.fallbackTime = (float) layout.wheelView.getRadiansAngle();
    }
}
