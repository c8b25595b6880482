package com.draralix.CameraApp.EffectModel;

/**
 * A touch on the preview in image coordinates, with the position where its gesture went down.
 */
public class ScreenTouchEvent {
    /**
     * downX and downY keep where the gesture began, while x and y follow the touch.
     */
    public float x;
    public float y;
    public float imageWidth;
    public float imageHeight;
    public float downX;
    public float downY;
}
