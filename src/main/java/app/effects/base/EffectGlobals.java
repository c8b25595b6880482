package app.effects.base;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.effects.SharedState;
import camera.ui.CameraActivity;
import camera.ui.CameraListener;
import camera.ui.DelayedStartTask;

/**
 * The GL renderer of the camera screen: draws the camera or video frame (an external texture), or
 * the image in image mode, through the current effect's program, and reads a frame back for a
 * photo.
 */
public class EffectGlobals implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /** Receives the renderer's callbacks for the screen. */
    public interface Listener {
    }

    /** Held while the effect, its uniforms or the textures change. */
    public static final Object renderLock = new Object();

    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    public final CameraActivity activity;
    public final Listener listener;
    public SurfaceTexture surfaceTexture;
    public int cameraTexture;
    public int imageTexture;
    public int surfaceWidth;
    public int surfaceHeight;
    public volatile boolean bitmapChanged = true;
    public volatile boolean showWatermark = true;
    public volatile boolean captureRequested;
    public long pausedDuration;
    public long pauseStartTime;
    public boolean resumed;
    public boolean paused;
    private final float[] texMatrix = new float[16];
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);

    public EffectGlobals(CameraActivity activity) {
        this.activity = activity;
        this.listener = new CameraListener(activity);
        Matrix.setIdentityM(texMatrix, 0);
    }

    public void markPaused() {
        paused = true;
    }

    private static int newTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /** Uploads the bitmap into the texture, recycling the bitmap afterwards when asked. */
    public void loadTexture(int texture, Bitmap bitmap, boolean recycle) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle)
            bitmap.recycle();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (renderLock) {
            cameraTexture = newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            imageTexture = newTexture(GLES20.GL_TEXTURE_2D);
            MaskHelper mask = activity.controller == null ? null : activity.controller.maskEffect;
            if (mask != null) {
                mask.maskTexture = newTexture(GLES20.GL_TEXTURE_2D);
                mask.maskChanged = true;
            }
            surfaceTexture = new SurfaceTexture(cameraTexture);
            surfaceTexture.setOnFrameAvailableListener(this);
            for (EffectBase effect : activity.controller.palettes)
                effect.loadShaders();
            bitmapChanged = true;
        }
        activity.runOnUiThread(new DelayedStartTask((CameraListener) listener));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        if (activity.cameraHelper.surfaceView != null)
            activity.cameraHelper.surfaceView.requestRender();
    }

    /** The image shown in image mode: the filtered result, else the preview. */
    private static Bitmap image() {
        Bitmap result = SharedState.resultBitmap;
        return result != null && !result.isRecycled() ? result : SharedState.previewBitmap;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (renderLock) {
            if (activity.mode != 0 && surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
            }
            Bitmap image = image();
            if (activity.mode == 0 && bitmapChanged && image != null && !image.isRecycled()) {
                bitmapChanged = false;
                loadTexture(imageTexture, image, false);
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            EffectBase effect = activity.controller.currentEffect;
            if (effect != null) {
                int program = effect.program;
                GLES20.glUseProgram(program);
                int position = GLES20.glGetAttribLocation(program, "aPosition");
                int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
                quad.position(0);
                GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
                GLES20.glEnableVertexAttribArray(position);
                quad.position(2);
                GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
                GLES20.glEnableVertexAttribArray(texCoord);
                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sImage"), 1);
                GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "useImage"), activity.mode == 0 ? 1 : 0);
                MaskHelper mask = activity.controller.maskEffect;
                if (mask != null) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mask.maskTexture);
                    GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "maskTexture"), 2);
                }
                activity.controller.setUniforms(program);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlDebug.checkGlError("onDrawFrame");
            }
            if (captureRequested) {
                captureRequested = false;
                final Bitmap frame = readFrame();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.savePicture(frame);
                    }
                });
            }
        }
    }

    /** The drawn frame, turned upright. */
    public Bitmap readFrame() {
        int width = Math.max(surfaceWidth, 1);
        int height = Math.max(surfaceHeight, 1);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap flipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        flipped.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.setScale(1, -1);
        return Bitmap.createBitmap(flipped, 0, 0, width, height, flip, false);
    }
}
