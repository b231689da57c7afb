package com.belritra.camera.focus;

/**
 * Stands in for the barcode SDK's camera focus parameters; the camera code picks them by kind
 * (fixed or continuous) and reads nothing from them.
 */
public abstract class FocusParameters {
}
