/*
 * Contract for a view showing camera frames: bindCamera connects a Camera to it, and
 * PreviewListener hears of its creation, resizing and destruction.
 */
package com.belritra.camera;

import android.hardware.Camera;
import android.view.View;

import java.io.IOException;

public interface CameraPreview {
    interface PreviewListener {
        void onPreviewDestroyed(CameraPreview preview);

        void onPreviewSizeChanged(CameraPreview preview, int width, int height);

        void onPreviewCreated(CameraPreview preview, int width, int height);
    }

    void bindCamera(Camera camera) throws IOException;

    View getPreviewView();
}
