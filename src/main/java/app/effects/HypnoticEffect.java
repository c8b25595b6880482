/*
 * Renders an animated spiral through a shader whose parameters come from a palette list and four
 * sliders. The constructor registers the control ids with the overlay. createControls inflates the
 * slider layout, wires the palette list and seekbars so their listeners write into the fields, and
 * adds the layout to the effect container. applyUniforms then sends those fields and the time
 * layout's clock to the shader. createControls must run before applyUniforms, which dereferences
 * timeLayout.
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

public class HypnoticEffect extends EffectBase {

	public TimeLayout timeLayout;
	/**
	 * Stays 0 until a palette is selected, so no palette colors are sent before that.
	 */
	public int paletteSize;
	public float colorMix;
	public float flatAmount;
	public float zoomAmount;
	public float spinsAmount;
	/**
	 * Starts as 40 zero floats, room for ten vec4 colors, until onSelected replaces it with the
	 * chosen palette's array.
	 */
	public float[] palette = new float[40];

	public HypnoticEffect(CameraActivity activity) {
		super(activity, "Hypnotic", R.drawable.ic_spiral);
		activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
		activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
		activity.uiOverlay.registerEffectById(activity, R.id.flat_Spiral_seekbar);
		activity.uiOverlay.registerEffectById(activity, R.id.SpiralEffectZoom);
		activity.uiOverlay.registerEffectById(activity, R.id.SpiralSpinsNo);
	}

	@Override
	public void loadShaders() {
		program = this.loadProgram("spiral.frag.glsl", "simple.vert.glsl");
	}

	@Override
	public void createControls(EffectController host) {
		LayoutInflater inflater = (LayoutInflater) this.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.psy_spiral_sliders, null);
		timeLayout = (TimeLayout) layout.findViewById(R.id.timeLayout);

		activity.uiOverlay.addEffect(timeLayout);

		activity.uiOverlay.setupPalettes(layout.findViewById(R.id.idPaletteList), host.getPalettes(layout.getContext()), new PaletteItem.PaletteListener() {

			@Override
			public boolean isDisabled(PaletteItem item, int count) {
				// Only the last 37 items need the palette purchase; with 50 items, positions 13
				// and up are checked and the earlier ones stay enabled.
				if (item.position < count - 37) return false;
				return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
			}

			@Override
			public void onSelected(PaletteItem item) {
				synchronized (EffectGlobals.renderLock) {
					// Array and size are changed together under renderLock, so code holding that
					// lock never pairs a new array with the old size.
					palette = item.palette.toFloats();
					paletteSize = item.palette.colors.length;
				}
			}

			@Override
			public void onLongClick(final PaletteItem item) {
				BillingHelper.purchase(activity, "purchase.palettes", new BillingHelper.PurchaseCallback() {
					@Override
					public void onPurchased() {
						Horizontal_items horizontal_items = (Horizontal_items) layout.findViewById(R.id.idPaletteList);
						// Refreshes the palette list once the purchase completes; a cancel leaves
						// the list unchanged.
						horizontal_items.refresh();
					}

					@Override
					public void onCancelled() {
					}

				});
			}
		});

		activity.uiOverlay.addSeekbar(layout, R.id.color_mix_seekbar, R.string.color_mix, 100, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {

			@Override
			public void onValueChanged(float progress) {
				// Maps the 0 to 100 slider onto 0 to 1.
				colorMix = progress / 100f;
			}
		});

		activity.uiOverlay.addSeekbar(layout, R.id.flat_Spiral_seekbar, R.string.flat_text, 20, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {

			@Override
			public void onValueChanged(float progress) {
				// A slider at 20 gives 1.0, matching the initial value passed to addSeekbar.
				flatAmount = progress / 20f;
			}
		});

		activity.uiOverlay.addSeekbar(layout, R.id.SpiralEffectZoom, R.string.effect_zoom, 100, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {

			@Override
			public void onValueChanged(float progress) {
				// Inverted: slider 100 gives 0.5 and slider 0 gives 10.5, so raising the slider
				// lowers the value.
				zoomAmount = (105 - progress) / 10f;
			}
		});

		activity.uiOverlay.addSeekbar(layout, R.id.SpiralSpinsNo, R.string.spins, 50, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {

			@Override
			public void onValueChanged(float progress) {
				// The default of 50 gives 5.0.
				spinsAmount = progress / 10f;
			}
		});

		ViewGroup layoutGroup = (ViewGroup) activity.findViewById(R.id.effect_layout_id);
		// Inserted at index 0 of the container that setEffect empties before calling
		// createControls.
		layoutGroup.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void applyUniforms(int effectProgram) {
		int location = GLES20.glGetUniformLocation(effectProgram, "iTime");
		// The time is wrapped to one 2π period before the float cast, keeping the value small so
		// float precision holds over long sessions.
		GLES20.glUniform1f(location, (float) (timeLayout.getTime() % 6.2831853));

		location = GLES20.glGetUniformLocation(effectProgram, "effectZoom");
		GLES20.glUniform1f(location, zoomAmount);

		location = GLES20.glGetUniformLocation(effectProgram, "spinsNo");
		GLES20.glUniform1f(location, spinsAmount);

		location = GLES20.glGetUniformLocation(effectProgram, "maxPaletteColors");
		GLES20.glUniform1f(location, paletteSize);

		int palCol = GLES20.glGetUniformLocation(effectProgram, "palette");
		// Sends paletteSize vec4 values, so palette must hold at least four floats per color.
		GLES20.glUniform4fv(palCol, paletteSize, palette, 0);

		location = GLES20.glGetUniformLocation(effectProgram, "color_mix");
		GLES20.glUniform1f(location, colorMix);

		location = GLES20.glGetUniformLocation(effectProgram, "flatEffect");
		GLES20.glUniform1f(location, flatAmount);
	}

	@Override
	public void restoreState(Bundle savedState) {
	}

}
