package com.belritra.camera;

/**
 * This interface can be implemented to be notified of camera events.
 */
public interface CameraListener {
    /**
     * This method is invoked when the camera is ready.
     */
    void onCameraReady();

    /**
     * This method is used to notify that the preview size has changed.
     * @param facing The facing (front/back) of the camera whose preview changed.
     * @param width The width in pixels.
     * @param height The height in pixels.
     */
    void onPreviewSizeChanged(CameraController.CameraFacing facing, int width, int height);

    /**
     * This method is invoked if an error occurred.
     * @param reason The error message.
     */
    void onError(String reason);
}
