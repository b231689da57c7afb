package com.belritra.barcodepicker;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belritra.recognition.RecognitionSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the barcode SDK's scan settings, which the engine applies. Areas and points are
 * fractions of the frame. What nothing in the app sets answers its default.
 */
public class ScanSettings {

	private final RecognitionSettings recognitionSettings = new RecognitionSettings();
	private final HashMap<String, Object> settingsMap = new HashMap<String, Object>();
	/** The restricted scan area in landscape (0) and portrait (1): the whole frame. */
	private final RectF[] restrictedAreas = { new RectF(0, 0, 1, 1), new RectF(0, 0, 1, 1) };
	private PointF pointOfInterest = new PointF(0.5f, 0.5f);
	private boolean scanAreaEnabled = false;
	private float zoomLevel = 0;
	private int displayRotation = 0;
	private int cameraFacing = 0;

	public static ScanSettings create() {
		return new ScanSettings();
	}

	public RecognitionSettings getRecognitionSettings() {
		return recognitionSettings;
	}

	public RecognitionSettings.Symbology getSymbologySettings(int symbology) {
		return recognitionSettings.getSymbologySettings(symbology);
	}

	public void setCodeEnabled(int symbology, boolean enabled) {
		getSymbologySettings(symbology).setEnabled(enabled);
	}

	public void put(String key, Object value) {
		settingsMap.put(key, value);
	}

	public Map<String, Object> getSettingsMap() {
		return settingsMap;
	}

	public RectF getRestrictedArea(int orientation) {
		return restrictedAreas[orientation];
	}

	public void setRestrictedArea(int orientation, RectF area) {
		restrictedAreas[orientation] = area;
	}

	public PointF getPointOfInterest() {
		return pointOfInterest;
	}

	public void setPointOfInterest(float x, float y) {
		pointOfInterest = new PointF(x, y);
	}

	public void setScanAreaEnabled(boolean enabled) {
		scanAreaEnabled = enabled;
	}

	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setDisplayRotation(int rotation) {
		displayRotation = rotation;
	}

	public int getCameraFacing() {
		return cameraFacing;
	}

	/**
	 * One of the Camera.CameraInfo.CAMERA_FACING_* constants.
	 */
	public void setCameraFacing(int facing) {
		cameraFacing = facing;
	}

	public float getZoomRatio() {
		return 0;
	}

	public boolean isTorchEnabled() {
		return false;
	}

	public boolean isRotationLocked() {
		return false;
	}

	/**
	 * Null: no focus point is set at the start.
	 */
	public PointF getFocusPoint() {
		return null;
	}
}
