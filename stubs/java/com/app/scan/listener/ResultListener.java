package com.app.scan.listener;

/**
 * Stands in for the barcode SDK's listener for the overlay's results: each scanned code, and the
 * text entered in its search bar.
 */
public interface ResultListener {
    void onBarcodeScanned(String data, String symbologyName);

    void onTextEntered(CharSequence text);
}
