/*
 * Renders an animated plasma shader with palette coloring and builds the eight-control panel that
 * feeds it. The constructor registers the panel's view ids with the activity's EffectManager.
 * createControls inflates the panel, binds the palette strip and seven sliders to fields through
 * listeners, and inserts the panel into the effect layout. applyUniforms reads those fields and
 * the time view on each call and uploads them as uniforms of the program built by loadShaders.
 * timeLayout is null until createControls runs, so that call has to come before applyUniforms.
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

import app.effects.billing.BillingHelper;
import app.effects.billing.PurchaseManager;
import camera.ui.CameraActivity;
import app.effects.base.EffectBase;
import app.effects.base.EffectGlobals;
import app.effects.items.PaletteItem;

public class PlasmaEffect extends EffectBase {

    public float distortX;
    public float distortY;
    public float frequency;
    public float circleFreq;
    public float sideFreq;
    public float flatness;
    /**
     * Four floats per palette color; replaced as a whole by toFloats when a palette is selected.
     */
    public float[] palette = new float[40];
    /**
     * Zero until a palette is chosen, so no palette colors are sent before the first selection.
     */
    public int paletteSize;
    public float colorMix;

    /**
     * Registers the palette strip and seven slider ids found in the activity; ids not present give
     * null and are skipped.
     */
    public PlasmaEffect(CameraActivity cameraActivity) {
        super(cameraActivity, "Plasma", R.drawable.ic_plasma);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.idPaletteList);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.color_mix_seekbar);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.flat_seekbar);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.param1_seekbar);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.param2_seekbar);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.param3_seekbar);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.param4_seekbar);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.param5_seekbar);
    }


    @Override
    public void loadShaders() {
        program = loadProgram("plasma.frag.glsl", "simple.vert.glsl");
    }

    @Override
    public void applyUniforms(int program) {

        // Time wraps into the range 0 to 6.2831853: a time of 10 becomes about 3.7168.
        float time = (float) (timeLayout.getTime() % 6.2831853);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "iTime"), time);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "x_distor"), distortX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "y_distor"), distortY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "frequency"), frequency);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "circleFreq"), circleFreq);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sideFreq"), sideFreq);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "flatEffect"), flatness);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "maxPaletteColors"), paletteSize);
        // Reads paletteSize vec4 values, that is 4 × paletteSize floats from the start of palette.
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "palette"),
                paletteSize, palette, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "color_mix"), colorMix);

    }

    /**
     * Set in createControls; applyUniforms dereferences it on every call.
     */
    public TimeLayout timeLayout;

    @Override
    public void createControls(EffectController effectController) {
        LayoutInflater inflater = (LayoutInflater)
                activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; layout params are applied only when it is added to the effect
        // layout.
        final View root = inflater.inflate(R.layout.psy_plasma_sliders, null);
        timeLayout = (TimeLayout) root.findViewById(R.id.timeLayout);
        // Registered so the manager's start, stop and release reach the time view.
        activity.uiOverlay.addEffect(timeLayout);
        activity.uiOverlay.setupPalettes(root.findViewById(R.id.idPaletteList),
                effectController.getPalettes(root.getContext()),
                new PaletteItem.PaletteListener() {
                    // With an index of 40, positions 0, 1 and 2 pass position < 3 and stay
                    // enabled; later positions need the palette purchase.
                    @Override
                    public boolean isDisabled(PaletteItem paletteItem, int index) {
                        // items far enough below the given index are free, the rest need the purchase
                        if (paletteItem.position < index - 37) return false;
                        return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
                    }

                    @Override
                    public void onSelected(PaletteItem paletteItem) {
                        // Palette and size are swapped together under renderLock, so code holding
                        // that lock sees a matching pair.
                        synchronized (EffectGlobals.renderLock) {
                            palette = paletteItem.palette.toFloats();
                            paletteSize = paletteItem.palette.colors.length;
                        }
                    }

                    // A long press starts the palette purchase; a successful purchase refreshes
                    // the strip.
                    @Override
                    public void onLongClick(PaletteItem paletteItem) {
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

        // Color mix maps 0 to 100 onto 0.0 to 1.0; the default of 100 gives 1.0. An empty purchase
        // name leaves these sliders unlocked.
        activity.uiOverlay.addSeekbar(root, R.id.color_mix_seekbar, R.string.color_mix, 100, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        colorMix = value / 100.0f;
                    }
                });

        // Flatness runs from 0 to 5; the default of 20 gives 1.0.
        activity.uiOverlay.addSeekbar(root, R.id.flat_seekbar,
                R.string.flat_text, 20, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        flatness = value / 20.0f;
                    }
                });

        // distortX is the value divided by 4, from 0 to 25; the default of 60 gives 15.
        activity.uiOverlay.addSeekbar(root, R.id.param1_seekbar,
                R.string.param1, 60, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        distortX = value / 4.0f;
                    }
                });

        // Offset by 1, so distortY runs from 1 to 26 and never drops below 1; the default of 18
        // gives 5.5.
        activity.uiOverlay.addSeekbar(root, R.id.param2_seekbar,
                R.string.param2, 18, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        distortY = 1.0f +  value / 4.0f;
                    }
                });

        // Frequency runs from 0 to 10; the default of 25 gives 2.5.
        activity.uiOverlay.addSeekbar(root, R.id.param3_seekbar,
                R.string.param3, 25, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        frequency = value / 10.0f;
                    }
                });

        // The small offset keeps circleFreq above zero even at slider 0, which gives 0.00001; the
        // default of 35 gives 0.35001.
        activity.uiOverlay.addSeekbar(root, R.id.param4_seekbar,
                R.string.param4, 35, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        circleFreq = value / 100.0f + 0.00001f;
                    }
                });

        // sideFreq runs from 0 to 1 and, unlike circleFreq, can reach exactly 0; the default of 35
        // gives 0.35.
        activity.uiOverlay.addSeekbar(root, R.id.param5_seekbar,
                R.string.param5, 35, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        sideFreq = value / 100.0f;
                    }
                });

        ViewGroup canvasLayout = (ViewGroup) activity.findViewById(R.id.effect_layout_id);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the panel first among the layout's children, beneath views already there.
        canvasLayout.addView(root, 0, params);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }
}
