package app.effects.base;

import android.opengl.GLES20;

import app.analytics.Analytics;

/**
 * Logs the GL error left by the last calls.
 */
public class GlDebug {
    public static void checkGlError(String where) {
        // glGetError returns and clears one error flag, so each call reports at most one pending
        // error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
            Analytics.log(where + ": glError " + error);
    }
}
