package com.belritra.internal.util;

import android.content.Context;

import com.belritra.camera.CameraController;

/**
 * Stands in for the barcode SDK's display helper of its overlay.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return com.belritra.view.util.DisplayUtils.dpToPx(context, dp);
    }

    /**
     * The display's rotation in degrees.
     */
    public static int getRotation(Context context) {
        return CameraController.getScreenRotation(context);
    }
}
