package com.belritra.recognition;

/**
 * Stands in for the barcode SDK's base of its native wrappers: an object known by a handle that
 * Native gave out.
 */
public abstract class NativeObject {

	protected long handle;

	public NativeObject(long handle) {
		this.handle = handle;
	}

	public long getHandle() {
		return handle;
	}

	protected abstract void release(long handle);
}
