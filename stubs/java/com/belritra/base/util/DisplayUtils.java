package com.belritra.base.util;

import android.content.Context;

import com.belritra.camera.CameraController;

/**
 * Stands in for the barcode SDK's display helper of its engine.
 */
public class DisplayUtils {

	/**
	 * The display's rotation in degrees.
	 */
	public static int getDisplayRotation(Context context) {
		return CameraController.getScreenRotation(context);
	}
}
