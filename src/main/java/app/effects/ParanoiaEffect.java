/*
 * Renders an animated palette shader that spins and zooms, and builds the slider panel that drives
 * it. The constructor registers the panel's view ids with the activity's EffectManager.
 * createControls inflates the panel, binds each slider and the palette strip to a field through a
 * listener, and inserts the panel into the effect layout. applyUniforms then reads those fields
 * and the time view on each call and uploads them to the program built by loadShaders.
 * createControls has to run before applyUniforms, since timeLayout stays null until then.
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

/**
 * Spinning, zooming palette shader with its slider panel.
 */
public class ParanoiaEffect extends EffectBase {

    public float spinSpeed;
    public float zoom;
    public float flatness;
    public float colorMix;
    /**
     * Four floats per palette color; selecting a palette replaces the whole array with the result
     * of toFloats, so its length follows the chosen palette.
     */
    public float[] palette = new float[40];
    /**
     * Stays 0 until a palette is selected, so no palette colors are uploaded before then.
     */
    public int paletteSize;

    /**
     * Ids are looked up in the activity; any that are not found give null, which addEffect skips.
     */
    public ParanoiaEffect(CameraActivity cameraActivity) {
        super(cameraActivity, "Paranoia", R.drawable.ic_paranoia);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.idPaletteList);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.color_mix_seekbar);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.flat_seekbar);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.idSpins);
        cameraActivity.uiOverlay.registerEffectById(cameraActivity, R.id.idParanoiaZoom);
    }


    @Override
    public void loadShaders() {
        program = loadProgram("paranoia.frag.glsl", "simple.vert.glsl");
    }

    @Override
    public void applyUniforms(int program) {

        // Time wraps into the range 0 to 31.4159265 before upload: a time of 40 becomes about
        // 8.584.
        float time = (float) (timeLayout.getTime() % 31.4159265);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "iTime"), time);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "spins_u"), spinSpeed);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "zoom_u"), zoom);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "maxPaletteColors"), paletteSize);
        // Uploads paletteSize vec4 values, so 4 × paletteSize floats are read from palette
        // starting at offset 0.
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "palette"), paletteSize,
                palette, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "color_mix"), colorMix);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "flatEffect"), flatness);

    }

    /**
     * Set in createControls and read by every applyUniforms call.
     */
    public TimeLayout timeLayout;

    @Override
    public void createControls(EffectController effectController) {
        LayoutInflater inflater = (LayoutInflater)
                activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it gets layout params only when it is added to the effect
        // layout at the end.
        final View root = inflater.inflate(R.layout.psy_paranoia_sliders, null);
        timeLayout = (TimeLayout) root.findViewById(R.id.timeLayout);
        // Registering the time view lets EffectManager's start, stop and release calls reach it.
        activity.uiOverlay.addEffect(timeLayout);
        activity.uiOverlay.setupPalettes(root.findViewById(R.id.idPaletteList),
                effectController.getPalettes(root.getContext()),
                new PaletteItem.PaletteListener() {
                    // With an index of 40, positions 0 to 2 pass position < 3 and stay enabled;
                    // from position 3 on, an item depends on the palette purchase.
                    @Override
                    public boolean isDisabled(PaletteItem paletteItem, int index) {
                        // items far enough below the given index are free, the rest need the purchase
                        if (paletteItem.position < index - 37) return false;
                        return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
                    }

                    @Override
                    public void onSelected(PaletteItem paletteItem) {
                        // Both fields change inside renderLock, so code synchronized on that lock
                        // never sees a new palette with an old size.
                        synchronized (EffectGlobals.renderLock) {
                            palette = paletteItem.palette.toFloats();
                            paletteSize = paletteItem.palette.colors.length;
                        }
                    }

                    // A long press on any item starts the palette purchase; on success the strip
                    // is refreshed.
                    @Override
                    public void onLongClick(PaletteItem paletteItem) {
                        BillingHelper.purchase(activity, "purchase.palettes",
                                new BillingHelper.PurchaseCallback() {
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

        // Color mix maps slider 0 to 100 onto 0.0 to 1.0; the default of 100 gives a full mix of
        // 1.0. The empty purchase name keeps every slider here unlocked.
        activity.uiOverlay.addSeekbar(root, R.id.color_mix_seekbar, R.string.color_mix, 100, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        colorMix = value / 100.0f;
                    }
                });

        // Flatness is the value divided by 20, so it runs from 0 to 5; the default of 10 gives
        // 0.5.
        activity.uiOverlay.addSeekbar(root, R.id.flat_seekbar, R.string.flat_text, 10, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        flatness = value / 20.0f;
                    }
                });

        // Spin speed runs from 0 to 10; the default of 20 gives 2.0.
        activity.uiOverlay.addSeekbar(root, R.id.idSpins, R.string.spins, 20, 0, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        spinSpeed = value / 10.0f;
                    }
                });

        // The slider starts at 20, so zoom runs from 0.2 to 1.0; the default of 30 gives 0.3.
        activity.uiOverlay.addSeekbar(root, R.id.idParanoiaZoom, R.string.zoom, 30, 20, 100, "",
                new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        zoom = value / 100.0f;
                    }
                });

        ViewGroup canvasLayout = (ViewGroup) activity.findViewById(R.id.effect_layout_id);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 makes the panel the first child, so it is drawn beneath views already in the
        // layout.
        canvasLayout.addView(root, 0, params);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }
}
