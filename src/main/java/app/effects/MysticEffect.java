/*
 * Mystic flower shader effect: createControls inflates its control layout and maps sliders, two
 * checkboxes and the palette list onto fields. applyUniforms uploads those fields, plus a fixed
 * flatten of 0, to the program that loadShaders builds. A palette choice swaps the colour array
 * and its count together under the render lock, and the palette list can mark items disabled
 * unless the full.version purchase is recorded. The polar checkbox also enables or disables the
 * flower-size slider. Both checkbox handlers run once during setup, and createControls must
 * precede applyUniforms, which reads timeLayout.
 */
package app.effects;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.effects.billing.BillingHelper;
import app.effects.billing.PurchaseManager;
import app.effects.base.EffectBase;
import app.effects.base.EffectGlobals;
import app.effects.items.PaletteItem;
import camera.ui.CameraActivity;
import com.draralix.CameraApp.Preferences.CheckBoxPreference;
import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.widget.TimeLayout;
import com.draralix.android.PsychedelicCamera.R;

public class MysticEffect extends EffectBase {
    /**
     * grid and polar only ever hold 1.0 or 0.0, set from the checkboxes in createControls.
     */
    public float colorMix, flatEffect, distortion, polar, grid;
    public TimeLayout timeLayout;
    public float flowerSize;
    public int paletteSize;
    /**
     * Sized for ten RGBA colours at first; onSelected swaps in an array sized to the chosen
     * palette, and paletteSize is 0 until then.
     */
    public float []palette = new float[40];
    public MysticEffect(CameraActivity activity) {
        super(activity, "Mystic", R.drawable.ic_mystic);
        // Hands each control id of this effect's layout to uiOverlay; these match the ids wired in
        // createControls.
        activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
        activity.uiOverlay.registerEffectById(activity, R.id.flat_mystic_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.distortion_sb);
        activity.uiOverlay.registerEffectById(activity, R.id.flower_size_sb);
    }

    @Override
    public
    void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void createControls(final EffectController controller) {
        LayoutInflater myInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the final addView supplies MATCH_PARENT params and inserts
        // the view at index 0 of effect_layout_id.
        final View myView = myInflater.inflate(R.layout.psy_mystic_sliders, null);

        timeLayout = myView.findViewById(R.id.timeLayout);
        activity.uiOverlay.addEffect(timeLayout);

        activity.uiOverlay.setupPalettes(myView.findViewById(R.id.idPaletteList),
                controller.getPalettes(myView.getContext()),
                new PaletteItem.PaletteListener() {
                    @Override
                    public boolean isDisabled(PaletteItem item, int position) {
                        // With position 40, items 0, 1 and 2 satisfy 'position - 37' and are never
                        // disabled; later items depend on the purchase check.
                        if(item.position < position - 37)
                            return false;

                        // Checks the same key that onLongClick passes to BillingHelper.purchase.
                        return !PurchaseManager.getInstance().isPurchased("full.version");
                    }

                    @Override
                    public void onSelected(PaletteItem item) {
                        // Array and colour count change together under renderLock, so a holder of
                        // that lock sees both from the same palette.
                        synchronized (EffectGlobals.renderLock) {
                            palette = item.palette.toFloats();
                            paletteSize = item.palette.colors.length;
                        }
                    }

                    @Override
                    public void onLongClick(final PaletteItem item) {
                        // Long-pressing any palette starts the purchase; success refreshes this
                        // layout's palette list, and cancelling does nothing.
                        BillingHelper.purchase(activity,
                                "full.version",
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

        activity.uiOverlay.addSeekbarUnit(myView, R.id.flat_mystic_seekbar, 20,
                0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // Divided by 20: 100 gives 5, 10 gives 0.5.
                        flatEffect = value/20;
                    }
                });
        activity.uiOverlay.addSeekbar(myView, R.id.color_mix_seekbar,
                R.string.color_mix, 100, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // Divided by 100: a value of 75 gives colorMix 0.75.
                        colorMix = value/100;
                    }
                });
        activity.uiOverlay.addSeekbarScaled(myView, R.id.distortion_sb,
                100, 0, 200, 0.1f, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // Stored exactly as the listener delivers it, with no mapping here.
                        distortion = value;
                    }
                });
        activity.uiOverlay.addSeekbarScaled(myView, R.id.flower_size_sb,
                40, 0, 100, 0.1f, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // Quartered: a delivered 8 gives 2; applyUniforms adds 0.01 before upload.
                        flowerSize = value/4;
                    }
                });

        final View.OnClickListener gridListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the clicked view to be a CheckBox; checked maps to 1.0,
                // unchecked to 0.0.
                grid = ((CheckBox) view).isChecked() ? 1.0f : 0.0f;
            }
        };

        ((CheckBoxPreference) myView.findViewById(R.id.gridCB)).setOnClickListener(gridListener);

        final View.OnClickListener polarListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After setting polar, the flower-size slider is enabled only while polar is 1.0,
                // since flower size is then relevant to the shader inputs.
                polar = ((CheckBox) view).isChecked() ? 1.0f : 0.0f;
                ((Preference_Seekbar)myView.findViewById(R.id.flower_size_sb)).setEnabled(polar==1.0);
            }
        };

        ((CheckBoxPreference) myView.findViewById(R.id.polarCB)).setOnClickListener(polarListener);

        ((ViewGroup)activity.findViewById(R.id.effect_layout_id))
                .addView(myView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs both handlers once on the current boxes so grid, polar and the flower-size slider's
        // enabled state match the initial checked state; otherwise the fields stay 0 until the
        // first click.
        gridListener.onClick(myView.findViewById(R.id.gridCB));
        polarListener.onClick(myView.findViewById(R.id.polarCB));
    }

    @Override
    public void applyUniforms(int shader) {
        int iTime = GLES20.glGetUniformLocation(shader, "iTime");
        // Time is wrapped modulo 180 before the cast, so 250 becomes 70.
        GLES20.glUniform1f(iTime, (float) (timeLayout.getTime() % 180));

        int handleFlatEffect = GLES20.glGetUniformLocation(shader, "flatEffect");
        GLES20.glUniform1f(handleFlatEffect, flatEffect);

        // Uniforms are looked up by name on every call; a name the shader lacks gives location -1,
        // and GL ignores uploads there.
        int maxPaletteColors = GLES20.glGetUniformLocation(shader, "maxPaletteColors");
        GLES20.glUniform1f(maxPaletteColors, paletteSize);

        int palette_h = GLES20.glGetUniformLocation(shader, "palette");
        // Uploads paletteSize vec4 values from offset 0; the count is zero before any palette is
        // selected.
        GLES20.glUniform4fv(palette_h, paletteSize, palette, 0);

        int color_mix_h = GLES20.glGetUniformLocation(shader, "color_mix");
        GLES20.glUniform1f(color_mix_h, colorMix);

        int flowerSizeH = GLES20.glGetUniformLocation(shader, "flowerSize");
        // The +0.01 keeps the uploaded value above zero for non-negative slider values: a value of
        // 0 still uploads 0.01.
        GLES20.glUniform1f(flowerSizeH, flowerSize+0.01f);

        int handleDistortion = GLES20.glGetUniformLocation(shader, "distortion");
        GLES20.glUniform1f(handleDistortion, distortion);

        int handleGrid = GLES20.glGetUniformLocation(shader, "grid");
        GLES20.glUniform1f(handleGrid, this.grid);

        int handlePolar = GLES20.glGetUniformLocation(shader, "polar");
        GLES20.glUniform1f(handlePolar, polar);

        int handleFlatten = GLES20.glGetUniformLocation(shader, "flatten");
        // flatten always goes up as 0, independent of the flatEffect value uploaded above.
        GLES20.glUniform1f(handleFlatten, 0);
    }

    @Override
    public void loadShaders() {
        // Assigns the inherited program field from the mystic flower fragment shader and the
        // shared simple vertex shader.
        program = loadProgram("mystic_flower.frag.glsl", "simple.vert.glsl");
    }
}
