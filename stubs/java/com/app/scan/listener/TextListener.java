package com.app.scan.listener;

/**
 * Stands in for the barcode SDK's listener for the text entered in the overlay's search bar.
 */
public interface TextListener {
    void onTextEntered(CharSequence text);
}
