/*
 * Renders holi.frag.glsl with a palette, a colour mix, flatness, cloud size and an animated time.
 * createControls inflates its slider layout into the effect layout and connects the palette list
 * and three sliders to the fields, which applyUniforms passes to the shader on each frame. A
 * palette choice swaps the colour array and its count together under the render lock; the sliders
 * write single floats. Palettes past a free range are disabled until the palette purchase is made,
 * and a long press starts that purchase.
 */
package app.effects;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.widget.TimeLayout;
import com.draralix.android.PsychedelicCamera.R;

import app.effects.base.EffectBase;
import app.effects.base.EffectGlobals;
import app.effects.billing.BillingHelper;
import app.effects.billing.PurchaseManager;
import app.effects.items.PaletteItem;
import camera.ui.CameraActivity;

/**
 * Free effect of colour powder clouds drifting over the image; fields are set by the sliders and
 * read on the render thread in applyUniforms.
 */
public class HoliFestEffect extends EffectBase {
    public TimeLayout timeLayout;
    public float colorMix;
    public float flatness;
    public float cloudSize;
    /**
     * Room for ten RGBA colours of four floats each; only the first paletteSize colours reach the
     * shader.
     */
    public float[] palette = new float[40];
    public int paletteSize;

    public HoliFestEffect(CameraActivity activity) {
        super(activity, "Holi fest", R.drawable.ic_holi);
        // Registers each control's view id with the overlay.
        activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
        activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.flat_holi_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.holi_cloud_size);
    }

    @Override
    public void loadShaders() {
        // The fragment shader is compiled after the shared effect source and linked with the
        // simple vertex shader.
        program = loadProgram("holi.frag.glsl", "simple.vert.glsl");
    }

    @Override
    public void restoreState(Bundle state) {
    }

    @Override
    public void applyUniforms(int program) {
        // Wraps the elapsed time into one 2π period before casting to float, so the value stays
        // small and precise however long the effect runs.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "iTime"), (float) (timeLayout.getTime() % 6.2831853));
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "cloudSize"), cloudSize);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "maxPaletteColors"), paletteSize);
        // Sends paletteSize vec4 values, e.g. five colours read the first 20 floats of the array.
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "palette"), paletteSize, palette, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "color_mix"), colorMix);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "flatEffect"), flatness);
    }

    @Override
    public void createControls(EffectController controller) {
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.psy_holi_sliders, null);
        timeLayout = root.findViewById(R.id.timeLayout);
        activity.uiOverlay.addEffect(timeLayout);
        activity.uiOverlay.setupPalettes(root.findViewById(R.id.idPaletteList), controller.getPalettes(root.getContext()), new PaletteItem.PaletteListener() {
            @Override
            public boolean isDisabled(PaletteItem item, int index) {
                // Items positioned below index - 37 are always enabled; e.g. with index 40,
                // positions 0 to 2 are free and the rest need the purchase.
                if (item.position < index - 37) return false;
                return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
            }

            @Override
            public void onSelected(PaletteItem item) {
                // Array and count change together under the lock the renderer holds while drawing,
                // so a frame never pairs a new array with an old count.
                synchronized (EffectGlobals.renderLock) {
                    palette = item.palette.toFloats();
                    paletteSize = item.palette.colors.length;
                }
            }

            @Override
            public void onLongClick(PaletteItem item) {
                BillingHelper.purchase(activity, "purchase.palettes", new BillingHelper.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        ((Horizontal_items) root.findViewById(R.id.idPaletteList)).refresh();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.color_mix_seekbar, R.string.color_mix, 100, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // The slider's 0 to 100 becomes 0.0 to 1.0.
                colorMix = value / 100.0f;
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.flat_holi_seekbar, R.string.flat_text, 20, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Divided by 20, so 20 gives 1.0 and 100 gives 5.0.
                flatness = value / 20.0f;
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.holi_cloud_size, R.string.cloud_size, 40, 1, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Divided by 10, so 40 gives 4.0 and 1 gives 0.1.
                cloudSize = value / 10.0f;
            }
        });
        ViewGroup layout = activity.findViewById(R.id.effect_layout_id);
        // Index 0 places the controls before any views already in the effect layout.
        layout.addView(root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
