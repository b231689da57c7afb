/*
 * Callback that receives each camera preview frame with its pixel dimensions.
 */
package com.belritra.camera;

public interface FrameListener {
	public void onPreviewFrame(byte[] imageData, int imageWidth, int imageHeight);
}
