/*
 * Robolectric tests of the photo editor and video player screens, run with native graphics so
 * bitmap pixels are real. setUp marks every product unowned and puts a 60x40 gradient source and a
 * 30x20 scaled preview into SharedState. ImageActivity reads these on start and writes its
 * filtered output back as resultBitmap. Helpers open the image screen with its 'image' extra, read
 * result and source pixels, and move a filter slider by view id. The tests then compare channel
 * values to check the direction of each filter.
 */
package com.draralix.flavors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.android.PsychedelicCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.effects.SharedState;
import app.effects.billing.PurchaseManager;
import products.Product;
import products.ProductRepository;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndVideoTest {

    @Before
    public void setUp() {
        // Every product starts unowned, so paid sliders such as the vignette are locked unless a
        // test marks the product bought.
        for (Product product : ProductRepository.getInstance().products)
            product.purchased = false;
        Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 60; x++)
                source.setPixel(x, y, Color.rgb(100 + x, 90, 120 - y));
        SharedState.sourceBitmap = source;
        SharedState.previewBitmap = Bitmap.createScaledBitmap(source, 30, 20, true);
        // Cleared so that each test sees only a result the activity rendered itself.
        SharedState.resultBitmap = null;
    }

    private ImageActivity openImage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("image", true);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private int pixel(int x, int y) {
        return SharedState.resultBitmap.getPixel(x, y);
    }

    private int source(int x, int y) {
        return SharedState.sourceBitmap.getPixel(x, y);
    }

    private void slide(ImageActivity activity, int id, int value) {
        ((Preference_Seekbar) activity.findViewById(id)).setValue(value);
    }

    @Test
    public void imageOpensAndItsPreviewGoesToTheRenderer() {
        ImageActivity activity = openImage();
        assertFalse(activity.isFinishing());
        // Opening flags the bitmap as changed for the renderer, and drawing one frame, even with a
        // null argument, consumes the flag.
        assertTrue(activity.videoRecorder.bitmapChanged);
        activity.videoRecorder.onDrawFrame(null);
        assertFalse(activity.videoRecorder.bitmapChanged);
    }

    @Test
    public void eachPhotoFilterChangesThePixelsItsWay() {
        // Owning advanced.camera.options unlocks the vignette slider used at the end of this test.
        ProductRepository.getInstance().findBySku("advanced.camera.options").purchased = true;
        ImageActivity activity = openImage();
        slide(activity, R.id.brightnessSB, 30);
        // Brightness 30 adds 30 to red at (5,5), so the source red of 105 becomes 135.
        assertEquals(Color.red(source(5, 5)) + 30, Color.red(pixel(5, 5)));
        slide(activity, R.id.brightnessSB, 0);

        slide(activity, R.id.ContrastSB, 60);
        // Contrast pushes low values down and high ones up: blue at (5,35) is 85 and must drop,
        // and red at (55,5) is 155 and must rise.
        assertTrue(Color.blue(pixel(5, 35)) < Color.blue(source(5, 35)));
        assertTrue(Color.red(pixel(55, 5)) > Color.red(source(55, 5)));
        slide(activity, R.id.ContrastSB, 0);

        slide(activity, R.id.RedSB, 50);
        assertEquals(Color.red(source(5, 5)) + 50, Color.red(pixel(5, 5)));
        assertEquals(Color.green(source(5, 5)), Color.green(pixel(5, 5)));
        slide(activity, R.id.RedSB, 0);

        slide(activity, R.id.SaturationSB, 20);
        // Saturation widens the gap between channels: at (50,5) red 150 minus green 90 gives 60,
        // and this gap must grow.
        int before = Color.red(source(50, 5)) - Color.green(source(50, 5));
        assertTrue(Color.red(pixel(50, 5)) - Color.green(pixel(50, 5)) > before);
        slide(activity, R.id.SaturationSB, 0);

        slide(activity, R.id.VignetteSB, 100);
        // A full vignette must darken the corner to under half its red, while the centre (30,20)
        // changes by at most 1.
        assertTrue(Color.red(pixel(0, 0)) < Color.red(source(0, 0)) / 2);
        assertTrue(Math.abs(Color.red(pixel(30, 20)) - Color.red(source(30, 20))) <= 1);

        // Reset returns each slider to 0 and the result to the source, which is checked for exact
        // equality on a 7-pixel grid.
        activity.findViewById(R.id.resetPhotoFilters).performClick();
        assertEquals(0f, ((Preference_Seekbar) activity.findViewById(R.id.VignetteSB)).getProgress(), 0f);
        assertEquals(0f, ((Preference_Seekbar) activity.findViewById(R.id.brightnessSB)).getProgress(), 0f);
        for (int y = 0; y < 40; y += 7)
            for (int x = 0; x < 60; x += 7)
                assertEquals(source(x, y), pixel(x, y));
    }

    @Test
    public void vignetteStaysLockedAndItsLockOpensThePurchase() {
        ImageActivity activity = openImage();
        Preference_Seekbar vignette = activity.findViewById(R.id.VignetteSB);
        // Without advanced.camera.options the vignette is locked and ignores setValue, and its
        // lock button starts the purchase of that product.
        assertTrue(vignette.locked);
        slide(activity, R.id.VignetteSB, 80);
        assertEquals(0f, vignette.getProgress(), 0f);
        vignette.getLockBtn().performClick();
        assertEquals("advanced.camera.options", PurchaseManager.activeProduct);
    }

    @Test
    public void savingWritesAnImageOfTheSourceSize() {
        ImageActivity activity = openImage();
        // The renderer gets a 30x20 surface, the preview size, yet the saved image must still
        // match the 60x40 source.
        activity.videoRecorder.onSurfaceChanged(null, 30, 20);
        // The capture completes only after a frame is drawn and the looper drained; then the
        // result view holds the saved bitmap and a photo URI is set.
        activity.clickedTakePhoto(null);
        activity.videoRecorder.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
        Bitmap saved = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.resultImage)).getDrawable()).getBitmap();
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertNotNull(activity.lastPhotoUri);
    }

    @Test
    public void imageAndVideoFinishWithoutTheirExtras() {
        // Without the 'image' extra, or with it but no source bitmap, the image screen finishes at
        // once, and the video screen does the same without 'videoUri'.
        assertTrue(Robolectric.buildActivity(ImageActivity.class).setup().get().isFinishing());
        SharedState.sourceBitmap = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("image", true);
        assertTrue(Robolectric.buildActivity(ImageActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(VideoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void videoPreparesItsPlayerAndPlaysIntoTheRenderer() {
        Uri video = Uri.parse("file:///sdcard/clip.mp4");
        // Registers a 5000 ms clip for this URI with ShadowMediaPlayer so the player can be
        // prepared without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("videoUri", video.toString());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.mediaPlayer);
        assertEquals(5000, activity.mediaPlayer.getDuration());
        // Gives the renderer a surface texture so that starting the preview can attach the
        // player's output and start playback.
        activity.videoRecorder.surfaceTexture = new android.graphics.SurfaceTexture(0);
        activity.cameraSession.startPreview();
        assertTrue(activity.mediaPlayer.isPlaying());
    }
}
