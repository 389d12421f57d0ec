package org.renralor.android.g4partner.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws card barcodes with zxing. The type stored on a card is the name of the zbar format it was
 * scanned with ("EAN13", "QRCODE", ...).
 */
public class BarcodeUtils {

    /**
     * Returns null for a card without a barcode. Contents the format can't hold throw
     * WriterException.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (IllegalArgumentException e) {
            throw new WriterException(e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Maps a zbar format name to zxing ("EAN13" to EAN_13). Cards never scanned, and formats
     * zxing can't draw, get CODE_128.
     */
    public static BarcodeFormat getFormat(String type) {
        if ("ISBN13".equals(type)) {
            return BarcodeFormat.EAN_13;
        }
        if ("I25".equals(type)) {
            return BarcodeFormat.ITF;
        }
        for (BarcodeFormat format : BarcodeFormat.values()) {
            if (format.name().replace("_", "").equals(type)) {
                return format;
            }
        }
        return BarcodeFormat.CODE_128;
    }

    public static String getFormatString(me.dm7.barcodescanner.zbar.BarcodeFormat format) {
        return format.getName();
    }
}
