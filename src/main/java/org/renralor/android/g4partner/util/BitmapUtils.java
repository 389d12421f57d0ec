package org.renralor.android.g4partner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loading, turning and saving the card photos.
 */
public class BitmapUtils {

    /**
     * Decodes the image at uri subsampled by a power of two: as small as possible while still at
     * least reqWidth x reqHeight, and never longer than maxSize on either side.
     */
    public static Bitmap decodeBitmapFromResource(Context context, Uri uri, int reqWidth, int reqHeight, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        while ((width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight)
                || Math.max(width, height) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Turns the bitmap upright as the EXIF orientation of the image at uri says.
     */
    public static Bitmap rotateBitmapIfNeeded(Context context, Uri uri, Bitmap bitmap) throws IOException {
        ExifInterface exif;
        if ("file".equals(uri.getScheme())) {
            exif = new ExifInterface(uri.getPath());
        } else {
            // reading EXIF from a stream needs API 24
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                exif = new ExifInterface(in);
            }
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as PNG. A null bitmap (nothing to crop yet) writes nothing.
     */
    public static void saveBitmapToLocation(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.e(e);
        }
    }
}
