/*
 * Shows a ZBar camera scanner as a dialog fragment. The camera runs only between onResume and
 * onPause. handleResult passes the decoded contents and format to the target fragment and then
 * closes the dialog.
 */
package org.renralor.android.g4partner.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * A full-screen camera barcode scanner. The first code read goes to the target fragment, which
 * must be a ScanListener, and the dialog closes.
 */
public class BarcodeScannerFragment extends DialogFragment implements ZBarScannerView.ResultHandler {

    public interface ScanListener {
        void onScanFinished(String text, BarcodeFormat barcodeFormat);
    }

    /**
     * Created in onCreateView and used by the lifecycle methods below. It exists before onResume
     * starts the camera.
     */
    private ZBarScannerView scannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scannerView = new ZBarScannerView(getActivity());
        return scannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so the first decode already has a
        // receiver.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera on pause frees it whenever the dialog leaves the foreground,
        // including after dismiss.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        ((ScanListener) getTargetFragment()).onScanFinished(result.getContents(), result.getBarcodeFormat());
        // Closing the dialog right after the first result keeps the target fragment from getting
        // further scans.
        dismiss();
    }
}
