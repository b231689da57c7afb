/*
 * Applies whichever exposure bias is larger, the profile's or the requested one (profile 0.5,
 * request 0.2 gives 0.5), then the frame-rate range closest to 30000.
 */
package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

public class DefaultCameraProfile extends CameraProfile {

	public DefaultCameraProfile(Context context, boolean flashOff, boolean mirrored, boolean autoFocus, float exposureBias) {
		super(context, flashOff, mirrored, autoFocus, exposureBias);
	}

	@Override
	public void applyCameraSettings(Camera.Parameters params, float exposureBias) {
		applyExposureBias(params, Math.max(getExposureBias(), exposureBias));
		applyClosestFpsRange(params, 30000, false);
	}

}
