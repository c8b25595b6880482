/*
 * Creates the GL renderer for a camera activity, registers it as that activity's video recorder,
 * and later wires a GLSurfaceView to it; touches on the view go to the activity's effect
 * controller once one exists.
 */
package app.camera.effects.base;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import app.effects.base.EffectGlobals;
import camera.ui.CameraActivity;

/**
 * Joins the screen's GL view to its renderer and its touches to the effect controller.
 */
public class CameraHelper {
    public final CameraActivity activity;
    public final EffectGlobals renderer;
    public GLSurfaceView surfaceView;

    public CameraHelper(CameraActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        renderer = new EffectGlobals(activity);
        activity.videoRecorder = renderer;
    }

    public void attach(GLSurfaceView view) {
        surfaceView = view;
        // A GLES 2 context must be requested before setRenderer, which starts the view's GL
        // thread.
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a controller the touch is not consumed, so the view handles it as usual.
                return activity.controller != null && activity.controller.handleTouch(event);
            }
        });
    }
}
