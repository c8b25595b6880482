/*
 * Runnable that starts the activity's camera preview, setting previewStarted first so onResume
 * stops reapplying the current effect.
 */
package camera.ui;

import app.camera.effects.base.session.CameraSession;

public class DelayedStartTask implements Runnable {

    public final CameraListener listener;

    public DelayedStartTask(CameraListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        CameraSession session = listener.activity.cameraSession;
        session.previewStarted = true;
        session.startPreview();
    }
}
