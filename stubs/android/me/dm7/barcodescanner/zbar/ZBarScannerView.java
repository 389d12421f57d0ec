/*
 * Stand-in for the dm7 barcode scanner's ZBarScannerView (me.dm7.barcodescanner.zbar), whose camera
 * preview and native ZBar decoder can't run here: it opens the platform camera, reads its preview
 * frames with ZXing (zxing core is in the build) and, at the first barcode of a ZBar format, stops
 * the camera and hands the result to the ResultHandler, as the real view does. It shows no preview.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultHandler resultHandler;
    private Camera camera;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        List<com.google.zxing.BarcodeFormat> formats = new ArrayList<>();
        for (com.google.zxing.BarcodeFormat format : com.google.zxing.BarcodeFormat.values()) {
            if (toZBar(format) != BarcodeFormat.NONE) {
                formats.add(format);
            }
        }
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, formats));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Opens the back camera, if there is one, and starts reading its frames.
     */
    public void startCamera() {
        camera = Camera.open();
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        try {
            com.google.zxing.Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height,
                            false))));
            stopCamera();
            if (resultHandler != null) {
                resultHandler.handleResult(new Result(result.getText(), toZBar(result.getBarcodeFormat())));
            }
        } catch (NotFoundException e) {
            // no barcode in this frame: the next one is read
        }
    }

    /**
     * ZXing names the ZBar formats it shares with underscores (EAN_13 for EAN13, QR_CODE for QRCODE).
     */
    private static BarcodeFormat toZBar(com.google.zxing.BarcodeFormat format) {
        return BarcodeFormat.getFormatByName(format.name().replace("_", ""));
    }
}
