package com.belritra.camera.focus;

/**
 * Stands in for the barcode SDK's fixed focus parameters.
 */
public class FixedFocusParameters extends FocusParameters {
}
