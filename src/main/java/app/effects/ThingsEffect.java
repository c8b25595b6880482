/*
 * Renders the "Things" effect with the blaschke fragment shader. createControls inflates the
 * slider panel and wires each slider and the palette list to fields. applyUniforms copies those
 * fields into the shader program on every call. createControls must run before applyUniforms,
 * because timeLayout is assigned only there. Palette locking and buying go through PurchaseManager
 * and BillingHelper.
 */
package app.effects;

import android.annotation.SuppressLint;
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
import app.effects.items.PaletteItem;
import camera.ui.CameraActivity;
import app.effects.billing.BillingHelper;
import app.effects.billing.PurchaseManager;

public class ThingsEffect extends EffectBase {
	public float effectZoom;
	public int pointsNo;
	public float flatEffect;
	public float lengths;
	public float colorMix;
	public TimeLayout timeLayout;
	/**
	 * Holds four floats per colour for glUniform4fv. paletteSize counts colours, not floats, and
	 * stays 0 until a palette is selected.
	 */
	public float [] palette = new float[40];
	public int paletteSize;

	//--------------------------------------------------------------------------------------------
	public ThingsEffect(CameraActivity activity) {
		super(activity, "Things", R.drawable.ic_blaschke);
		// Registers with the overlay the ids of the six controls that createControls builds.
		activity.uiOverlay.registerEffectById(activity, R.id.idPaletteList);
		activity.uiOverlay.registerEffectById(activity, R.id.color_mix_seekbar);
		activity.uiOverlay.registerEffectById(activity, R.id.flat_blaschke_seekbar);
		activity.uiOverlay.registerEffectById(activity, R.id.idEffectZoom);
		activity.uiOverlay.registerEffectById(activity, R.id.idPointsNo);
		activity.uiOverlay.registerEffectById(activity, R.id.id_blaschke_length);
	}
	//--------------------------------------------------------------------------------------------
	@Override
	public void loadShaders() {
		program = loadProgram("blaschke.frag.glsl", "simple.vert.glsl");
	}
	//--------------------------------------------------------------------------------------------
	@Override
	public void restoreState(Bundle bundle) {
	}
	//--------------------------------------------------------------------------------------------
	@Override
	public void applyUniforms(int programId) {
		// The time is sent modulo 31.4159265, so a time of 40 becomes about 8.58.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "iTime"), (float) (timeLayout.getTime() % 31.4159265));
		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "effectZoom"), effectZoom);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "pointsNo"), pointsNo);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "lengths"), lengths);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "maxPaletteColors"), paletteSize);
		// Sends paletteSize vec4 values from palette; the array must hold at least paletteSize
		// times 4 floats.
		GLES20.glUniform4fv(GLES20.glGetUniformLocation(programId, "palette"), paletteSize, palette, 0);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "color_mix"), colorMix);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flatEffect"), flatEffect);
	}
	//--------------------------------------------------------------------------------------------
	@Override
	public void createControls(final EffectController controller) {
		Context context = activity.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The panel is inflated with no parent, so its root layout parameters are not applied;
		// MATCH_PARENT parameters are supplied when it is added at the end.
		@SuppressLint("InflateParams") final View control = inflater.inflate(R.layout.psy_blaschke_sliders, null);
		timeLayout = control.findViewById(R.id.timeLayout);
		activity.uiOverlay.addEffect(timeLayout);

		activity.uiOverlay.setupPalettes(control.findViewById(R.id.idPaletteList), controller.getPalettes(control.getContext()), new PaletteItem.PaletteListener() {
			@Override
			public boolean isDisabled(PaletteItem item, int idx) {
				// Items at positions below idx minus 37 are always free. For example, with idx 40,
				// positions 0 to 2 are free and the rest need purchase.palettes.
				if (item.position < idx-37)
					return false;

				return !PurchaseManager.getInstance().isPurchased("purchase.palettes");
			}
			@Override
			public void onSelected(PaletteItem item) {
				// The array and its count change together, so code holding renderLock never sees
				// one palette's colours with another palette's count.
				synchronized (EffectGlobals.renderLock){// guard against changing the palette while it is in use
					palette = item.palette.toFloats();
					paletteSize = item.palette.colors.length;
				}
			}
			@Override
			public void onLongClick(PaletteItem item) {
				// A long press starts the palette purchase; on success the palette list is
				// refreshed to show the new purchase state.
				BillingHelper.purchase(activity, "purchase.palettes", new BillingHelper.PurchaseCallback(){
					@Override
					public void onPurchased(){
						((Horizontal_items) control.findViewById(R.id.idPaletteList)).refresh();
					}
					@Override
					public void onCancelled(){
					}
				});
			}
		});

		Preference_Seekbar.SeekbarChangeListener Color_mix_seekbar_listener = new Preference_Seekbar.SeekbarChangeListener(){
			public void onValueChanged(float x){
				// x=100 gives 1.0 and x=50 gives 0.5.
				colorMix = x/100.0f;
			}
		};
		activity.uiOverlay.addSeekbar(control, R.id.color_mix_seekbar, R.string.color_mix, 100, 0, 100, "", Color_mix_seekbar_listener);

		activity.uiOverlay.addSeekbar(control, R.id.flat_blaschke_seekbar, R.string.flat_text, 20, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
			@Override
			public void onValueChanged(float x) {
				// x=20 gives 1.0 and x=100 gives 5.0.
				flatEffect = x / 20;
			}
		});
		activity.uiOverlay.addSeekbar(control, R.id.idEffectZoom, R.string.effect_zoom, 50,0,100,"",new Preference_Seekbar.SeekbarChangeListener(){
			public void onValueChanged(float x){
				// The mapping is inverted, so larger values give a smaller zoom: x=0 gives 2.525,
				// x=50 gives 1.275 and x=100 gives 0.025.
				effectZoom = (101-x)/40;
			}
		});
		activity.uiOverlay.addSeekbar(control, R.id.idPointsNo,
				R.string.points, 6,0,10,"",new Preference_Seekbar.SeekbarChangeListener(){
					public void onValueChanged(float x){
						// The value is truncated to a whole number for the integer uniform.
						pointsNo = (int) x;
					}
				});
		activity.uiOverlay.addSeekbar(control, R.id.id_blaschke_length,
				R.string.lengths, 25,0,100,"",new Preference_Seekbar.SeekbarChangeListener(){
					public void onValueChanged(float x){
						// The offset keeps lengths above zero: x=0 gives 1.0, x=25 gives 3.5 and
						// x=100 gives 11.0.
						lengths = (x+10)/10;
					}
				});

		ViewGroup layout = activity.findViewById(R.id.effect_layout_id);
		// Index 0 makes the panel the first child of effect_layout_id, so views added later draw
		// above it.
		layout.addView(control, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
