/*
 * Holds the activity so tasks like DelayedStartTask can reach its camera session.
 */
package camera.ui;

import app.effects.base.EffectGlobals;

public class CameraListener implements EffectGlobals.Listener {

    public final CameraActivity activity;

    public CameraListener(CameraActivity activity) {
        this.activity = activity;
    }

}
