/*
 * Animated strip-pattern effect. The constructor registers five control ids with the UI overlay.
 * createControls inflates the strip sliders, hooks up a palette list and four seekbars that write
 * the float fields, and inserts the layout into the effect area. applyUniforms copies those fields
 * and the wrapped time into the strips shader that loadShaders builds. applyUniforms depends on
 * timeLayout, which is only assigned in createControls, so the controls must exist before
 * rendering.
 */
package app.effects;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.effects.base.EffectBase;
import app.effects.base.EffectGlobals;
import app.effects.billing.BillingHelper;
import app.effects.billing.PurchaseManager;
import app.effects.items.PaletteItem;
import camera.ui.CameraActivity;
import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.widget.TimeLayout;
import com.draralix.android.PsychedelicCamera.R;

public class StripsEffect extends EffectBase {
    public TimeLayout timeLayout;
    public float lightColor;

    public float lines;
    public float noise;
    public float flatStrips;

    /**
     * Holds up to ten four-float colours; paletteSize is 0 until a palette item is selected, so no
     * colours are sent before then.
     */
    public float[] palette = new float[10 * 4];
    public int paletteSize;

    public StripsEffect(CameraActivity activity) {
        super(activity, "Strips", R.drawable.ic_strips);

        activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
        activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.flat_strips_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.id_strips_line);
        activity.uiOverlay.registerEffectById(activity, R.id.id_strips_noise);
    }

    @Override
    public void createControls(final EffectController controller) {
        LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View  root = inflater.inflate(R.layout.psy_strips_sliders, null);
        // applyUniforms takes its time value from this widget, so the field must be set before the
        // first frame.
        timeLayout = root.findViewById(R.id.timeLayout);
        activity.uiOverlay.addEffect(timeLayout);
        activity.uiOverlay.setupPalettes(root.findViewById(R.id.idPaletteList), controller.getPalettes(root.getContext()), new PaletteItem.PaletteListener() {
            @Override
            public boolean isDisabled(PaletteItem item, int index) {
                // Example: with index 40, positions 0, 1 and 2 are always enabled, while position
                // 3 and above are disabled unless the palette purchase exists.
                if (item.position < index - 37) //Items before the last 37 are free
                    return false;

                return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
            }

            @Override
            public void onSelected(PaletteItem item) {
                // The array and its count are swapped together under the render lock, so code
                // holding that lock sees a matching pair.
                synchronized (EffectGlobals.renderLock) {
                    palette = item.palette.toFloats();
                    paletteSize = item.palette.colors.length;
                }
            }

            @Override
            public void onLongClick(PaletteItem item) {
                // A long press runs the palette purchase; after a successful purchase the list's
                // refresh is called, and a cancel changes nothing.
                BillingHelper.purchase(activity, "purchase.palettes", new BillingHelper.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        ((Horizontal_items)root.findViewById(R.id.idPaletteList)).refresh();
                    }
                    @Override
                    public void onCancelled() {}
                });
            }
        });

        activity.uiOverlay.addSeekbar(root, R.id.color_mix_seekbar, R.string.color_mix, 100,0,100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Maps the seekbar value to a 0-based fraction, for example 100 to 1.0.
                lightColor = value / 100.0f;
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.flat_strips_seekbar, R.string.flat_text, 20,0,100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Value 20 gives 1.0 and value 0 gives 0.0.
                flatStrips = value / 20.0f;
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.id_strips_line, R.string.effect_strips, 50,0,100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Doubled, so value 50 sends 100 lines to the shader.
                lines = (float) value * 2;
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.id_strips_noise, R.string.effect_waves, 25,0,100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Divided by 5, so value 25 gives 5.0.
                noise = (float) value / 5;
            }
        });

        ViewGroup parent = activity.findViewById(R.id.effect_layout_id);
        parent.addView(root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void restoreState(Bundle state) {

    }

    @Override
    public void applyUniforms(int program) {
        // Each name is resolved per call; any the shader does not declare come back as -1, and GL
        // skips uniform calls made with -1.
        int timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        int linesLocation = GLES20.glGetUniformLocation(program, "lines");
        int noiseLocation = GLES20.glGetUniformLocation(program, "noise1");
        int palettesizeLocation = GLES20.glGetUniformLocation(program, "maxPaletteColors");
        int paletteLocation = GLES20.glGetUniformLocation(program, "palette");
        int lightLocation = GLES20.glGetUniformLocation(program, "color_mix");
        int flatLocation = GLES20.glGetUniformLocation(program, "flatEffect");

        double ms = timeLayout.getTime();
        // Example: a time of 40.0 is sent as about 8.584.
        GLES20.glUniform1f(timeLocation, (float)(ms % 31.4159265)); //the time differences as floats lose precision fast

        GLES20.glUniform1f(linesLocation, lines);
        GLES20.glUniform1f(noiseLocation, noise);

        GLES20.glUniform1f(palettesizeLocation, (float)paletteSize);
        // Uploads paletteSize vec4 values, reading four floats per colour from the start of
        // palette.
        GLES20.glUniform4fv(paletteLocation, paletteSize, palette, 0);
        GLES20.glUniform1f(lightLocation, lightColor);
        GLES20.glUniform1f(flatLocation, flatStrips);
    }

    @Override
    public void loadShaders() {
        // Builds the strips program from its fragment shader and the shared simple vertex shader
        // and stores it in the inherited program field.
        program = loadProgram("strips.frag.glsl", "simple.vert.glsl");
    }
}
