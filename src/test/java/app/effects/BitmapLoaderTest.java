package app.effects;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    private Uri jpeg(int width, int height, String orientation) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    @Test
    public void exifRotationTurnsTheDecodedImage() throws Exception {
        BitmapLoader loader = new BitmapLoader(jpeg(200, 100, "6"), RuntimeEnvironment.getApplication().getContentResolver());
        Bitmap bitmap = loader.decodeBitmap();
        assertEquals(90, loader.rotation);
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void largeImageIsCappedAt4096() throws Exception {
        BitmapLoader loader = new BitmapLoader(jpeg(5000, 40, "1"), RuntimeEnvironment.getApplication().getContentResolver());
        Bitmap bitmap = loader.decodeBitmap();
        assertEquals(2500, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
    }
}
