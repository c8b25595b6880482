/*
 * Pass-through effect labelled "No filter". It inserts the empty_filter layout as its controls,
 * keeps no state, and loads the empty_filter fragment shader with the shared simple vertex shader.
 */
package app.effects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.effects.base.EffectBase;
import camera.ui.CameraActivity;
import com.draralix.android.PsychedelicCamera.R;

public class NoFilterEffect extends EffectBase {
    public NoFilterEffect(CameraActivity activity) {
        super(activity, "No filter", R.drawable.ic_empty_filter);
    }

    @Override
    public void createControls(final EffectController controller) {
        LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View  root = inflater.inflate(R.layout.empty_filter, null);
        ViewGroup parent = activity.findViewById(R.id.effect_layout_id);
        // Index 0 makes the layout the first child of the effect layout, so siblings added later
        // draw above it.
        parent.addView(root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void restoreState(Bundle state) {

    }

    @Override
    public void loadShaders() {
        program = loadProgram("empty_filter.frag.glsl", "simple.vert.glsl");
    }

    /**
     * Sets no uniforms; the program is used as loaded.
     */
    @Override
    public void applyUniforms(int program) {}
}
