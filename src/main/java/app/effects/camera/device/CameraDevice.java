package app.effects.camera.device;

import android.hardware.Camera;

/**
 * An open camera with its facing and the rotation of its image against the screen.
 */
public class CameraDevice {
    public final Camera camera;
    public final int rotation;
    private final boolean frontFacing;

    public CameraDevice(Camera camera, int id) {
        this.camera = camera;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // An out-of-range id leaves info unfilled, which reads as back-facing with rotation 0.
        if (id < Camera.getNumberOfCameras())
            Camera.getCameraInfo(id, info);
        frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Degrees: 0, 90, 180 or 270.
        rotation = info.orientation;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }
}
