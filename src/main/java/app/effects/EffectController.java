/*
 * Holds the photo-adjustment sliders, the active effect and the drawing mask for a camera
 * activity, and is extended by subclasses that decide which effects are locked. applyFilters turns
 * the slider values into a filter chain, and seekbarListener reruns it on SharedState.sourceBitmap
 * whenever a slider moves. The static palette helpers load palettes from app-private files,
 * falling back to presets, and save them back as JSON. setEffect swaps the current effect and lets
 * it build its controls. handleTouch maps preview touches into image space and paints into the
 * mask bitmap. setUniforms later uploads that bitmap when maskChanged is set, and both sides lock
 * the same bitmap.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draralix.CameraApp.EffectModel.ScreenTouchEvent;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.android.PsychedelicCamera.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import app.analytics.Analytics;
import app.effects.base.EffectBase;
import app.effects.base.EffectGlobals;
import app.effects.base.GlDebug;
import app.effects.base.MaskHelper;
import app.effects.camera.device.CameraDevice;
import camera.ui.CameraActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class EffectController {

	public CameraActivity activity;
	public TabHost tabHost;
	/**
	 * These seekbars are read by applyFilters and zeroed by ResetSlidersListener without null
	 * checks, so they must be assigned before either runs.
	 */
	public Preference_Seekbar brightnessSeekbar;
	public Preference_Seekbar contrastSeekbar;
	public Preference_Seekbar redSeekbar;
	public Preference_Seekbar greenSeekbar;
	public Preference_Seekbar blueSeekbar;
	public Preference_Seekbar saturationSeekbar;
	public Preference_Seekbar vignetteSeekbar;
	/**
	 * While null, restoreMask and setUniforms skip all mask work and handleTouch returns false
	 * after the image check.
	 */
	public MaskHelper maskEffect = null;

	/**
	 * Image-space position of the last ACTION_DOWN inside the image; later events of the same
	 * gesture copy it.
	 */
	public float downX, downY;

	/**
	 * Replaced by setEffect; setUniforms dereferences it, as does updatePhotoLock while
	 * photoLocked is true, so it must be set first.
	 */
	public EffectBase currentEffect;
	public boolean photoLocked = false;
	public static int sharedIndex;
	public List<EffectBase> effects = new ArrayList<EffectBase>();
	public Preference_Seekbar.SeekbarChangeListener seekbarListener = new Preference_Seekbar.SeekbarChangeListener() {

		@Override
		public void onValueChanged(float progress) {
			// Without a source the previous result is kept; otherwise it is recycled and replaced.
			if (SharedState.sourceBitmap == null || SharedState.sourceBitmap.isRecycled()) return;
			// The result being recycled was a copy made by applyFilters with rendered true, so
			// recycling it leaves sourceBitmap intact.
			AppUtils.recycleBitmap(SharedState.resultBitmap);
			SharedState.resultBitmap = applyFilters(SharedState.sourceBitmap, true);
			if(activity.videoRecorder != null) activity.videoRecorder.bitmapChanged = true;
		}
	};
	/**
	 * Rebuilt on every applyFilters call, so it only ever reflects the sliders of the latest call.
	 */
	public Filter filterChain;

	public EffectController(CameraActivity activity) {
		this.activity = activity;
	}

	/**
	 * Receives an effect name; updatePhotoLock passes currentEffect.name.
	 */
	public abstract boolean isEffectLocked(String id);

	/**
	 * Builds a fresh filter chain from the seven seekbars on every call and adds only the
	 * sub-filters whose slider is not zero, so all sliders at zero leave the pixels unchanged.
	 * With rendered true the filters run on a mutable copy and the copy is returned; with false the
	 * bitmap itself is changed and returned, so it must then be mutable.
	 */
	public Bitmap applyFilters(Bitmap bitmap, boolean rendered) {
		filterChain = new Filter();

		// Progress is truncated to int, so a value such as 0.9 counts as zero and adds no
		// sub-filter.
		int brightness = (int) brightnessSeekbar.getProgress();
		int contrast = (int) contrastSeekbar.getProgress();
		int redBalance = (int) redSeekbar.getProgress();
		int greenBalance = (int) greenSeekbar.getProgress();
		int blueBalance = (int) blueSeekbar.getProgress();
		int saturation = (int) saturationSeekbar.getProgress();
		int vignette = (int) vignetteSeekbar.getProgress();

		if (brightness != 0) {
			BrightnessSubFilter filter = new BrightnessSubFilter(brightness);
			filterChain.addSubFilter(filter);
		}

		// One overlay covers all three channels, each slider divided by 100: red 50 with the
		// others at 0 gives 0.5, 0 and 0.
		if (redBalance != 0 || greenBalance != 0 || blueBalance != 0) {
			ColorOverlaySubFilter filter = new ColorOverlaySubFilter(100, redBalance / 100f, greenBalance / 100f, blueBalance / 100f);
			filterChain.addSubFilter(filter);
		}

		// Contrast has a gentler slope below zero: -50 gives 1 - 0.5 = 0.5, while +30 gives
		// 1 + 0.5 = 1.5.
		if (contrast != 0) {
			float contrastAdjust = 1;
			if (contrast < 0) {
				contrastAdjust = 1 + contrast / 100f;
			} else {
				contrastAdjust = 1 + contrast / 60f;
			}

			ContrastSubFilter filter = new ContrastSubFilter(contrastAdjust);
			filterChain.addSubFilter(filter);
		}

		// Saturation works around a base of 1.4: -35 gives 1.4 - 0.5 = 0.9, while +10 gives
		// 1.4 + 0.5 = 1.9.
		if (saturation != 0) {
			float saturationAdjust = 1.4f;
			if (saturation < 0) {
				saturationAdjust = 1.4f + saturation / 70f;
			} else {
				saturationAdjust = 1.4f + saturation / 20f;
			}

			SaturationSubfilter filter = new SaturationSubfilter(saturationAdjust);
			filterChain.addSubFilter(filter);
		}

		if (vignette != 0) {
			// The multiplication is in int and the division in float, so slider 50 gives 12750 /
			// 100.0 = 127.5, truncated to 127.
			VignetteSubfilter filter = new VignetteSubfilter(activity, (int) (255 * vignette / 100.0f));
			filterChain.addSubFilter(filter);
		}

		if (rendered) {
			// The copy keeps the source's pixel config and is mutable, so the filters can write
			// into it while the source stays unchanged.
			Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
			filterChain.processFilter(copy);
			return copy;
		} else {
			filterChain.processFilter(bitmap);
			return bitmap;
		}
	}

	/**
	 * A read that throws, returns null or yields an empty list all end in PresetPalettes;
	 * exceptions are logged, not rethrown.
	 */
	public static PaletteStore getPalettes(Context context) {
		PaletteStore lastSource = null;
		try {
			lastSource = readPalettes(context);
		} catch (Exception e) {
			Analytics.logException(e);
		}
		if (lastSource == null) {
			return new PresetPalettes();
		} else if (lastSource.palettes.size() == 0) {
			return new PresetPalettes();
		}
		return lastSource;
	}

	/**
	 * Ids not present in the current layout are ignored.
	 */
	public final void hideView(int id) {
		View view = activity.findViewById(id);
		if (view != null) view.setVisibility(View.GONE);
	}

	/**
	 * Tries palettes.json first and only then the older "palettes" file. For the older file,
	 * readObject is expected to fill PaletteStore.instance, which is reset first. If that file is
	 * missing or fails to read, the error is swallowed and an empty instance is returned.
	 */
	public static PaletteStore readPalettes(Context context) {
		PaletteStore lastSource = null;
		InputStream inputStream = null;
		try {
			// A missing JSON file leaves inputStream null, so the code goes straight to the older
			// file.
			inputStream = context.openFileInput("palettes.json");
		} catch (FileNotFoundException e) {
		}

		if (inputStream != null) {
			String fullfile = null;
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					// Each line is prefixed with a newline, so the text starts with one extra
					// newline, which Gson skips as whitespace.
					stringBuilder.append("\n").append(receiveString);
				}

				fullfile = stringBuilder.toString();
			} catch (Exception e) {
				Analytics.logException(e);
			} finally {
				try {
					// Closed in finally so a read error still releases the file.
					inputStream.close();
				} catch (IOException e) {
				}
			}

			if (fullfile != null) {
				Gson gson = new Gson();
				// Gson returns null for empty text, which sends control on to the older file;
				// malformed JSON throws here, outside the try, and getPalettes logs it.
				lastSource = gson.fromJson(fullfile, PaletteStore.class);
			}
		}

		// oldest file
		if (lastSource != null) return lastSource;

		PaletteStore.instance = new PaletteStore();
		try (FileInputStream fis = context.openFileInput("palettes");
			 PaletteFileReader ois = new PaletteFileReader(fis)) {
			ois.readObject();
		} catch (Exception e) {
		}
		return PaletteStore.instance;
	}

	/**
	 * currentEffect is read only while photoLocked is true, so it may still be null when unlocked.
	 */
	public void updatePhotoLock() {
		if (photoLocked) {
			int value = isEffectLocked(currentEffect.name) ? View.VISIBLE : View.GONE;
			activity.findViewById(R.id.take_photo_locked).setVisibility(value);
		} else {
			activity.findViewById(R.id.take_photo_locked).setVisibility(View.GONE);
		}
	}

	public void restoreMask(Bundle savedInstanceState) {
		MaskHelper mask = this.maskEffect;
		if (mask != null) {
			// initializes mask color, bitmap and canvas
			int color = -8355712;
			if (savedInstanceState != null) {
				try {
					String value = savedInstanceState.getString("maskColor");
					if (value != null && value.trim().length() > 0) {
						// A non-numeric value throws NumberFormatException, which is swallowed,
						// leaving the default color.
						color = Integer.parseInt(value);
					}
				} catch (Exception e) {
				}
			}
			mask.maskColor = color;
			mask.applyMaskColor(color);
			try {
				// A null bundle or a missing "mask" entry throws here and lands in the catch,
				// which builds a blank mask instead.
				byte[] bytes = savedInstanceState.getByteArray("mask");
				BitmapFactory.Options mutable = new BitmapFactory.Options();
				// Mutable so maskCanvas can draw on the decoded bitmap.
				mutable.inMutable = true;
				mask.maskBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, mutable);
				mask.maskCanvas = new Canvas(mask.maskBitmap);
			} catch (Exception e) {
				// Frees whatever bitmap the mask held before it is replaced.
				if (mask.maskBitmap != null) {
					mask.maskBitmap.recycle();
				}
				// The 480 by 480 size matches the 480.0f scale handleTouch uses to map touches
				// into the mask.
				mask.maskBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ALPHA_8);
				mask.maskBitmap.eraseColor(-2139062144);
				mask.maskCanvas = new Canvas(mask.maskBitmap);
			}
		}
	}

	/**
	 * Overwrites palettes.json in private mode, which readPalettes prefers over the older file;
	 * any write error is logged and gives false.
	 */
	public static boolean savePalettes(Context context, PaletteStore palettes) {
		Gson gson = new Gson();
		String output = gson.toJson(palettes);
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("palettes.json", Context.MODE_PRIVATE))) {
			outputStreamWriter.write(output);
		} catch (Exception e) {
			Analytics.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * destinationText is a string resource used as both tab tag and label; an iconId of -1 hides
	 * the icon.
	 */
	public void addTab(android.content.Context context, final TabHost tabHost, int destinationText, int iconId, int viewId) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(context.getString(destinationText));
		View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_layout, null);
		ImageView tabIcon = (ImageView) tabIndicator.findViewById(R.id.tabIcon);
		if (iconId != -1)
			tabIcon.setImageResource(iconId);
		else {
			tabIcon.setVisibility(View.GONE);
		}

		TextView title = (TextView) tabIndicator.findViewById(R.id.textView);
		title.setText(destinationText);

		tabSpec.setIndicator(tabIndicator);
		// viewId must name a view already inside the TabHost's content area.
		tabSpec.setContent(viewId);
		tabHost.addTab(tabSpec);
	}

	/**
	 * glUniform calls act on the program currently in use, so program must be the bound one;
	 * glGetUniformLocation only looks the names up.
	 */
	public void setUniforms(int program) {
		MaskHelper mask = this.maskEffect;
		if (mask != null) {
			EffectGlobals renderer = activity.videoRecorder;
			// Sends two vec4 values, so selectedColors needs at least eight floats.
			GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "selectedColors"), 2, mask.selectedColors, 0);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "maskIntensity"), mask.maskIntensity);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "maskFading"), mask.maskFading);
			Bitmap maskBitmap = mask.maskBitmap;
			// upload the mask texture only after it was drawn on
			if (maskBitmap != null && mask.maskChanged && !maskBitmap.isRecycled()) {
				// Locks the bitmap handleTouch draws under, so a half-drawn stroke is never
				// uploaded; a stroke finishing after the upload sets maskChanged again.
				synchronized (mask.maskBitmap) {
					mask.maskChanged = false;
					renderer.loadTexture(mask.maskTexture, mask.maskBitmap, false);
				}
			}
			GlDebug.checkGlError("maskHelper");
		}
		// Runs for every program after the mask uniforms, whether or not a mask exists.
		currentEffect.applyUniforms(program);
	}

	public void setEffect(EffectBase effect) {

		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.effect_layout_id);
		if (layout != null) {
			layout.removeAllViews();
		}

		// Old overlay entries are cleared before the new effect adds its own in createControls,
		// and startAll then starts them.
		activity.uiOverlay.effects.clear();

		// Under renderLock, code holding the same lock never sees the new effect before its
		// controls exist.
		synchronized (EffectGlobals.renderLock) {
			currentEffect = effect;
			effect.createControls(this);
		}
		activity.uiOverlay.startAll();

		updatePhotoLock();
	}

	// handles a touch on the preview; draws on the mask while a mask mode is active
	public boolean handleTouch(MotionEvent event) {
		if (event == null) return false;
		if (currentEffect == null) return false;
		// While a captured image is shown, a touch dismisses it and restores the controls instead
		// of drawing.
		if (SharedState.hasImage) {
			SharedState.hasImage = false;

			activity.setControlsVisible(true);
			activity.showImage(null, false);
			return true;
		}

		if (activity.cameraSession == null) return false;
		if(activity.cameraSession.cameraInfo == null) return false;
		if (maskEffect == null) return false;
		activity.findViewById(R.id.userInfo).setVisibility(View.GONE);

		ScreenTouchEvent te = new ScreenTouchEvent();
		EffectGlobals videoRecorder = activity.videoRecorder;
		int surfaceWidth = videoRecorder.surfaceWidth;
		int surfaceHeight = videoRecorder.surfaceHeight;

		// map the touch into image coordinates for the screen mode and camera rotation
		if (activity.screenMode == 0) {
			if (activity.cameraSession.getRotation() == 0) {
				te.x = surfaceWidth - event.getX();
				te.y = event.getY();
				te.imageWidth = surfaceWidth;
				te.imageHeight = surfaceHeight;
			} else if (activity.cameraSession.getRotation() == 90) {
				te.x = surfaceHeight - event.getY();
				te.y = surfaceWidth - event.getX();
				te.imageWidth = surfaceHeight;
				te.imageHeight = surfaceWidth;
			} else if (activity.cameraSession.getRotation() == 180) {
				te.x = event.getX();
				te.y = surfaceHeight - event.getY();
				te.imageWidth = surfaceWidth;
				te.imageHeight = surfaceHeight;
			} else if (activity.cameraSession.getRotation() == 270) {
				te.x = event.getY();
				te.y = event.getX();
				te.imageWidth = surfaceHeight;
				te.imageHeight = surfaceWidth;
			}
		} else if (activity.screenMode == 2) {

			if (activity.cameraSession.getRotation() == 0) {
				te.x = event.getX();
				te.y = event.getY();
				te.imageWidth = surfaceWidth;
				te.imageHeight = surfaceHeight;
			} else if (activity.cameraSession.getRotation() == 90) {
				te.x = event.getY();
				te.y = surfaceWidth - event.getX();
				te.imageWidth = surfaceHeight;
				te.imageHeight = surfaceWidth;
			} else if (activity.cameraSession.getRotation() == 180) {
				te.x = surfaceWidth - event.getX();
				te.y = surfaceHeight - event.getY();
				te.imageWidth = surfaceWidth;
				te.imageHeight = surfaceHeight;
			} else if (activity.cameraSession.getRotation() == 270) {
				te.x = surfaceHeight - event.getY();
				te.y = event.getX();
				te.imageWidth = surfaceHeight;
				te.imageHeight = surfaceWidth;
			}
		} else {
			te.x = event.getX();
			te.y = event.getY();
			te.imageWidth = surfaceWidth;
			te.imageHeight = surfaceHeight;
			if (activity.cameraSession.cameraInfo.isFrontFacing()) {
				te.x = surfaceWidth - event.getX();
			}
		}

		MaskHelper mask = this.maskEffect;
		if (mask != null) {
			int mode = MaskHelper.mode;
			// Mode 1 only stores the latest touch and flags it as pending; nothing is drawn.
			if (mode == 1) {
				mask.lastTouch = te;
				mask.touchPending = true;
				return true;
			}
			// Mode 2 paints with drawPaint and mode 3 erases with erasePaint; other modes fall
			// through to the bounds check below.
			if (mask.maskBitmap != null && (mode == 2 || mode == 3)) {
				Paint paint = mode == 2 ? mask.drawPaint : mask.erasePaint;
				// touch point and brush size in mask bitmap coordinates
				float centerX = te.x * 480.0f / te.imageWidth;
				float centerY = te.y * 480.0f / te.imageHeight;
				// Both radii scale with the shorter side: a 1080 by 1920 image with brushSize 48
				// gives radiusX 1080 * 48 / 1080 = 48 and radiusY 1080 * 48 / 1920 = 27.
				float radiusX = Math.min(te.imageWidth, te.imageHeight) * mask.brushSize / te.imageWidth;
				float radiusY = Math.min(te.imageWidth, te.imageHeight) * mask.brushSize / te.imageHeight;
				// In screen mode 2 the point is turned again inside the 480 square by the camera
				// rotation; at 90, (100, 300) becomes (300, 380), and both 90 and 270 swap the
				// radii.
				if (mask.activity.screenMode == 2) {
					CameraDevice camera;
					try {
						// A cameraInfo that is not a CameraDevice throws here; the error is logged
						// and the touch is consumed without drawing.
						camera = (CameraDevice) mask.activity.cameraSession.cameraInfo;
					} catch (Exception e) {
						Analytics.logException(e);
						return true;
					}
					int rotation = camera.rotation;
					if (rotation == 90) {
						float swapped = 480.0f - centerX;
						centerX = centerY;
						centerY = swapped;
						float radius = radiusY;
						radiusY = radiusX;
						radiusX = radius;
					} else if (rotation == 270) {
						float swapped = centerX;
						centerX = 480.0f - centerY;
						centerY = swapped;
						float radius = radiusY;
						radiusY = radiusX;
						radiusX = radius;
					} else if (rotation == 180) {
						centerX = 480.0f - centerX;
						centerY = 480.0f - centerY;
					}
				}
				synchronized (mask.maskBitmap) {
					float halfX = radiusX / 2.0f;
					float halfY = radiusY / 2.0f;
					// A full 360 degree arc with useCenter true fills an ellipse whose bounding
					// box is radiusX by radiusY, so the radii act as diameters.
					mask.maskCanvas.drawArc(centerX - halfX, centerY - halfY, centerX + halfX, centerY + halfY, 0.0f, 360.0f, true, paint);
					// Set inside the lock so the next setUniforms call uploads this stroke.
					mask.maskChanged = true;
				}
				return true;
			}
		}

		// Touches outside the image are rejected, while points exactly on the edge pass.
		if ((te.x > te.imageWidth) || (te.x < 0) || (te.y > te.imageHeight) || (te.y < 0)) {
			return false;
		}

		// Only ACTION_DOWN updates the start point, so moves and ups report where the gesture
		// began.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.downX = te.x;
			this.downY = te.y;
		}

		te.downX = this.downX;
		te.downY = this.downY;

		// After recording the start point the event is still left unconsumed.
		return false;
	}
}
