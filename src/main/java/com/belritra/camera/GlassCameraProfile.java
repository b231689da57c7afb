/*
 * Camera profile with default flags that pins the preview near 30 fps, applies exposure bias, and
 * starts with continuous focus parameters.
 */
package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.belritra.camera.focus.ContinuousFocusParameters;
import com.belritra.camera.focus.FocusParameters;

/** A class to provide camera parameters for Google Glass.
 */
public class GlassCameraProfile extends CameraProfile {
    public GlassCameraProfile(Context context) {
        super(context);
    }

    @Override
    public void applyCameraSettings(Camera.Parameters parameters, float exposureCompensation) {
        // One exact model name gets a locked 30000..30000 range. Others take the supported range
        // with the highest maximum at or below 30000.
        if (Build.MODEL.equals("glass1")) {
            // force the actual frame rate
            parameters.setPreviewFpsRange(30000, 30000);
        } else {
            applyClosestFpsRange(parameters, 30000, false);
        }

        // The profile bias is 0 here, so a requested -1 becomes 0, while 1.5 stays.
        applyExposureBias(
                parameters,
                Math.max(getExposureBias(), exposureCompensation));
    }

    @Override
    public FocusParameters createSettings() {
        return new ContinuousFocusParameters();
    }
}
