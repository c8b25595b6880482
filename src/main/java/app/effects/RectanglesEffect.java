/*
 * Animated rectangle-pattern effect. The constructor registers its five control ids with the UI
 * overlay. createControls inflates the sliders, wires a palette list and four seekbars whose
 * listeners write the float fields, and adds the layout to the effect area. applyUniforms reads
 * those fields on each call and pushes them to the squares shader that loadShaders builds.
 * createControls must run before applyUniforms, because the time comes from timeLayout, which only
 * createControls assigns.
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

public class RectanglesEffect extends EffectBase {
    public TimeLayout timeLayout;
    public float lightColor;

    public float squareWidth;
    public float squareHeight;
    public float flatSquares;

    /**
     * Room for ten colours of four floats each; only the first paletteSize colours are uploaded,
     * and paletteSize stays 0 until a palette is selected.
     */
    public float[] palette = new float[10 * 4];
    public int paletteSize;

    public RectanglesEffect(CameraActivity activity) {
        super(activity, "Rectangles", R.drawable.ic_squares);

        activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
        activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.flat_squares_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.SquaresEffectWidth);
        activity.uiOverlay.registerEffectById(activity, R.id.SquaresEffectHeight);
    }

    @Override
    public void createControls(final EffectController controller) {
        LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View  root = inflater.inflate(R.layout.psy_square_sliders, null);
        // Kept in a field because applyUniforms reads the animation time from it.
        timeLayout = root.findViewById(R.id.timeLayout);
        activity.uiOverlay.addEffect(timeLayout);
        activity.uiOverlay.setupPalettes(root.findViewById(R.id.idPaletteList), controller.getPalettes(root.getContext()), new PaletteItem.PaletteListener() {
            @Override
            public boolean isDisabled(PaletteItem item, int index) {
                // With index 50, positions 0 to 12 stay enabled and positions 13 onward need the
                // palette purchase; with index 37 or less, every item needs it.
                if (item.position < index - 37) //Items before the last 37 are free
                    return false;

                return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
            }

            @Override
            public void onSelected(PaletteItem item) {
                // Both fields change under the render lock, so code holding the same lock never
                // sees a new array paired with the old count.
                synchronized (EffectGlobals.renderLock) {
                    palette = item.palette.toFloats();
                    paletteSize = item.palette.colors.length;
                }
            }

            @Override
            public void onLongClick(PaletteItem item) {
                // A long press starts the palette purchase. On success the palette list's refresh
                // is called; cancelling does nothing.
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
                // Seekbar value 50 gives a mix of 0.5.
                lightColor = value / 100.0f;
            }
        });
        activity.uiOverlay.addSeekbarUnit(root, R.id.flat_squares_seekbar, 20,0,100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Divided by 20, so 20 gives 1.0 and 100 gives 5.0.
                flatSquares = value / 20.0f;
            }
        });

        activity.uiOverlay.addSeekbarScaled(root, R.id.SquaresEffectWidth, 100,10,100, 0.1f, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Stored unchanged; the 0.1 argument goes to addSeekbarScaled, not into this
                // conversion.
                squareWidth = (float) value;
            }
        });
        activity.uiOverlay.addSeekbarScaled(root, R.id.SquaresEffectHeight, 50,10,100, 0.1f, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                squareHeight = (float) value;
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
        // Locations are looked up by name on every call. A name the shader lacks yields -1, and GL
        // ignores uniform calls made with -1.
        int timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        int squareWidthLocation = GLES20.glGetUniformLocation(program, "square_width");
        int squareHeightLocation = GLES20.glGetUniformLocation(program,"square_height");
        int palettesizeLocation = GLES20.glGetUniformLocation(program, "maxPaletteColors");
        int paletteLocation = GLES20.glGetUniformLocation(program, "palette");
        int lightLocation = GLES20.glGetUniformLocation(program, "color_mix");
        int flatLocation = GLES20.glGetUniformLocation(program, "flatEffect");

        double ms = timeLayout.getTime();
        // Wraps the time into 0 to 180 before the float cast, so 200.5 is sent as 20.5.
        GLES20.glUniform1f(timeLocation, (float)(ms % 180.0));

        GLES20.glUniform1f(squareWidthLocation, squareWidth);
        GLES20.glUniform1f(squareHeightLocation, squareHeight);

        GLES20.glUniform1f(palettesizeLocation, (float)paletteSize);
        // The count is in four-float colours, so a paletteSize of 5 reads the first 20 floats of
        // palette.
        GLES20.glUniform4fv(paletteLocation, paletteSize, palette, 0);
        GLES20.glUniform1f(lightLocation, lightColor);
        GLES20.glUniform1f(flatLocation, flatSquares);
    }

    @Override
    public void loadShaders() {
        // Pairs the squares fragment shader with the shared simple vertex shader; the result goes
        // into the inherited program field.
        program = loadProgram("squares.frag.glsl", "simple.vert.glsl");
    }

}
