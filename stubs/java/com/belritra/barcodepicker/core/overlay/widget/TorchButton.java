package com.belritra.barcodepicker.core.overlay.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.belritra.camera.CameraController;
import com.belritra.view.geometry.ScanArea;
import com.belritra.view.state.StateImageButton;

/**
 * Stands in for the barcode SDK's torch button, top left: the "on" and "off" states show the
 * images set for them.
 */
public class TorchButton extends StateImageButton {

    private boolean visibleIfTorchAvailable = true;
    private String descriptionWhenOn = null;
    private String descriptionWhenOff = null;

    public TorchButton(Context context, boolean compact) {
        super(context, new ScanArea(0.1f, 0.08f, 48));
    }

    /**
     * Called on every draw, so it changes the image only when the torch's state differs.
     */
    public void setTorchState(CameraController.FlashState state) {
        if (state == CameraController.FlashState.ON && !"on".equals(getState())) {
            showOnState();
        } else if (state == CameraController.FlashState.OFF && !"off".equals(getState())) {
            showOffState();
        }
    }

    public void showOnState() {
        setState("on");
        setContentDescription(descriptionWhenOn);
    }

    public void showOffState() {
        setState("off");
        setContentDescription(descriptionWhenOff);
    }

    public void setImage(String state, Bitmap image) {
        setStateBitmap(state, image);
    }

    public void setContentDescriptionWhenOn(String description) {
        descriptionWhenOn = description;
    }

    public void setContentDescriptionWhenOff(String description) {
        descriptionWhenOff = description;
    }

    public boolean isVisibleIfTorchAvailable() {
        return visibleIfTorchAvailable;
    }

    public void setVisibleIfTorchAvailable(boolean visible) {
        visibleIfTorchAvailable = visible;
    }

    public void updateLayout(int width, int height, int top) {
        area.place(this, width, height, top);
    }
}
