/*
 * One-shot global layout listener: on the first layout pass it calls layoutUi on the controller,
 * unregisters itself so later passes do not repeat the work, and attaches a 100 ms scale animation
 * that grows the container from zero to full size.
 */
package camera.ui;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class UiPlacementAnimator implements ViewTreeObserver.OnGlobalLayoutListener {
    public final UiController controller;
    public final ViewGroup container;

    public UiPlacementAnimator(UiController controller, long animTime, ViewGroup container) {
        this.controller = controller;
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        controller.layoutUi();
        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final float pivotY = PreferenceManager.getDefaultSharedPreferences(controller.activity)
                .getString("preference_ui_placement", "ui_right")
                .equals("ui_right") ? 0.0f : 1.0f;
        // The pivot is the right edge; vertically it is the top when preference_ui_placement is
        // ui_right or unset, and the bottom otherwise.
        final ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(100);
        container.setAnimation(anim);
    }

}
