package com.belritra.camera;

import android.content.Context;

/**
 * Stands in for the barcode SDK's Galaxy S5 camera profile: the Nexus profile's settings.
 */
class GalaxyS5CameraProfile extends GenericCameraProfile {

    GalaxyS5CameraProfile(Context context) {
        super(context);
    }
}
