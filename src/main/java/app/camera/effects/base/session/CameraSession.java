package app.camera.effects.base.session;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import app.analytics.Analytics;
import app.camera.effects.base.CameraState;
import app.effects.camera.device.CameraDevice;

/**
 * The open camera of the camera screen and the state of its preview, photo and video.
 */
public class CameraSession {
    public final CameraState activity;
    public CameraDevice cameraInfo;
    public int cameraId;
    public boolean previewStarted;
    public boolean takingPhoto;
    public boolean videoPaused;
    public boolean videoRecording;

    public CameraSession(CameraState activity) {
        this.activity = activity;
    }

    public boolean isVideoRecording() {
        return videoRecording;
    }

    /** The rotation of the camera image against the screen, 0 without a camera. */
    public int getRotation() {
        return cameraInfo == null ? 0 : cameraInfo.rotation;
    }

    public void open() {
        // A no-op while a camera is open, so release() must come first when changing cameraId.
        if (cameraInfo != null)
            return;
        try {
            // Camera.open throws when the camera is busy or missing; cameraInfo then stays null,
            // which every caller here checks.
            cameraInfo = new CameraDevice(Camera.open(cameraId), cameraId);
        } catch (RuntimeException e) {
            Analytics.logException(e);
        }
    }

    /** Streams the video of video mode, else the camera, into the renderer's texture. */
    public void startPreview() {
        SurfaceTexture texture = activity.cameraHelper.renderer.surfaceTexture;
        // With a media player, the video takes the renderer's texture instead of the camera,
        // looping.
        if (activity.mediaPlayer != null && texture != null) {
            activity.mediaPlayer.setSurface(new Surface(texture));
            activity.mediaPlayer.setLooping(true);
            activity.mediaPlayer.start();
            return;
        }
        // The texture exists only once the GL surface is created, so nothing starts before that.
        if (cameraInfo == null || texture == null)
            return;
        try {
            cameraInfo.camera.setPreviewTexture(activity.cameraHelper.renderer.surfaceTexture);
            cameraInfo.camera.startPreview();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public void release() {
        if (cameraInfo != null) {
            // The preview is stopped before the camera is released.
            cameraInfo.camera.stopPreview();
            cameraInfo.camera.release();
            cameraInfo = null;
        }
        // Cleared even when no camera was open.
        previewStarted = false;
    }
}
