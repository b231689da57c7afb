package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

public class FocusZoomConfig extends CameraProfile {

	public FocusZoomConfig(Context context, boolean autoFocus, boolean autoExposure, boolean focusOnTap, float exposureCompensation) {
		super(context, autoFocus, autoExposure, focusOnTap, exposureCompensation);
	}

	@Override
	public void applyCameraSettings(Camera.Parameters params, float exposureBias) {
		applyExposureBias(params, Math.max(getExposureBias(), exposureBias));
		applyClosestFpsRange(params, 30000, false);
	}

}
