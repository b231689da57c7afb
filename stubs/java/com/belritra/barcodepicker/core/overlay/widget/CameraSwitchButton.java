package com.belritra.barcodepicker.core.overlay.widget;

import android.content.Context;
import android.hardware.Camera;

import com.belritra.view.geometry.ScanArea;
import com.belritra.view.state.StateImageButton;

/**
 * Stands in for the barcode SDK's camera switch button, top right. Its visibility setting: 0
 * never, 1 on tablets, 2 always (ScanOverlayView reads it).
 */
public class CameraSwitchButton extends StateImageButton {

    private int visibility = 0;
    private String descriptionWhenBack = null;
    private String descriptionWhenFront = null;

    public CameraSwitchButton(Context context, boolean compact) {
        super(context, new ScanArea(0.9f, 0.08f, 48));
    }

    /**
     * 1 is the front camera, 0 the back one.
     */
    public void setCameraFacingDirection(int facing) {
        setContentDescription(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? descriptionWhenFront : descriptionWhenBack);
    }

    public int getVisibilityMode() {
        return visibility;
    }

    public void setVisibilityMode(int visibility) {
        this.visibility = visibility;
    }

    public void setContentDescriptionWhenBack(String description) {
        descriptionWhenBack = description;
    }

    public void setContentDescriptionWhenFront(String description) {
        descriptionWhenFront = description;
    }

    public void updateLayout(int width, int height, int top) {
        area.place(this, width, height, top);
    }
}
