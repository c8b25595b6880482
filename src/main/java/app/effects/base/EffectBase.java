package app.effects.base;

import android.opengl.GLES20;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.analytics.Analytics;
import app.effects.EffectController;
import camera.ui.CameraActivity;

/**
 * An effect of the camera screen: its shader program, its controls and the uniforms it sets.
 */
public abstract class EffectBase {
    public CameraActivity activity;
    public String name;
    public int iconRes;
    /**
     * 0 until loadShaders has run, and 0 too when an asset can't be read.
     */
    public int program;

    public EffectBase(CameraActivity activity, String name, int iconRes) {
        this.activity = activity;
        this.name = name;
        this.iconRes = iconRes;
    }

    /** Builds the program; runs on the GL thread. */
    public abstract void loadShaders();

    /** Inflates the effect's controls into the effect layout. */
    public abstract void createControls(EffectController controller);

    public abstract void applyUniforms(int program);

    public abstract void restoreState(Bundle state);

    public void saveState(Bundle state) {
    }

    private String readAsset(String name) throws IOException {
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 at the end of the asset, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile is only logged; the shader id is returned all the same.
        if (shader != 0 && status[0] == 0)
            Analytics.log("shader: " + GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    /**
     * Compiles the two shaders from the assets, the fragment shader after the effects' shared
     * effect.glsl, and links them; 0 when an asset can't be read.
     */
    public int loadProgram(String fragAsset, String vertAsset) {
        try {
            int vertex = compile(GLES20.GL_VERTEX_SHADER, readAsset(vertAsset));
            // effect.glsl comes first, so its declarations precede the effect's code; a #version
            // line, which GLSL ES requires first, could only go in effect.glsl.
            int fragment = compile(GLES20.GL_FRAGMENT_SHADER, readAsset("effect.glsl") + readAsset(fragAsset));
            int linked = GLES20.glCreateProgram();
            GLES20.glAttachShader(linked, vertex);
            GLES20.glAttachShader(linked, fragment);
            GLES20.glLinkProgram(linked);
            // GL errors are reported with the fragment asset's name.
            GlDebug.checkGlError("loadProgram " + fragAsset);
            return linked;
        } catch (IOException e) {
            Analytics.logException(e);
            return 0;
        }
    }
}
