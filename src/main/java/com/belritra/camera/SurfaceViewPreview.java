/*
 * Shows the camera preview on a SurfaceView created here. It forwards the surface's creation, size
 * changes and destruction to the PreviewListener, and bindCamera points a camera at that surface.
 */
package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class SurfaceViewPreview implements CameraPreview {
	SurfaceView surfaceView;
	PreviewListener listener;

	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// On creation the listener gets the view's current size, because the holder callback
			// gives no size here.
			listener.onPreviewCreated(SurfaceViewPreview.this,surfaceView.getWidth(),surfaceView.getHeight());
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			listener.onPreviewSizeChanged(SurfaceViewPreview.this,width,height);
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			listener.onPreviewDestroyed(SurfaceViewPreview.this);
		}
	};
	
	public SurfaceViewPreview(Context context, PreviewListener listener) {
		surfaceView = new SurfaceView(context);
		this.listener = listener;
		// Push-buffer type is needed for camera preview on old Android versions; newer ones ignore
		// it.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(callback);
	}
	
	@Override
	public View getPreviewView() {
		return surfaceView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindCamera(Camera camera) throws IOException {
		// Throws IOException when the surface is not usable for preview.
		camera.setPreviewDisplay(surfaceView.getHolder());
	}
}
