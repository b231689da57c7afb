/*
 * Opens a camera with android.hardware.Camera, configures it from a CameraProfile and streams its
 * preview frames to frameListener. openCamera(Context) picks a camera id and then runs
 * startPreview, which applies size, focus, flash and zoom settings, binds the preview surface,
 * sets the display orientation, sizes the callback buffers and starts the preview. Each frame
 * arrives in one of previewBuffers and must be handed back through processFrame before the camera
 * can fill that buffer again. Tap focus is throttled by focusReady: applyFocusArea clears it, and
 * FocusHandler sets it again when the autofocus callback fires.
 */
package com.belritra.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives a camera through android.hardware.Camera. Preview frames arrive in reusable NV21 callback
 * buffers and are passed on to frameListener.
 */
public class LegacyCamera extends CameraController {

	private Camera 			   				camera 						= null;
	private int								cameraId					= -1;
	private ArrayList<byte[]>  				previewBuffers 				= new ArrayList<byte[]>();
	/**
	 * Number of callback buffers, set by computeBufferCount each time openCamera(Context) opens a
	 * camera.
	 */
	private int 							bufferCount;
	/**
	 * Bit flags built by FocusModeFilter from the focus modes the profile allows.
	 */
	private int 							focusModeFlags 				= 0;
	private String							flashMode					= Camera.Parameters.FLASH_MODE_OFF;
	private FlashState 						torchState					= FlashState.OFF;
	private int 							maxZoom 					= 0;
	/**
	 * Only one of zoomLevel and zoomRatio is in use at a time; each setter resets the other, and
	 * configureZoom prefers the ratio when it is above zero.
	 */
	private int 							zoomLevel					= 0;
	private float							zoomRatio					= 0.0f;
	/**
	 * focusReady is false while an autofocus started by applyFocusArea is running, and
	 * lastFocusTime lets a cycle older than 10 seconds be abandoned.
	 */
	private boolean							focusReady					= true;
	private long							lastFocusTime				= 0;
	private FocusHandler 					focusHandler 				= new FocusHandler();

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override public void onPreviewFrame(byte[] data, Camera camera) {
			// data is one of previewBuffers, and its size matches previewWidth and previewHeight
			// as set by configureBuffers.
			frameListener.onPreviewFrame(data, previewWidth, previewHeight);
		}
	};

	@Override
	public void attachProfile(CameraProfile cameraProfile, FrameListener frameListener) {
		super.attachProfile(cameraProfile, frameListener);
	}


	@Override
	public boolean isOpen() {
		return camera != null;
	}

	@Override
	public void openCamera(Context context) throws Exception {
		// Does nothing when a camera is already open.
		if (camera == null) {
			bufferCount = computeBufferCount(context);

			// Preference order: the front camera if it was requested and the profile has one, then
			// the profile's back camera, then its front camera, then the default open.
			if (facing == CameraFacing.FRONT && profile.getFrontCameraId() >= 0) {
				openCamera(profile.getFrontCameraId());
				previewFacing = CameraFacing.FRONT;
			} else if (profile.getBackCameraId() >= 0) {
				openCamera(profile.getBackCameraId());
				previewFacing = CameraFacing.BACK;
			} else if (profile.getFrontCameraId() >= 0) {
				openCamera(profile.getFrontCameraId());
				previewFacing = CameraFacing.FRONT;
			} else {
				openCamera(-1);
				previewFacing = CameraFacing.BACK;
			}

			// Camera.open can return null, for example when the device reports no matching camera.
			if (camera == null)
				throw new Exception("The camera could not be opened.");

			startPreview(context);
		}
	}

	@SuppressWarnings("deprecation")
	private void openCamera(int id) {
		if (id >= 0) {
			this.cameraId = id;
			camera = Camera.open(id);
		} else {
			// Records the last back-facing camera index for getSensorOrientation and
			// isFrontFacing, while Camera.open() itself opens the first back-facing camera.
			int cameraCount = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					this.cameraId = i;
				}
			}
			camera = Camera.open();
		}
	}

	@Override
	protected void stopPreview(boolean detach) {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame reaches frameListener after the
			// preview stops.
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();

			if (detach) {
				cameraPreview = null;
			}
		}
	}

	@Override
	public void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;

			// Listeners get code 1 on close; startPreview sends 0 on start.
			notifyListeners(1, "");
		}
	}

	private void startPreview(Context context) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			// The profile's settings are committed first, so the configure steps below start from
			// the profile's parameters.
			profile.applyCameraSettings(params, exposureBias);
			camera.setParameters(params);

			configurePreviewSize(params, context);
			configureFocus(params);
			configureFlash(params);
			configureZoom(params);

			try {
				if (cameraPreview != null) {
					cameraPreview.bindCamera(camera);
				}
			} catch (IOException e) {
				// When the surface cannot be bound, the method returns without setting up buffers,
				// starting the preview or notifying listeners.
				e.printStackTrace();
				return;
			}

			bindPreview(context);
			// Buffers are queued after the surface and orientation are set and before
			// startPreview, so the first frames already have buffers to fill.
			configureBuffers(params);

			camera.startPreview();
			notifyListeners(0, "");
		}
	}

	private void configurePreviewSize(Camera.Parameters params, Context context) {
		int[] size = CameraProfile.getPreviewSize(context, camera);

		// These models always get 640x480, whatever getPreviewSize suggested.
		if (CameraProfile.isLegacyFlashDevice(android.os.Build.MODEL) ||
		    android.os.Build.MODEL.equals("VM670")) {
		    size[0] = 640;
		    size[1] = 480;
	    }

		params.setPreviewSize(size[0], size[1]);
		previewWidth = size[0];
		previewHeight = size[1];

		camera.setParameters(params);
	}

	private void configureFocus(Camera.Parameters params) {
		List<String> supportedFocusModes = params.getSupportedFocusModes();
		List<String> focusModes 		 = FocusModeFilter.filterFocusModes(supportedFocusModes, profile);

		focusModeFlags = FocusModeFilter.computeFocusFlags(focusModes);
		macroSupported = focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);
		lastFocusTime = System.currentTimeMillis();
		focusReady = true;
	}

	private void configureFlash(Camera.Parameters params) {
		flashMode = profile.chooseFlashMode(params);
		// hasTorch depends on the flashMode just chosen; a SWITCHING_ON state is settled to ON and
		// any other state besides ON becomes OFF.
		if (hasTorch()) {
			if(torchState == FlashState.ON || torchState == FlashState.SWITCHING_ON) {
				torchState = FlashState.ON;
				params.setFlashMode(flashMode);
			} else {
				torchState = FlashState.OFF;
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			camera.setParameters(params);
		}
	}

	private int getMaxZoom(Camera.Parameters params) {
		// Index of the last zoom ratio, which is the highest value setZoom accepts.
		return params.getZoomRatios().size() - 1;
	}

	private void configureZoom(Camera.Parameters params) {
		if (params.isZoomSupported()) {
			maxZoom = getMaxZoom(params);
			int zoom = zoomLevel;
			if(zoomRatio > 0.0f) {
				// The ratio is scaled to a zoom step, e.g. 0.5 with maxZoom 30 gives 15; a zero
				// result leaves the camera's zoom untouched.
				zoom = (int) (zoomRatio * maxZoom);
			}
			zoom = Math.min(this.maxZoom, zoom);
			if (zoom > 0) {
				params.setZoom(zoom);
				try {
					camera.setParameters(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void configureBuffers(Camera.Parameters params) {
		Camera.Size size = params.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// NV21 uses 12 bits per pixel, so a 640x480 frame needs 12*640*480/8 = 460800 bytes.
		int frameSize = (ImageFormat.getBitsPerPixel(ImageFormat.NV21) * size.width * size.height) / 8;
		// Buffers are kept across restarts and are only reallocated when the count or the frame
		// size changes.
		if (needsBufferRealloc(frameSize)) {
			previewBuffers.clear();
			for (int i = 0; i < bufferCount; i++) {
				byte[] buffer = new byte[frameSize];
				previewBuffers.add(buffer);
			}
		}

		queueBuffers();
	}

	/**
	 * Returns true when the list size differs from bufferCount or any buffer's length differs from
	 * frameSize.
	 */
	private boolean needsBufferRealloc(int frameSize) {
		if (previewBuffers.size() != bufferCount) {
			return true;
		}

		for (byte[] buffer : previewBuffers) {
			if (buffer.length != frameSize) {
				return true;
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private int computeBufferCount(Context context) {
		// Two buffers only on Android 4.0 or newer, a CPU ABI other than armeabi and a memory
		// class of at least 64 MB; otherwise one.
		int n = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !Build.CPU_ABI.equals("armeabi")) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am.getMemoryClass() >= 64) {
				n = 2;
			}
		}

		return n;
	}

	@Override
	public void bindPreview(Context context) {
		if (camera != null) {
			try {
				// Failures from setDisplayOrientation are logged and not passed on, so the preview
				// still starts.
				int rotation = computeDisplayOrientation(context);
				camera.setDisplayOrientation(rotation);
			} catch (RuntimeException e) {
				Log.w("BelritraSDK", "Failed to set display orientation");
			}
		}
	}

	@Override
	public int getSupportedFocusModes() {
		return focusModeFlags;
	}

	@Override
	public boolean hasTorch() {
		// A torch is reported whenever the profile chose any flash mode other than off.
		return !flashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
	}

	@Override
	public FlashState getFlashState() {
		return torchState;
	}

	@Override
	public void setFlashState(FlashState state) {
		// Only records the state; configureFlash applies it the next time the preview starts.
		this.torchState = state;
	}

	@Override
	public boolean isMacroSupported() {
		return macroSupported;
	}

	@Override
	public boolean attachPreview(CameraPreview cameraPreview) {
		// The preview is stored even when no camera is open, so the next startPreview binds it.
		this.cameraPreview = cameraPreview;
		if (camera != null) {
			try {
				if (this.cameraPreview != null) {
					this.cameraPreview.bindCamera(camera);
				}
			} catch (IOException e) {
				Log.e("BelritraSDK", "SbCamera.setPreviewDisplay() failed");
				return false;
			}
			// Focus settings queued in pendingFocus are applied once, after the camera is bound to
			// the new surface.
			if (pendingFocus != null) {
				applyFocusSettings(pendingFocus);
				pendingFocus = null;
			}
		}
		return true;
	}

	@Override
	public void processFrame(byte[] frame) {
		if (camera != null) {
			// Returns a consumed frame buffer to the camera's queue; with
			// setPreviewCallbackWithBuffer the camera drops frames when no buffer is queued.
			camera.addCallbackBuffer(frame);
		}
	}

	@Override
	public void queueBuffers() {
		if (camera != null) {
			// Clearing and re-registering the callback empties the camera's buffer queue before
			// every buffer is queued again.
			camera.setPreviewCallbackWithBuffer(null);
			camera.setPreviewCallbackWithBuffer(previewCallback);

			for (byte[] buffer : previewBuffers) {
				camera.addCallbackBuffer(buffer);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void applyFocusArea(final String focusMode, final Rect focusRect) {
		if (camera != null) {
			// A call made while focus is running and under 10 seconds old does nothing; a stuck
			// cycle is cancelled, and only the next call starts a new focus.
			boolean tooLong = (System.currentTimeMillis() - lastFocusTime) > 10000;
			if (tooLong && !focusReady) {
				camera.cancelAutoFocus();
				focusReady = true;
			} else if (focusReady) {
				Camera.Parameters params = camera.getParameters();
				params.flatten();
				params.setFocusMode(focusMode);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					List<Camera.Area> tapArea = new ArrayList<Camera.Area>();
					// The tap rectangle is in the camera's -1000 to 1000 area space with the top
					// weight of 1000, and is used for metering only when the profile is enabled.
					tapArea.add(new Camera.Area(focusRect, 1000));

					if (params.getMaxNumFocusAreas() > 0) {
						params.setFocusAreas(tapArea);
					}

					if (params.getMaxNumMeteringAreas() > 0 && profile.isEnabled()) {
						params.setMeteringAreas(tapArea);
					}
				}

				try {
					camera.setParameters(params);
				} catch (Exception e) {
					Log.e("BelritraSDK", "autoFocusOnArea: set parameters failed");
				}

				try {
					// The flag is cleared before autoFocus so that overlapping taps are ignored
					// until the callback's message reaches FocusHandler.
					focusReady = false;
					lastFocusTime = System.currentTimeMillis();
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							focusHandler.sendMessage(focusHandler.obtainMessage(0, LegacyCamera.this));
						}
					});
				} catch (Exception e) {
					Log.e("BelritraSDK", "autoFocusOnArea: auto focus failed");
				}
			}
		}
	}

	@Override
	public void applyFocusMode(String focusMode) {
		if (camera != null) {
			try {
				// Any running autofocus is cancelled before the new mode is set.
				camera.cancelAutoFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Camera.Parameters params = camera.getParameters();
			params.setFocusMode(focusMode);
			configureFocusArea(params);
			try {
				camera.setParameters(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void configureFocusArea(Camera.Parameters params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			List<Camera.Area> ranges = new ArrayList<Camera.Area>();
			// Focus areas are cleared and metering uses a centred square covering about the middle
			// 30% of the frame on each axis.
			ranges.add(new Camera.Area(new Rect(-300, -300, +300, +300), 1000));
			params.setFocusAreas(null);
			if (params.getMaxNumMeteringAreas() > 0) {
				params.setMeteringAreas(ranges);
			}
		}
	}
	
	@Override
	public void setZoomRatio(float ratio) {
		zoomRatio = ratio;
		zoomLevel = 0;
		// The ratio is kept for configureZoom after a restart; e.g. 0.5 with maxZoom 30 sets step
		// 15.
		applyZoom((int)(ratio * maxZoom));
	}

	@Override
	public void setZoomLevel(int level) {
		zoomLevel = level;
		zoomRatio = 0.0f;
		applyZoom(level);
	}

	private void applyZoom(int zoom) {
		if (camera != null) {
			// Clamped to 0..maxZoom, so level 40 with maxZoom 30 gives 30 and -5 gives 0.
			zoom = Math.max(0, Math.min(zoom, maxZoom));
			Camera.Parameters params = camera.getParameters();
			if (params.isZoomSupported()) {
				params.setZoom(zoom);
				try {
					camera.setParameters(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int getSensorOrientation() {
		int orientation;

		// Falls back to 90 degrees when no camera index was recorded.
		if (cameraId < 0) {
			orientation = 90;
		} else {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			orientation = info.orientation;
		}

		return orientation;
	}

	@Override
	public boolean isFrontFacing() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Reads the facing of the recorded camera index.
		Camera.getCameraInfo(cameraId, info);

		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}



	// Marks the camera ready for the next auto focus once a focus cycle has finished.
	@SuppressLint("HandlerLeak")
	private static class FocusHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the camera passed by obtainMessage in applyFocusArea; this runs on the
			// looper of the thread that created the LegacyCamera.
			LegacyCamera legacyCamera = (LegacyCamera) msg.obj;

			switch (msg.what) {
			case 0x000:
				legacyCamera.focusReady = true;
				break;
			}
		}
	}
}
