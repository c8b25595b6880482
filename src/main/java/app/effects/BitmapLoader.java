/*
 * Loads an image from a content Uri as a Bitmap with its stored orientation applied. decodeBitmap
 * first fills rotation, path and the shared matrix from MediaStore, falling back to EXIF data. It
 * then reads the image bounds and picks a power-of-two sample size so the oriented result fits
 * within 4096 pixels per side. It decodes with retries on memory exhaustion and finally draws the
 * bitmap through the matrix. The orientation readers must run before the decode, because the
 * sample size is worked out from the matrix-mapped size.
 */
package app.effects;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.analytics.Analytics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;

public class BitmapLoader {
    public Uri uri;
    public String path;
    public ContentResolver resolver;
    public int imageWidth;
    public int imageHeight;
    public int rotation;
    public Matrix matrix = new Matrix();

    public BitmapLoader(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    /**
     * Throws FileNotFoundException when neither orientation source succeeds. Throws
     * InvalidObjectException when the bounds or the downsampled size come out as zero.
     */
    public Bitmap decodeBitmap() throws IOException
    {
        // Set to true by whichever orientation step succeeds; the same flag is reused below for
        // the bounds check.
        boolean exceptionFixed = false;
        try {
            if (readMediaStoreOrientation()) {
                exceptionFixed = true;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // EXIF is consulted only when MediaStore gave no usable path or its query threw.
        if (!exceptionFixed)
        {
            try {
                exceptionFixed = readExifOrientation();
            } catch (Exception ex) {
                Analytics.logException(ex);
            }
        }
        if (!exceptionFixed) {
            throw new FileNotFoundException();
        }

        // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled.
        InputStream is = resolver.openInputStream(uri);
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(is, null, bmpOptions);
        is.close();

        if (bmpOptions.outHeight > 0 && bmpOptions.outWidth > 0) {
            imageHeight = bmpOptions.outHeight;
            imageWidth = bmpOptions.outWidth;
            exceptionFixed = true;
        } else {
            exceptionFixed = false;
        }

        if (!exceptionFixed) {
            throw new InvalidObjectException(null);
        }

        // Mapping through the matrix swaps width and height for quarter turns, so a 4000x3000
        // photo rotated 90 degrees is measured as 3000x4000.
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        matrix.mapRect(rect);

        int matrixWidth = (int) rect.width();
        int matrixHeight = (int) rect.height();

        //This is used to load a downsampled image quickly
        int quality = 1;
        // Halves both sides until each is at most 4096 and doubles the sample size each time. For
        // example, 9000x6000 becomes 4500x3000 with a sample size of 2, then 2250x1500 with 4.
        while (matrixWidth > 4096 || matrixHeight > 4096) {
            matrixWidth = matrixWidth / 2;
            matrixHeight = matrixHeight / 2;
            quality *= 2;
        }

        if (matrixWidth == 0 || matrixHeight == 0) {
            throw new InvalidObjectException(null);
        }

        bmpOptions = new BitmapFactory.Options();
        bmpOptions.inSampleSize = quality;
        bmpOptions.inJustDecodeBounds = false;

        boolean decoded = false;
        Bitmap bmp = null;
        // Loops until a decode succeeds; each OutOfMemoryError doubles inSampleSize, so every
        // attempt asks for a smaller image. Each attempt reopens the stream because the previous
        // one was closed in finally.
        while (!decoded){
            try {
                is = resolver.openInputStream(uri);

                bmp = BitmapFactory.decodeStream(is, null, bmpOptions);
                // Integer division and then multiplication rounds down, so a 2250-pixel side
                // becomes 2248 while 1500 stays 1500.
                int w = (bmp.getWidth() / 4) * 4;
                int h = (bmp.getHeight() / 4) * 4;
                if (bmp.getWidth() != w || bmp.getHeight() != h) {
                    //Round the size down to a multiple of 4
                    bmp = Bitmap.createScaledBitmap(bmp, w, h, false);
                }
                decoded = true;
            }
            catch (OutOfMemoryError e) {
                //Lower your standards, only at this exception
                bmpOptions.inSampleSize *=2;
                Analytics.logException(new Exception("My OutOfMemoryError " + bmpOptions.inSampleSize));
            }
            finally {
                is.close();
            }
        }

        // The identity check skips the extra copy when no rotation or flip is needed.
        if (!matrix.isIdentity()) {
            // Uses the decoder's reported output size rounded down to a multiple of 4, the same
            // rounding already applied to bmp above.
            int w = (bmpOptions.outWidth / 4) * 4;
            int h = (bmpOptions.outHeight / 4) * 4;
            bmpOptions.outWidth = w;
            bmpOptions.outHeight = h;
            Bitmap decodedBitmap = Bitmap.createBitmap(bmp,
                    0, 0,
                    w, h,
                    matrix, false);
            return decodedBitmap;
        }

        return bmp;
    }

    /**
     * Returns false only when the Uri has no path. On API 24 and above EXIF is read from the
     * resolver stream, and an IOException there propagates to the caller. Below API 24 it is read
     * from the file path, where a missing or unreadable file returns true with rotation left at 0.
     */
    public final boolean readExifOrientation() throws IOException {
        rotation = 0;
        path = uri.getPath();
        if (path == null) {
            return false;
        }
        ExifInterface exif;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream is = resolver.openInputStream(uri);
            try {
                exif = new ExifInterface(is);
            } finally {
                is.close();
            }
        } else {
            try {
                exif = new ExifInterface(path);
            } catch (FileNotFoundException x) {
                return true;
            } catch (IOException ex) {
                return true;
            }
        }
        boolean exceptionFixed = true;
        // A missing orientation tag falls back to normal, leaving rotation at 0, so the final
        // rotate turns by zero degrees.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // A 270-degree turn is stored as -90, which gives the same matrix.
                rotation = -90;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // setScale replaces the whole matrix, while the transpose and transverse cases use
                // postScale, which multiplies onto the current matrix.
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotation = 90;
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotation = -90;
                matrix.postScale(-1, 1);
                break;
        }
        // The rotation is applied before any flip set above.
        matrix.preRotate(rotation);
        return exceptionFixed;
    }

    /**
     * Returns true whenever the query yields a non-null DATA path, even if there is no ORIENTATION
     * column; in that case rotation keeps its earlier value. setRotate replaces the matrix. Any
     * exception, such as getString failing on an empty cursor, returns false. The cursor is closed
     * on every path.
     */
    public final boolean readMediaStoreOrientation() {
        String[] orientationColumn = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        Cursor cur = resolver.query(uri, orientationColumn, null, null, null);
        if (cur == null) {
            return false;
        }
        try {
            cur.moveToFirst();
            path = cur.getString(cur.getColumnIndex(orientationColumn[0]));
            if (path == null) {
                return false;
            }
            int ortIndex = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            if (ortIndex != -1) {
                rotation = cur.getInt(ortIndex);
                matrix.setRotate(rotation);
            }
        } catch (Exception e) {
            return false;
        } finally {
            cur.close();
        }
        return true;
    }
}
