/*
 * Stand-in for the dm7 barcode scanner's Result (me.dm7.barcodescanner.zbar): a scanned barcode.
 */
package me.dm7.barcodescanner.zbar;

public class Result {

    private final String contents;
    private final BarcodeFormat barcodeFormat;

    Result(String contents, BarcodeFormat barcodeFormat) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
