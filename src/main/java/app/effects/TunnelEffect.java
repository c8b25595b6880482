/*
 * Animated tunnel effect. The constructor registers its five control ids with the UI overlay.
 * createControls inflates the tunnel sliders, connects a palette list and four seekbars whose
 * listeners convert slider values into the float fields, and puts the layout into the effect area.
 * applyUniforms sends those fields plus a wrapped time value to the tunnel shader built by
 * loadShaders. Because timeLayout is assigned only in createControls, createControls must run
 * before applyUniforms.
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

public class TunnelEffect extends EffectBase {
    public TimeLayout timeLayout;
    public float lightColor;

    public float spikes;
    public float rotation;
    public float flatTunnel;

    /**
     * Capacity of ten colours at four floats each; paletteSize starts at 0, so nothing is uploaded
     * until a palette is chosen.
     */
    public float[] palette = new float[10 * 4];
    public int paletteSize;

    public TunnelEffect(CameraActivity activity) {
        super(activity, "Tunnel", R.drawable.ic_tunnel);

        activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
        activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.flat_tunnel_seekbar);
        activity.uiOverlay.registerEffectById(activity, R.id.idEffectRotate);
        activity.uiOverlay.registerEffectById(activity, R.id.idEffectSpikes);
    }

    @Override
    public void createControls(final EffectController controller) {
        LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View  root = inflater.inflate(R.layout.psy_tunnel_sliders, null);
        // Needed later by applyUniforms, which reads the elapsed time from it.
        timeLayout = root.findViewById(R.id.timeLayout);
        activity.uiOverlay.addEffect(timeLayout);
        activity.uiOverlay.setupPalettes(root.findViewById(R.id.idPaletteList), controller.getPalettes(root.getContext()), new PaletteItem.PaletteListener() {
            @Override
            public boolean isDisabled(PaletteItem item, int index) {
                // For instance, with index 45, positions 0 to 7 stay enabled and position 8 onward
                // is locked until the palette purchase is made.
                if (item.position < index - 37) //Items before the last 37 are free
                    return false;

                return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
            }

            @Override
            public void onSelected(PaletteItem item) {
                // Updating the array and its count inside the render lock keeps them consistent
                // for any code that takes the same lock.
                synchronized (EffectGlobals.renderLock) {
                    palette = item.palette.toFloats();
                    paletteSize = item.palette.colors.length;
                }
            }

            @Override
            public void onLongClick(PaletteItem item) {
                // A long press offers the palette purchase; only a completed purchase triggers the
                // palette list's refresh.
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
                // Scales the seekbar value by one hundredth, so 75 becomes 0.75.
                lightColor = value / 100.0f;
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.flat_tunnel_seekbar, R.string.flat_text, 20,0,100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Value 40 gives 2.0.
                flatTunnel = value / 20.0f;
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.idEffectRotate, R.string.effect_rotate, 50,0,100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Divided by 40, so value 50 gives 1.25.
                rotation = (float) value / 40;
            }
        });
        activity.uiOverlay.addSeekbar(root, R.id.idEffectSpikes, R.string.effect_spikes, 6,0,100, "", new Preference_Seekbar.SeekbarChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Divided by 50, so value 6 gives 0.12.
                spikes = (float) value / 50;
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
        // Resolved on each call; a uniform missing from the shader gives -1, and GL ignores
        // uniform calls made with -1.
        int timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        int spikesLocation = GLES20.glGetUniformLocation(program, "spikes");
        int rotationLocation = GLES20.glGetUniformLocation(program, "rotate");
        int palettesizeLocation = GLES20.glGetUniformLocation(program, "maxPaletteColors");
        int paletteLocation = GLES20.glGetUniformLocation(program, "palette");
        int lightLocation = GLES20.glGetUniformLocation(program, "color_mix");
        int flatLocation = GLES20.glGetUniformLocation(program, "flatEffect");

        double ms = timeLayout.getTime();
        // Example: a time of 100.0 is sent as about 5.752.
        GLES20.glUniform1f(timeLocation, (float)(ms % 31.4159265)); //the time differences as floats lose precision fast

        GLES20.glUniform1f(spikesLocation, spikes);
        GLES20.glUniform1f(rotationLocation, rotation);

        GLES20.glUniform1f(palettesizeLocation, (float)paletteSize);
        // Sends paletteSize colours, each read as four consecutive floats from palette.
        GLES20.glUniform4fv(paletteLocation, paletteSize, palette, 0);
        GLES20.glUniform1f(lightLocation, lightColor);
        GLES20.glUniform1f(flatLocation, flatTunnel);
    }

    @Override
    public void loadShaders() {
        // Links the tunnel fragment shader with the shared simple vertex shader into the inherited
        // program field.
        program = loadProgram("tunnel.frag.glsl", "simple.vert.glsl");
    }
}
