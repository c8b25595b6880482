/*
 * Robolectric tests for BitmapLoader.decodeBitmap. Each test writes a JPEG with a known layout and
 * EXIF orientation to a temp file, decodes it through the content resolver and checks the size,
 * the rotation or where the red quarter ends up. They cover a 90 degree turn, the size cap for a
 * large image and the mirror cases.
 */
package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives bitmaps real pixels, so JPEG encoding, decoding and getPixel behave
 * as they would on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    /** A blue picture with a red top-left quarter, stored with the given EXIF orientation. */
    private Uri jpeg(int width, int height, String orientation) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red quarter marks the top-left corner, so later checks can tell a turn from a
        // mirror.
        new Canvas(picture).drawRect(0, 0, width / 2, height / 2, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF orientation values: 1 is normal, 2 a horizontal mirror, 5 a transpose and 6 a 90
        // degree clockwise turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    @Test
    public void exifRotationTurnsTheDecodedImage() throws Exception {
        BitmapLoader loader = new BitmapLoader(jpeg(200, 100, "6"), RuntimeEnvironment.getApplication().getContentResolver());
        Bitmap bitmap = loader.decodeBitmap();
        // Orientation 6 needs a 90 degree turn, so a 200x100 image decodes as 100x200.
        assertEquals(90, loader.rotation);
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void largeImageIsCappedAt4096() throws Exception {
        BitmapLoader loader = new BitmapLoader(jpeg(5000, 40, "1"), RuntimeEnvironment.getApplication().getContentResolver());
        Bitmap bitmap = loader.decodeBitmap();
        // The expected 2500x20 is exactly half of 5000x40, not a fit to 4096, so the test expects
        // the cap to be met by halving.
        assertEquals(2500, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
    }

    private static boolean isRed(Bitmap bitmap, int x, int y) {
        // JPEG compression shifts colours, so red is checked with loose thresholds instead of
        // exact values.
        return Color.red(bitmap.getPixel(x, y)) > 200 && Color.blue(bitmap.getPixel(x, y)) < 60;
    }

    @Test
    public void exifFlipsMirrorTheDecodedImage() throws Exception {
        Bitmap flipped = new BitmapLoader(jpeg(200, 100, "2"), RuntimeEnvironment.getApplication().getContentResolver()).decodeBitmap();
        // Orientation 2 mirrors left to right, moving the red corner from the top left to the top
        // right.
        assertTrue(isRed(flipped, 190, 10));
        assertFalse(isRed(flipped, 10, 10));

        // Transpose mirrors across the diagonal: the red corner stays top-left, where a plain turn
        // would move it to the top right.
        Bitmap transposed = new BitmapLoader(jpeg(200, 100, "5"), RuntimeEnvironment.getApplication().getContentResolver()).decodeBitmap();
        // A transpose swaps width and height like a turn does, so the 200x100 image becomes 100
        // wide.
        assertEquals(100, transposed.getWidth());
        assertTrue(isRed(transposed, 10, 10));
        assertFalse(isRed(transposed, 90, 10));
    }
}
