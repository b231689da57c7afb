package com.belritra.barcodepicker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;

import com.belritra.barcodepicker.core.EngineConfiguration;
import com.belritra.barcodepicker.core.EngineThread;
import com.belritra.barcodepicker.core.ProcessorListener;
import com.belritra.barcodepicker.core.RecognitionController;
import com.belritra.barcodepicker.overlay.ScanOverlayView;
import com.belritra.camera.CameraPreview;
import com.belritra.camera.CameraProfile;
import com.belritra.camera.SurfaceViewPreview;

import java.lang.ref.WeakReference;

/**
 * Stands in for the barcode SDK's scanner view: the camera preview with the scan overlay on top,
 * both run by the engine thread. Build it on the main thread.
 */
public class BarcodePicker extends FrameLayout {

	private final EngineThread engine;
	private OnScanListener onScanListener = null;

	/**
	 * Kept here because the engine holds its scan listeners weakly. Called on the engine thread.
	 */
	private final ScanListener scanListener = new ScanListener() {
		@Override
		public void onScan(RecognitionController controller) {
			onScanListener.onScan(controller);
		}
	};

	public BarcodePicker(Activity activity, ScanSettings settings) {
		super(activity);
		engine = EngineThread.getInstance();
		CameraProfile profile = CameraProfile.createForModel(activity, Build.MODEL);
		EngineConfiguration resource = new EngineConfiguration();
		resource.contextRef = new WeakReference<Context>(activity);
		resource.cameraProfile = profile;
		resource.settings = settings;
		engine.configure(resource);

		SurfaceViewPreview preview = new SurfaceViewPreview(activity, new CameraPreview.PreviewListener() {
			// The camera shows its preview on the new surface.
			@Override
			public void onPreviewCreated(CameraPreview preview, int width, int height) {
				engine.setPreview(preview);
			}

			@Override
			public void onPreviewSizeChanged(CameraPreview preview, int width, int height) {
			}

			@Override
			public void onPreviewDestroyed(CameraPreview preview) {
			}
		});
		final ScanOverlayView overlay = new ScanOverlayView(activity, engine, profile, false);
		engine.setProcessorListener(new ProcessorListener() {
			@Override
			public void onReset() {
			}

			@Override
			public void onProcess(RecognitionController controller) {
				overlay.handleScanResult(controller);
			}
		});
		addView(preview.getPreviewView());
		addView(overlay);
	}

	public void setOnScanListener(OnScanListener listener) {
		onScanListener = listener;
		engine.addScanListener(scanListener);
	}

	/**
	 * Starts scanning: opens the camera.
	 */
	public void startScanning() {
		engine.startScanning(false);
	}

	/**
	 * Pauses scanning; the camera stays open.
	 */
	public void pauseScanning() {
		engine.pause();
	}

	/**
	 * Resumes scanning after pauseScanning().
	 */
	public void resumeScanning() {
		engine.resumeScanning();
	}

	/**
	 * Stops scanning and closes the camera; returns once the engine has done so.
	 */
	public void stopScanning() {
		engine.stopBlocking();
	}
}
