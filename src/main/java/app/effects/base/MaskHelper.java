/*
 * Holds the mask-editing state that the camera screen shares across threads: the mask bitmap and
 * canvas, the two latest picked colours, intensity and fading values, and flags for a changed mask
 * and a pending touch. The constructor wires two seekbars to intensity and fading, three buttons
 * to the static editing mode, and a clear button that refills the mask. applyMaskColor shifts the
 * colour history, close resets the mode and hides the masking layout, and saveState writes the
 * colour and a PNG of the mask into a Bundle.
 */
package app.effects.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;

import com.draralix.CameraApp.EffectModel.ScreenTouchEvent;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.android.PsychedelicCamera.R;

import java.io.ByteArrayOutputStream;

import camera.ui.CameraActivity;

/**
 * The mask editor of the mask tab: mode 1 picks the colour under the next touch, 2 draws on the
 * 480x480 mask and 3 erases it; 0 is closed.
 */
public class MaskHelper {
    /**
     * Static, so every instance reads and writes one shared mode; a mode button sets it and close
     * puts it back to 0.
     */
    public static int mode;

    public final CameraActivity activity;
    public int maskColor;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    /**
     * Two RGBA colours scaled to 0..1: indices 0 to 3 hold the latest pick and 4 to 7 the pick
     * before it.
     */
    public final float[] selectedColors = new float[8];
    public float maskIntensity;
    public float maskFading;
    /**
     * Volatile, so a change flagged on the UI thread, as by the clear button, is seen by whichever
     * thread reads the flag.
     */
    public volatile boolean maskChanged;
    public int maskTexture;
    public ScreenTouchEvent lastTouch;
    /**
     * Volatile for the same reason as maskChanged: it is set on one thread and read on another.
     */
    public volatile boolean touchPending;
    public final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float brushSize = 60;

    public MaskHelper(CameraActivity activity) {
        this.activity = activity;
        drawPaint.setColor(Color.WHITE);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        activity.uiOverlay.addSeekbarUnit(activity.findViewById(R.id.tabs_container), R.id.maskIntensity,
                100, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // The seekbar reports 0 to 100, so dividing by 100 gives a fraction; a
                        // value of 50 becomes 0.5.
                        maskIntensity = value / 100f;
                    }
                });
        activity.uiOverlay.addSeekbarUnit(activity.findViewById(R.id.tabs_container), R.id.maskFading,
                50, 0, 100, "", new Preference_Seekbar.SeekbarChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        maskFading = value / 100f;
                    }
                });
        modeButton(R.id.selectColorBtn, 1);
        modeButton(R.id.addMaskBtn, 2);
        modeButton(R.id.removeMaskBtn, 3);
        activity.findViewById(R.id.clearMaskBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds the bitmap's lock while it is refilled and flagged, so other code that
                // synchronizes on the same bitmap never sees a half-filled mask without the flag.
                synchronized (maskBitmap) {
                    maskBitmap.eraseColor(0x80808080);
                    maskChanged = true;
                }
            }
        });
    }

    private void modeButton(int id, final int buttonMode) {
        activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = buttonMode;
                // Any of the three mode buttons opens the masking layout; only close hides it
                // again.
                activity.findViewById(R.id.masking_layout).setVisibility(View.VISIBLE);
            }
        });
    }

    /** The picked colour becomes the first of the two selected colours, the previous one the second. */
    public void applyMaskColor(int color) {
        maskColor = color;
        // Moves slots 0 to 3 into 4 to 7 before they are overwritten. For example, picking opaque
        // red (0xFFFF0000) leaves 1, 0, 0, 1 in slots 0 to 3, and the earlier colour in 4 to 7.
        System.arraycopy(selectedColors, 0, selectedColors, 4, 4);
        selectedColors[0] = Color.red(color) / 255f;
        selectedColors[1] = Color.green(color) / 255f;
        selectedColors[2] = Color.blue(color) / 255f;
        selectedColors[3] = Color.alpha(color) / 255f;
    }

    public void close() {
        mode = 0;
        activity.findViewById(R.id.masking_layout).setVisibility(View.GONE);
    }

    /** Keeps the colour and the mask for restoreMask. */
    public void saveState(Bundle outState) {
        // The colour is stored as its decimal string, not as an int.
        outState.putString("maskColor", String.valueOf(maskColor));
        // When the mask is null or recycled, the "mask" key is left out, so the reader must cope
        // with its absence.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Converts a copy to ARGB_8888 whatever config the mask has, then encodes it. PNG is
            // lossless, so the quality argument of 100 has no effect.
            maskBitmap.copy(Bitmap.Config.ARGB_8888, false).compress(Bitmap.CompressFormat.PNG, 100, png);
            outState.putByteArray("mask", png.toByteArray());
        }
    }
}
