/*
 * Yoga shader effect: createControls inflates its slider layout and maps four sliders and a
 * palette list onto fields, and applyUniforms uploads them to the program that loadShaders builds.
 * A palette choice replaces the colour array and its count together under the render lock, and
 * items can be disabled unless the palettes purchase is recorded. Time sent to the shader wraps
 * every 120 units. timeLayout is set only in createControls, so that must run before
 * applyUniforms.
 */
package app.effects;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.effects.billing.BillingHelper;
import app.effects.billing.PurchaseManager;
import app.effects.base.EffectBase;
import app.effects.base.EffectGlobals;
import app.effects.items.PaletteItem;
import camera.ui.CameraActivity;
import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.widget.TimeLayout;
import com.draralix.android.PsychedelicCamera.R;

public class YogaEffect extends EffectBase {
    /**
     * Written by the slider listeners in createControls and read by applyUniforms.
     */
    public float flatEffect, details, swifting;
    public TimeLayout timeLayout;
    public float colorMix;
    public int paletteSize;
    /**
     * Room for ten RGBA colours at first; onSelected replaces it with an array sized to the chosen
     * palette, and paletteSize stays 0 until then.
     */
    public float []palette = new float[40];
    public YogaEffect(CameraActivity activity) {
        super(activity, "Yoga", R.drawable.ic_yoga);

        // Gives uiOverlay each control id from this effect's layout, the ids createControls wires
        // up.
        activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
        activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.flat_yoga_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.yogaDetails);
        activity.uiOverlay.registerEffectById(activity, R.id.yogaSwifting);
    }

    @Override
    public
    void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void createControls(final EffectController controller) {
        LayoutInflater myInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the closing addView supplies MATCH_PARENT params and inserts
        // the view at index 0 of effect_layout_id.
        final View myView = myInflater.inflate(R.layout.psy_yoga_sliders, null);

        timeLayout = myView.findViewById(R.id.timeLayout);
        activity.uiOverlay.addEffect(timeLayout);

        activity.uiOverlay.setupPalettes(myView.findViewById(R.id.idPaletteList),
                controller.getPalettes(myView.getContext()),
                new PaletteItem.PaletteListener() {
                    @Override
                    public boolean isDisabled(PaletteItem item, int position) {
                        // With position 45, items 0 to 7 fall below 45 - 37 = 8 and are never
                        // disabled; later items depend on the purchase check.
                        if(item.position < position - 37)
                            return false;

                        return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
                    }

                    @Override
                    public void onSelected(PaletteItem item) {
                        // The array and its count are set together under renderLock, so a holder
                        // of that lock never sees them from different palettes.
                        synchronized (EffectGlobals.renderLock) {
                            palette = item.palette.toFloats();
                            paletteSize = item.palette.colors.length;
                        }
                    }

                    @Override
                    public void onLongClick(final PaletteItem item) {
                        // A long press on any palette starts the purchase; success refreshes this
                        // layout's palette list, and cancel does nothing.
                        BillingHelper.purchase(activity,
                                "purchase.palettes",
                                new BillingHelper.PurchaseCallback() {
                                    @Override
                                    public void onPurchased() {
                                        Horizontal_items pl = (Horizontal_items)
                                                myView.findViewById(R.id.idPaletteList);
                                        pl.refresh();
                                    }

                                    @Override
                                    public void onCancelled() {

                                    }
                                });
                    }
        });

        activity.uiOverlay.addSeekbar(myView, R.id.color_mix_seekbar,
                R.string.color_mix, 100, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // Divided by 100: a value of 30 gives colorMix 0.3.
                        colorMix = value/100;
                    }
                });
        activity.uiOverlay.addSeekbar(myView, R.id.flat_yoga_seekbar,
                R.string.flat_text, 20, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // Divided by 20: a value of 60 gives flatEffect 3.
                        flatEffect = value/20;
                    }
                });
        activity.uiOverlay.addSeekbar(myView, R.id.yogaDetails,
                R.string.effect_details, 30, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // The +5 offset keeps details above 0 for non-negative values: 0 gives
                        // 0.25, 30 gives 1.75, 100 gives 5.25.
                        details = (value+5)/20;
                    }
                });
        activity.uiOverlay.addSeekbar(myView, R.id.yogaSwifting, R.string.swifting, 50, 0,
                100, "", new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // (value + 10) / 5: 0 gives 2, 50 gives 12, 100 gives 22.
                        swifting = (value+10)/5;
                    }
                });

        ((ViewGroup)activity.findViewById(R.id.effect_layout_id))
                .addView(myView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void applyUniforms(int shader) {
        int iTime = GLES20.glGetUniformLocation(shader, "iTime");
        // The time is wrapped modulo 120 before the cast, so 130 becomes 10.
        GLES20.glUniform1f(iTime, (float) (timeLayout.getTime() % 120));

        // Uniforms are looked up by name on each call; a name the shader lacks gives location -1,
        // and GL ignores uploads there.
        int details_h = GLES20.glGetUniformLocation(shader, "details");
        GLES20.glUniform1f(details_h, details);

        int handleSwifting = GLES20.glGetUniformLocation(shader, "swifting");
        GLES20.glUniform1f(handleSwifting, swifting);

        int maxPaletteColors = GLES20.glGetUniformLocation(shader, "maxPaletteColors");
        GLES20.glUniform1f(maxPaletteColors, paletteSize);

        int palette_h = GLES20.glGetUniformLocation(shader, "palette");
        // Uploads paletteSize vec4 values from offset 0; the count is zero before any palette is
        // selected.
        GLES20.glUniform4fv(palette_h, paletteSize, palette, 0);

        int color_mix_h = GLES20.glGetUniformLocation(shader, "color_mix");
        GLES20.glUniform1f(color_mix_h, colorMix);

        int flat_effect_h = GLES20.glGetUniformLocation(shader, "flatEffect");
        GLES20.glUniform1f(flat_effect_h, flatEffect);
    }

    @Override
    public void loadShaders() {
        // Assigns the inherited program field from the yoga fragment shader and the shared simple
        // vertex shader.
        program = loadProgram("yoga.frag.glsl", "simple.vert.glsl");
    }
}
