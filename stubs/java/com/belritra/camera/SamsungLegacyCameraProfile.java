package com.belritra.camera;

import android.content.Context;

/**
 * Stands in for the barcode SDK's profile of older Samsung cameras: the general profile's settings
 * (mirrored, no forced flash, no autofocus) with the given exposure bias.
 */
class SamsungLegacyCameraProfile extends DefaultCameraProfile {

    SamsungLegacyCameraProfile(Context context, float exposureBias) {
        super(context, false, true, false, exposureBias);
    }
}
