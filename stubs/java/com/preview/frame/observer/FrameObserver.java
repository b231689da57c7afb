package com.preview.frame.observer;

/**
 * Stands in for the barcode SDK's observer of each processed camera frame.
 */
public interface FrameObserver {
	void onFrame(byte[] data, int width, int height);
}
