package com.belritra.camera.focus;

/**
 * Stands in for the barcode SDK's continuous focus parameters.
 */
public class ContinuousFocusParameters extends FocusParameters {
}
