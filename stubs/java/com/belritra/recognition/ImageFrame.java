package com.belritra.recognition;

/**
 * Stands in for the barcode SDK's description of a camera frame handed to recognition: its
 * luminance plane's format and geometry.
 */
public class ImageFrame {

	/** The luminance plane of an NV21 preview frame. */
	public static final int FORMAT = 1;

	int format;
	int width;
	int height;
	int stride;
	int offset;
	int rowStride;
	int length;
	int capacity;

	public void setFormat(int format) {
		this.format = format;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setStride(int stride) {
		this.stride = stride;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setRowStride(int rowStride) {
		this.rowStride = rowStride;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
}
