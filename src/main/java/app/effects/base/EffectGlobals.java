/*
 * Renders the camera screen with OpenGL ES 2: the camera or video player streams into an external
 * texture through a SurfaceTexture whose new frames request a render, and in mode 0 a bitmap is
 * uploaded into a 2D texture instead. Each frame is drawn as one full-screen quad through the
 * current effect's program, with the controller supplying its uniforms. Requests from the UI
 * thread travel in fields read on the render thread: captureRequested reads the frame back for
 * savePicture, a pending mask touch samples one pixel, and a non-null recorder gets the frame
 * drawn a second time into its surface. renderLock guards these exchanges.
 */
package app.effects.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.file.Files;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.analytics.Analytics;
import app.effects.AppState;
import app.effects.SharedState;
import camera.ui.CameraActivity;
import camera.ui.CameraListener;
import camera.ui.DelayedStartTask;

/**
 * The GL renderer of the camera screen: draws the camera or video frame (an external texture), or
 * the image in image mode, through the current effect's program, reads a frame back for a
 * photo and records the frames into a video.
 */
public class EffectGlobals implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /** Receives the renderer's callbacks for the screen. */
    public interface Listener {
    }

    /** Held while the effect, its uniforms or the textures change. */
    public static final Object renderLock = new Object();

    /**
     * Four vertices of a triangle strip, each x, y, u, v; v runs opposite to y, so (-1,-1) maps to
     * (0,1).
     */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    public final CameraActivity activity;
    public final Listener listener;
    public SurfaceTexture surfaceTexture;
    public int cameraTexture;
    public int imageTexture;
    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * Starts true so the first frame in image mode uploads the image.
     */
    public volatile boolean bitmapChanged = true;
    public volatile boolean showWatermark = true;
    /**
     * Set on the UI thread and cleared on the render thread; volatile makes the change visible
     * across them.
     */
    public volatile boolean captureRequested;
    public long pausedDuration;
    public long pauseStartTime;
    /**
     * Consumed by the next frame, which clears both it and paused so recording goes on.
     */
    public boolean resumed;
    public boolean paused;
    public MediaRecorder recorder;
    public File videoFile;
    /**
     * Created by recordFrame for the current recorder and cleared by stopRecording.
     */
    private EGLSurface encoderSurface;
    /**
     * Identity until the first camera frame supplies the SurfaceTexture's transform.
     */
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
        // External textures accept only clamp-to-edge wrapping, so this one setup serves both
        // targets.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /** Uploads the bitmap into the texture, recycling the bitmap afterwards when asked. */
    public void loadTexture(int texture, Bitmap bitmap, boolean recycle) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The texture takes the bitmap's size and format; after recycle the caller must not use
        // the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle)
            bitmap.recycle();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (renderLock) {
            // A new surface means a new GL context, so every texture and program is made again
            // here.
            cameraTexture = newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            imageTexture = newTexture(GLES20.GL_TEXTURE_2D);
            MaskHelper mask = activity.controller == null ? null : activity.controller.maskEffect;
            if (mask != null) {
                mask.maskTexture = newTexture(GLES20.GL_TEXTURE_2D);
                // Flags the mask to be uploaded again into its new texture.
                mask.maskChanged = true;
            }
            surfaceTexture = new SurfaceTexture(cameraTexture);
            surfaceTexture.setOnFrameAvailableListener(this);
            // Each effect compiles its program on this thread, where the context is current.
            for (EffectBase effect : activity.controller.effects)
                effect.loadShaders();
            bitmapChanged = true;
        }
        // Posted only after the textures and programs exist.
        activity.runOnUiThread(new DelayedStartTask((CameraListener) listener));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Readback and the video size follow the surface size stored here.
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
            // In image mode the camera texture isn't updated; otherwise the newest frame is
            // latched along with its transform.
            if (activity.mode != 0 && surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
            }
            Bitmap image = image();
            // Uploads only when bitmapChanged is set, so the texture stays as it is between
            // changes.
            if (activity.mode == 0 && bitmapChanged && image != null && !image.isRecycled()) {
                bitmapChanged = false;
                loadTexture(imageTexture, image, false);
            }
            drawScene();
            MaskHelper mask = activity.controller.maskEffect;
            if (mask != null && mask.touchPending) {
                mask.touchPending = false;
                ByteBuffer pixel = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
                // Scales the touch from image to surface pixels and flips y, since GL rows start
                // at the bottom: a touch at (540, 480) on a 1080x1920 image with a 720x1280
                // surface reads pixel (360, 960).
                GLES20.glReadPixels((int) (mask.lastTouch.x / mask.lastTouch.imageWidth * surfaceWidth),
                        (int) (surfaceHeight - mask.lastTouch.y / mask.lastTouch.imageHeight * surfaceHeight),
                        1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixel);
                // Bytes arrive as R, G, B, A; & 255 makes each unsigned before the ARGB colour is
                // built.
                mask.applyMaskColor(Color.argb(pixel.get(3) & 255, pixel.get(0) & 255, pixel.get(1) & 255, pixel.get(2) & 255));
            }
            if (captureRequested) {
                captureRequested = false;
                activity.cameraSession.takingPhoto = true;
                // Read before the buffers are swapped, so it holds the frame just drawn;
                // savePicture gets that bitmap later on the UI thread.
                final Bitmap frame = readFrame();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.savePicture(frame);
                    }
                });
            }
            if (resumed) {
                resumed = false;
                paused = false;
            }
            // Each frame drawn while a recorder exists and recording isn't paused is also written
            // to the video.
            if (recorder != null && !paused)
                recordFrame();
        }
    }

    /** Draws the frame through the current effect's program into the current surface. */
    private void drawScene() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        EffectBase effect = activity.controller.currentEffect;
        // Without a current effect the frame is only cleared.
        if (effect == null)
            return;
        int program = effect.program;
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // The 16-byte stride is one vertex of four floats; position 0 starts at x and position 2
        // at u.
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
        // Tells the shader which of the two bound textures to show.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "useImage"), activity.mode == 0 ? 1 : 0);
        MaskHelper mask = activity.controller.maskEffect;
        if (mask != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mask.maskTexture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "maskTexture"), 2);
        }
        // The controller sets the effect's own uniforms after the shared ones, right before
        // drawing.
        activity.controller.setUniforms(program);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlDebug.checkGlError("drawScene");
    }

    /**
     * Starts recording the rendered frames at the surface's size into a cache file, which
     * stopRecording hands to the movies collection.
     */
    public void startRecording() throws IOException {
        videoFile = new File(activity.getCacheDir(), "recording.mp4");
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Rounds each side down to an even number of at least 2, e.g. 1081x1921 records as
        // 1080x1920 and an unsized surface as 2x2.
        mediaRecorder.setVideoSize(Math.max(surfaceWidth, 2) / 2 * 2, Math.max(surfaceHeight, 2) / 2 * 2);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoEncodingBitRate(6000000);
        mediaRecorder.setOutputFile(videoFile.getPath());
        mediaRecorder.prepare();
        mediaRecorder.start();
        pausedDuration = 0;
        paused = false;
        // The recorder is published under the lock only after it started, so the render thread
        // never records into an unstarted one.
        synchronized (renderLock) {
            recorder = mediaRecorder;
        }
    }

    /** Stops the recording and saves it as an MP4 in the movies collection; returns its uri. */
    public Uri stopRecording() {
        MediaRecorder mediaRecorder;
        // Taking the recorder away under the lock ends the recordFrame calls before stop; clearing
        // encoderSurface makes the next recording build a surface for its own recorder.
        synchronized (renderLock) {
            mediaRecorder = recorder;
            recorder = null;
            encoderSurface = null;
        }
        Uri uri = null;
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, "VID_" + System.currentTimeMillis() + ".mp4");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/" + AppState.label);
            ContentResolver resolver = activity.getContentResolver();
            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                Files.copy(videoFile.toPath(), out);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // The cache file is deleted whether or not the copy succeeded; uri is null when the
        // failure came before the insert.
        videoFile.delete();
        return uri;
    }

    /** Draws the frame once more into the recorder's surface, stamped with the recording time. */
    private void recordFrame() {
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface screen = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        if (encoderSurface == null) {
            int[] id = new int[1];
            // The encoder surface uses the same config as the current context, found by its id, so
            // the context can be made current on it.
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, id, 0);
            android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, id[0], EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
            encoderSurface = EGL14.eglCreateWindowSurface(display, configs[0], recorder.getSurface(), new int[]{EGL14.EGL_NONE}, 0);
        }
        // Draws with the same context into the encoder surface, then the screen surface is made
        // current again.
        EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
        drawScene();
        // Frame time in nanoseconds, shifted back by pausedDuration converted from milliseconds.
        EGLExt.eglPresentationTimeANDROID(display, encoderSurface, System.nanoTime() - pausedDuration * 1000000L);
        EGL14.eglSwapBuffers(display, encoderSurface);
        EGL14.eglMakeCurrent(display, screen, screen, context);
    }

    /** The drawn frame, turned upright. */
    public Bitmap readFrame() {
        // At least 1x1, so a read before onSurfaceChanged still gives a valid bitmap.
        int width = Math.max(surfaceWidth, 1);
        int height = Math.max(surfaceHeight, 1);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        // Reads the surface currently drawn, rows from the bottom up.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap flipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        flipped.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.setScale(1, -1);
        // Scaling y by -1 flips the rows, so the top of the image comes first.
        return Bitmap.createBitmap(flipped, 0, 0, width, height, flip, false);
    }
}
