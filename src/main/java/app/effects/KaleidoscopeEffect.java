/*
 * Kaleidoscope shader effect: createControls inflates its slider layout and maps each slider and
 * the palette list onto fields, and applyUniforms uploads those fields to the shader program that
 * loadShaders builds. A palette choice replaces the palette array and its colour count together
 * under the render lock. The palette list can mark items disabled unless the palettes purchase is
 * recorded. timeLayout is assigned only in createControls, so createControls must run before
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

public class KaleidoscopeEffect extends EffectBase {
    /**
     * Filled by the slider listeners in createControls and read by applyUniforms.
     */
    public float leaves, frequency, repeats, flatEffect;
    public TimeLayout timeLayout;
    public float colorMix;
    public int paletteSize;
    /**
     * Starts with room for ten RGBA colours, but onSelected replaces it with an array sized to the
     * chosen palette; paletteSize stays 0 until then.
     */
    public float []palette = new float[40];
    public KaleidoscopeEffect(CameraActivity activity) {
        super(activity, "Kaleidoscope", R.drawable.ic_kaleidoscope);

        // Passes each control id of this effect's layout to uiOverlay; these are the same ids
        // createControls wires up below.
        activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
        activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.flat_kali_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.KaliEffectRepeats);
        activity.uiOverlay.registerEffectById(activity, R.id.KaliEffectFrequency);
        activity.uiOverlay.registerEffectById(activity, R.id.KaliEffectLeaves);
    }

    @Override
    public
    void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void createControls(final EffectController controller) {
        LayoutInflater myInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout params are not applied; the explicit
        // MATCH_PARENT params at the final addView supply them, and index 0 puts the view first in
        // effect_layout_id, drawn beneath the group's other children.
        final View myView = myInflater.inflate(R.layout.psy_kaleidoscope_sliders, null);

        timeLayout = myView.findViewById(R.id.timeLayout);
        activity.uiOverlay.addEffect(timeLayout);

        activity.uiOverlay.setupPalettes(myView.findViewById(R.id.idPaletteList),
                controller.getPalettes(myView.getContext()),
                new PaletteItem.PaletteListener() {
                    @Override
                    public boolean isDisabled(PaletteItem item, int position) {
                        // Items more than 37 below the given position are never disabled; e.g.
                        // with position 50, items 0 to 12 stay enabled and item 13 onward depend
                        // on the purchase check.
                        if(item.position < position - 37)
                            return false;

                        return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
                    }

                    @Override
                    public void onSelected(PaletteItem item) {
                        // The array and its colour count are assigned together under renderLock,
                        // so code holding the same lock never pairs one palette's array with
                        // another's count.
                        synchronized (EffectGlobals.renderLock) {
                            palette = item.palette.toFloats();
                            paletteSize = item.palette.colors.length;
                        }
                    }

                    @Override
                    public void onLongClick(final PaletteItem item) {
                        // A long press on any palette starts the purchase; on success the palette
                        // list in this layout is refreshed, and cancelling changes nothing.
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
                        // A value of 50 gives colorMix 0.5, and 100 gives 1.
                        colorMix = value/100;
                    }
                });
        activity.uiOverlay.addSeekbarUnit(myView, R.id.flat_kali_seekbar, 20,
                0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // Divided by 20: a value of 40 gives flatEffect 2.
                        flatEffect = value/20;
                    }
                });
        activity.uiOverlay.addSeekbarUnit(myView, R.id.KaliEffectRepeats, 5,
                0, 20, "", new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        repeats = value;
                    }
                });
        activity.uiOverlay.addSeekbarUnit(myView, R.id.KaliEffectFrequency, 30,
                0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // The +10 offset keeps frequency at 1 or more for non-negative values: 0
                        // gives 1, 30 gives 4, 100 gives 11.
                        frequency = (value+10)/10;
                    }
                });
        activity.uiOverlay.addSeekbarUnit(myView, R.id.KaliEffectLeaves, 50,
                0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        value = (value/100);
                        // Cubing value/100 gives fine steps at the low end: 20 gives 0.008 × 60 =
                        // 0.48, 50 gives 0.125 × 60 = 7.5, 100 gives 60.
                        leaves = value*value*value*60;
                    }
                });

        ((ViewGroup)activity.findViewById(R.id.effect_layout_id))
                .addView(myView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void applyUniforms(int shader) {
        // The time is wrapped modulo 180 before the float cast, so iTime restarts from 0 every 180
        // units and stays small; e.g. 200 becomes 20.
        int iTime = GLES20.glGetUniformLocation(shader, "iTime");
        GLES20.glUniform1f(iTime, (float) (timeLayout.getTime() % 180));

        // Each uniform is looked up by name on every call. A name the shader lacks gives location
        // -1, and GL ignores uploads to location -1.
        int handlerepeats = GLES20.glGetUniformLocation(shader, "repeats");
        GLES20.glUniform1f(handlerepeats, repeats);

        int handleleaves = GLES20.glGetUniformLocation(shader, "leaves");
        GLES20.glUniform1f(handleleaves, leaves);

        int handlefrequency = GLES20.glGetUniformLocation(shader, "frequency");
        GLES20.glUniform1f(handlefrequency, frequency);

        int maxPaletteColors = GLES20.glGetUniformLocation(shader, "maxPaletteColors");
        GLES20.glUniform1f(maxPaletteColors, paletteSize);

        int palette_h = GLES20.glGetUniformLocation(shader, "palette");
        // Uploads paletteSize vec4 values from palette, starting at offset 0; before any palette
        // is selected the count is zero.
        GLES20.glUniform4fv(palette_h, paletteSize, palette, 0);

        int color_mix_h = GLES20.glGetUniformLocation(shader, "color_mix");
        GLES20.glUniform1f(color_mix_h, colorMix);

        int flat_effect_h = GLES20.glGetUniformLocation(shader, "flatEffect");
        GLES20.glUniform1f(flat_effect_h, flatEffect);
    }

    @Override
    public void loadShaders() {
        // Assigns the inherited program field from this fragment shader and the vertex shader that
        // the other effects also load.
        program = loadProgram("kaleidoscope.frag.glsl", "simple.vert.glsl");
    }
}
