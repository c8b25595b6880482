/*
 * Reads the placement setting to move the shutter buttons to one side, and hides the sliders
 * container.
 */
package camera.ui;

import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.draralix.android.PsychedelicCamera.R;

/**
 * Places the camera screen's controls on the side the settings choose and closes its popup.
 */
public class UiController {
    public final CameraActivity activity;

    public UiController(CameraActivity activity) {
        this.activity = activity;
    }

    public void layoutUi() {
        boolean right = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("preference_ui_placement", "ui_right").equals("ui_right");
        View shutter = activity.findViewById(R.id.shutter_buttons);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shutter.getLayoutParams();
        // END and START follow the layout direction, so right-to-left locales mirror the
        // placement. The cast requires the shutter's parent to be a FrameLayout.
        params.gravity = (right ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
        shutter.setLayoutParams(params);
        shutter.requestLayout();
    }

    public void closePopup() {
        // GONE, not INVISIBLE, so the container also frees its space.
        activity.findViewById(R.id.sliders_container).setVisibility(View.GONE);
    }
}
