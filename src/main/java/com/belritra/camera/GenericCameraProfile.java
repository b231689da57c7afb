package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/** A class to provide appropriate parameters for
 * the Nexus 5 and Nexus 6P cameras.
 */
public class GenericCameraProfile extends CameraProfile {

    GenericCameraProfile(Context context) {
        // Mirrored, flash not forced off, and a bias of -1, so requests below -1 are raised to -1.
        super(context, false, true, false, -1);
    }

    @Override
    public void applyCameraSettings(Camera.Parameters parameters, float exposureCompensation) {
        CameraProfile.applyExposureBias(
                parameters,
                Math.max(getExposureBias(), exposureCompensation));

        // Order of preference: exactly 7 to 30 fps, then the 30 fps range with the smallest
        // minimum, then the closest range at or below 30 fps.
        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();

        // we try to use any of the ranges with maximum value = 30000 and favor
        // a minimum that is set to 7000
        for (int[] range : fpsRanges) {
            // if the maximum is 30000 and the minimum is precisely 7000 that's the range we want
            if (range[0] == 7000 && range[1] == 30000) {
                parameters.setPreviewFpsRange(7000, 30000);
                return;
            }
        }

        // if we haven't found a 7000 range, we find a range with any min and a max of 30000
        // and choose the one with the smallest minimum
        int minimum = 30000;
        int[] winner = null;
        for (int[] range : fpsRanges) {
            // The minimum must be strictly below 30000, so a locked [30000,30000] range is never
            // chosen here.
            if (range[0] < minimum && range[1] == 30000) {
                minimum = range[0];
                winner = range;
            }
        }

        if (winner != null) {
            parameters.setPreviewFpsRange(winner[0], winner[1]);

            return;
        }

        // if everything fails we let the call find the best fpsRange
        CameraProfile.applyClosestFpsRange(parameters, 30000, false);
    }
}
