/*
 * Runs a barcode-scanning engine on its own looper thread. Many public methods only post messages
 * to MessageHandler, which applies camera, listener and settings changes in queue order on that
 * thread. Camera preview buffers arrive through FrameListener. While scanning runs, each buffer is
 * queued as MSG_PROCESS_FRAME, and processFrame feeds it to the recognition context, updates
 * focus, notifies listeners and hands it back to the camera. Setters mark settingsDirty so the
 * next processed frame reapplies recognition settings. Camera failures go to ErrorHandler on the
 * main looper, which shows a dialog. MSG_CONFIGURE must be handled before scanning commands,
 * because it creates the recognition objects those commands use.
 */
package com.belritra.barcodepicker.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.preview.frame.observer.FrameObserver;
import com.belritra.base.util.DisplayUtils;
import com.belritra.barcodepicker.ProcessedFrameListener;
import com.belritra.barcodepicker.ScanListener;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.core.location.LocationProvider;
import com.belritra.camera.CameraController;
import com.belritra.camera.CameraController.CameraFacing;
import com.belritra.camera.CameraListener;
import com.belritra.camera.CameraPreview;
import com.belritra.camera.CameraProfile;
import com.belritra.camera.FocusSettings;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.ImageFrame;
import com.belritra.recognition.Native;
import com.belritra.recognition.RecognitionContext;
import com.belritra.recognition.RecognitionSettings;
import com.belritra.recognition.RecognitionWrapper;
import com.belritra.recognition.SymbologyCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;

/**
 * Extends HandlerThread so its looper can drive MessageHandler. The constructor already calls
 * start(), so calling start() again on an instance would throw IllegalThreadStateException.
 */
public class EngineThread extends HandlerThread {

	/**
	 * Last value passed to setFocusRange. It is kept so that the FocusStateMachine rebuilt in
	 * onPreviewSizeChanged can have it reapplied. 1 selects a near range, 2 selects a far range,
	 * and any other value leaves the machine's range untouched.
	 */
	private int focusRange;
	
	/**
	 * The singleton is held weakly. Once nothing else keeps the engine reachable, getInstance
	 * builds a fresh instance with a new thread.
	 */
	private static WeakReference<EngineThread> instance = null;
	
	/**
	 * Message handler - reference to the message handler this looper uses.
	 */
	private Handler messageHandler = null;
	
	/**
	 * Bound to the main looper because its only job is showing an AlertDialog, which has to be
	 * built and shown on the UI thread.
	 */
	private Handler errorHandler = null;

	/**
	 * Wrapper around Android camera
	 */
	private CameraController camera = null;
		
	/**
	 * Null until the first MSG_CONFIGURE is handled, and created only once after that. START,
	 * START_PAUSED, RESUME and the frame paths all call into it, so configuration has to be queued
	 * before them.
	 */
	private RecognitionContext recognitionContext = null;
	
	/**
	 * Pushes the settings' RecognitionSettings into the context. apply() is called only when
	 * settingsDirty is found set at the start of frame processing.
	 */
	private RecognitionWrapper recognitionWrapper = null;
	
	/**
	 * Set by every setter that touches settings, on whichever thread it runs. processFrame and
	 * processPreviewFrame test it, clear it and reapply the recognition settings once, so a burst
	 * of changes costs one apply.
	 */
	private boolean settingsDirty = false;
	
	/**
	 * Created in onPreviewSizeChanged and rebuilt on every preview size change. applyFocusPoint
	 * and setFocusRange skip it while it is still null.
	 */
	private FocusStateMachine focusStateMachine = null;
	
	/**
	 * Cached frame description for processFrame. It is rebuilt only when the preview width or
	 * height differs from the cached one.
	 */
	private ImageFrame imageFrame = null;
	
	private CameraPreview preview = null;
	
	/**
	 * Receives raw preview buffers once applyConfiguration attaches it to the camera together with
	 * the camera profile.
	 */
	private FrameListener frameListener = new FrameListener();
	/**
	 * Registered with the camera in the constructor. It reacts to camera errors and to preview
	 * size changes.
	 */
	private CameraCallback cameraCallback = new CameraCallback();
	
	/**
	 * Controls whether we process incoming frames or only return them to the camera - boolean
	 */
	private boolean running = false;
	
	/**
	 * Wrapper around some app callbacks
	 */
	private ProcessorListener stateListener = null;
	
	/**
	 * Camera preview frame observer, notified for each processed frame
	 */
	private WeakReference<FrameObserver> frameObserver = null;
	
	/**
	 * List of scan listeners that should get notified
	 */
	private List<WeakReference<ScanListener>> scanListeners = null;
	
	/**
	 * Held weakly, like scan listeners. They are told about every processed frame, whereas scan
	 * listeners hear only about frames where the session has codes.
	 */
	private List<WeakReference<ProcessedFrameListener>> frameListeners = null;
	
	/**
	 * Current scan settings
	 */
	private ScanSettings settings = null;
	/**
	 * Configuration for the camera
	 */
	private CameraProfile cameraCapabilities = null;
	/**
	 * Flag forcing portrait orientation.
	 */
	private boolean rotationLocked = false;
	
	/**
	 * Last display rotation that was propagated
	 */
	private int lastRotation = -1;
	
	/**
	 * Built on the wrapper's context in the first applyConfiguration. Listeners can set its
	 * pending or paused flags, and handleSessionChange turns those flags into STOP or PAUSE.
	 */
	private RecognitionController scanSession = null;
	
	/**
	 * Held weakly. Every method that needs the context checks get() and skips its work once the
	 * context has been collected.
	 */
	private WeakReference<Context> contextRef = null;		
	
	/**
	 * Starts as NO, but the constructor switches it to IF_AVAILABLE.
	 */
	private LocationMode locationMode = LocationMode.NO;
	/**
	 * Wall-clock millis of the last location fetch. The starting value 0 makes the first running
	 * frame fetch a location right away.
	 */
	private long lastLocationUpdate = 0;
	
	/**
	 * Sets up the thread, both handlers and the camera controller. Recognition objects and
	 * settings are left null until configure() is processed.
	 */
	public EngineThread() {
		super("engine thread");
		this.scanListeners = new ArrayList<WeakReference<ScanListener>>();
		this.frameListeners = new ArrayList<WeakReference<ProcessedFrameListener>>();
		
		// start() must run before getLooper(). getLooper() waits for the looper to exist and
		// returns null if the thread is not alive.
		start();
		
		// Everything posted through messageHandler runs on this new thread, in the order it was
		// posted.
		this.messageHandler = new MessageHandler(getLooper());
		this.errorHandler = new ErrorHandler(Looper.getMainLooper());
		
		this.frameObserver = null;
		this.lastRotation = -1;
		this.stateListener = null;
		this.camera = CameraController.createController();
		this.camera.addListener(cameraCallback);
		this.locationMode = LocationMode.IF_AVAILABLE;
	}
	
	/**
	 * Returns the live instance. If it was never created or has been garbage-collected, builds a
	 * new one and stores it weakly.
	 */
	public static EngineThread getInstance() {
		EngineThread instance = null;
		if(EngineThread.instance != null)
		{
			instance = EngineThread.instance.get();
		}
        if(instance == null) {
        	instance = new EngineThread();
        	EngineThread.instance = new WeakReference<EngineThread>(instance);
        } 
        return instance;
	}
	
	public String getLicenseName() {
		return Native.sc_license_name();
	}
	
	/**
	 * Adds the scan listener to receive scan results
	 */
	public void addScanListener(ScanListener scanListener) {
		// Posted so the listener list is touched only on the engine thread. Null listeners and
		// listeners already in the list are dropped in addScanListenerInternal.
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ADD_SCAN_LISTENER, scanListener));
	}
	
	/**
	 * Sets the "tiny" option of the corresponding symbology.
	 */
	public void setTinyEnabled(boolean enabled) {
		// Runs on the caller's thread and edits settings directly. The change reaches recognition
		// only when the next processed frame finds settingsDirty set.
		settings.getSymbologySettings(Barcode.SYMBOLOGY_L).setOption("tiny", enabled);
		settingsDirty = true;
	}
	
	public void setCameraListener(CameraListener cameraListener) {
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ADD_CAMERA_LISTENER, cameraListener));
	}
	
	public void setProcessorListener(ProcessorListener processorListener) {
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SET_PROCESSOR_LISTENER, processorListener));
	}
	
	public void removeScanListener(ScanListener scanListener) {
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_REMOVE_SCAN_LISTENER, scanListener));
	}
	
	public void removeFrameListener(ProcessedFrameListener frameListener) {
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_REMOVE_FRAME_LISTENER, frameListener));
	}
	
	public void addFrameListener(ProcessedFrameListener frameListener) {
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ADD_FRAME_LISTENER, frameListener));
	}
	
	/**
	 * The barrier has two parties, this caller and the engine thread. The engine thread awaits
	 * only after handling STOP, so this method returns after the preview is detached and the
	 * camera is closed. If await throws, for example on interrupt, the exception is swallowed and
	 * the method returns without that guarantee.
	 */
	public void stopBlocking() {
		CyclicBarrier barrier = new CyclicBarrier(2);
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_STOP_BLOCKING, barrier));
		try {
			barrier.await();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs on the engine thread via MSG_SET_PROCESSOR_LISTENER. processFrame calls onProcess and
	 * PAUSE calls onReset on the stored listener.
	 */
	private void applyProcessorListener(ProcessorListener listener) {
		this.stateListener = listener;
	}

	/**
	 * Optional -> it will make the engine thread notify the frame listener for each frame it processed.
	 */
	public void setFrameObserver(FrameObserver observer) {
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SET_FRAME_OBSERVER, observer));
	}
	
 	/**
	 * Checks if the device support the given facing
	 * @param position
	 * @return true if the position is allowed
	 */
	public boolean trySetCameraFacing(int position) {
		// Checked synchronously against the profile stored by applyConfiguration, so unsupported
		// facings are refused without posting anything.
		if(!cameraCapabilities.supportsCameraFacing(position)) {
			return false;
		}
		// Frames queued for the old facing are dropped first. The facing change runs next, and
		// MSG_START_PREVIEW after it re-queues camera buffers.
		cancelPendingFrames();
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SET_CAMERA_POSITION, Integer.valueOf(position)));
		startPreview();
		return true;
	}
    
    /**
     * Removes only frame messages not yet handled, so those buffers never reach
     * camera.processFrame. Callers follow the change with startPreview so that camera.queueBuffers
     * runs after it.
     */
    private void cancelPendingFrames() {
    	messageHandler.removeMessages(MSG_PROCESS_FRAME);
    }
    
    private void startPreview() {
		messageHandler.sendEmptyMessage(MSG_START_PREVIEW);
    }
    
    public int getCameraPosition() {
    	// Any facing other than FRONT is reported as the back camera.
    	return (this.camera.getFacing() == CameraController.CameraFacing.FRONT) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }
    
	public boolean hasTorch() {
		if(camera != null) {
			return camera.hasTorch();		
		} else {
			return false;
		}
	}
	
	public CameraController.FlashState getTorchState() {
		if(camera == null) {
			return CameraController.FlashState.OFF;
		}
		return camera.getFlashState();
	}
	
	/**
	 * Synchronized on this. If the camera is closed, it only records the wanted state. If the
	 * camera is open, a request counts only from the opposite steady state: enabling only from
	 * OFF, disabling only from ON. Calls made while SWITCHING_ON or SWITCHING_OFF, or already in
	 * the target state, return early. Otherwise it sets the switching state and queues a camera
	 * restart, and refreshCamera applies that state.
	 */
	public void setTorchEnabled(boolean enabled) {
		synchronized(this) {
			if(!camera.isOpen()) {
				camera.setFlashState(enabled ? CameraController.FlashState.ON : CameraController.FlashState.OFF);
			} else {
				// Example: enabled=true while the state is SWITCHING_ON. The state is not OFF, so
				// the method returns and no second restart is queued.
				if(enabled && camera.getFlashState() != CameraController.FlashState.OFF ||
						        !enabled && camera.getFlashState() != CameraController.FlashState.ON) {
					return;
				} 
				if(enabled) {
					camera.setFlashState(CameraController.FlashState.SWITCHING_ON);
				} else {
					camera.setFlashState(CameraController.FlashState.SWITCHING_OFF);
				}
				cancelPendingFrames();
				messageHandler.sendMessage(messageHandler.obtainMessage(MSG_REFRESH_CAMERA));
				startPreview();
			}
		}
	}
	
	public void setPreview(CameraPreview preview) {
		// A null preview makes applyPreview stop scanning instead of attaching.
		Message msg = messageHandler.obtainMessage(MSG_CONFIGURE_PREVIEW, preview);
		messageHandler.sendMessage(msg);
	}
	
	public void requestOrientationUpdate(Context context) {
		Message msg = messageHandler.obtainMessage(MSG_UPDATE_ORIENTATION);
		// The context travels in msg.obj and becomes the argument of updateOrientation on the
		// engine thread.
		msg.obj = context;
		messageHandler.sendMessage(msg);		
	}
	
	public void setFocusPoint(PointF point) {
		// Placed at the front of the queue, ahead of any waiting frames, so the manual focus point
		// is set before the next queued frame is processed.
		messageHandler.sendMessageAtFrontOfQueue(messageHandler.obtainMessage(MSG_FOCUS_POINT, point));
	}

	/**
	 * START and START_PAUSED both reset recognition and open the camera. Only START sets running,
	 * so a paused start returns frames to the camera without recognizing them.
	 */
	public void startScanning(boolean paused) {
		cancelPendingFrames();
		if(!paused) {
			messageHandler.sendMessage(messageHandler.obtainMessage(MSG_COMMAND, EngineCommand.START));
		} else {
			messageHandler.sendMessage(messageHandler.obtainMessage(MSG_COMMAND, EngineCommand.START_PAUSED));			
		}
		startPreview();
	}
	
	public void pause() {
		cancelPendingFrames();
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_COMMAND, EngineCommand.PAUSE));		
		startPreview();
	}
	
	public void resumeScanning() {
		cancelPendingFrames();
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_COMMAND, EngineCommand.RESUME));		
		startPreview();
	}
	
	/**
	 * Runs on the engine thread, either from MSG_COMMAND or directly from handleSessionChange and
	 * MSG_STOP_BLOCKING.
	 */
	private void handleCommand(EngineCommand cmd) {
		switch(cmd) {
		case START:
			this.recognitionContext.reset();
			beginScanning(false);
			break;
		case START_PAUSED:
			this.recognitionContext.reset();
			beginScanning(true);
			break;
		case STOP:
			stopScanning();
			closeCamera();
			break;
		case RESUME:
			// Frames are recognized again from the next delivered buffer on. The context is reset
			// so results from before the pause are not carried over.
			this.running = true;
			this.recognitionContext.reset(); 
			if(this.scanListeners.isEmpty()) {
				//only reset the scan session when no scan listener is registered
				this.scanSession.resetRecognition();
			}
			break;
		case PAUSE:
			// FrameListener and processFrame both check running. Clearing it makes every later
			// buffer go straight back to the camera.
			this.running = false;
			if(this.stateListener != null) {
				this.stateListener.onReset();
			}
			break;
		}
	}	
	
	private void closeCamera() {
		camera.closeCamera();
	}
	
	/**
	 * Removing MSG_UPDATE_ROTATION ends the 60 ms polling loop that updateRotation keeps
	 * rescheduling.
	 */
	private void stopScanning() {
		this.running = false;
		this.camera.stopAndDetachPreview();
		this.recognitionContext.stop();
		messageHandler.removeMessages(MSG_UPDATE_ROTATION);
	}
	
	private void beginScanning(boolean paused) {
		// The session is reset before the camera opens, so results from an earlier run cannot
		// reach listeners on the first new frames.
		this.scanSession.reset();
		openCamera();
		if(!paused) {
			this.running = true;
		}		
	}
	
	/**
	 * Order matters here. Pending settings are applied first, then the buffer goes back to the
	 * camera early if not running. Otherwise the frame description is refreshed, location is
	 * updated, the frame is recognized, focus is advanced, listeners are notified and only then is
	 * the buffer handed back.
	 */
	private void processFrame(byte[] data) {
		if(camera != null) {
			if(settingsDirty) {
				settingsDirty = false;
				recognitionWrapper.apply(settings.getRecognitionSettings());
			}
			if(!running) {
				camera.processFrame(data);
				return;
			}
			if(imageFrame == null || imageFrame.getWidth() != camera.getPreviewWidth() || imageFrame.getHeight() != camera.getPreviewHeight()) {
				// Example: a 640x480 preview that changes to 1280x720 gets a new frame on its
				// first 1280x720 buffer. Frames of the same size reuse the cached one.
				imageFrame = this.createImageFrame(camera.getPreviewWidth(), camera.getPreviewHeight());
			}
			updateLocationIfNeeded();
			this.recognitionContext.process(imageFrame, data);
			// Passes true only when the camera supports macro and the profile is not autofocus.
			FocusSettings fsettings =  this.focusStateMachine.update(((camera.isMacroSupported() && !cameraCapabilities.isAutoFocus()))); 
			this.camera.applyFocusSettings(fsettings);
						
			if(this.stateListener != null) {
				this.stateListener.onProcess(this.scanSession);
			} 
			notifyScanListeners();
			notifyFrameListeners(data, camera.getPreviewWidth(), camera.getPreviewHeight());	
			if(frameObserver != null && frameObserver.get() != null) {
				frameObserver.get().onFrame(data, camera.getPreviewWidth(), camera.getPreviewHeight());
			}
			// Handed back only after every listener and the observer have read data synchronously
			// on this thread.
			this.camera.processFrame(data);
		
		}
	}
	
	/**
	 * Describes a width-by-height buffer whose stride equals the width. Example 640x480: length
	 * 307200, capacity 614400, which is twice the width times the height.
	 */
	private ImageFrame createImageFrame(int width, int height) {
		ImageFrame frame = new ImageFrame();
		frame.setFormat(ImageFrame.FORMAT);
		frame.setWidth(width);
		frame.setHeight(height);
		frame.setStride(width);
		frame.setOffset(0);
		frame.setRowStride(width);
		frame.setLength(width * height);
		frame.setCapacity(width * 2 * height);
		return frame;
	}
	/**
	 * Stops iterating as soon as a listener's callback leaves the session pending or paused,
	 * because handleSessionChange has then already stopped or paused the engine.
	 */
	private void notifyFrameListeners(byte[] data, int width, int height) {
		if(!frameListeners.isEmpty()) {
			for(WeakReference<ProcessedFrameListener> listenerRef : frameListeners) {
				if(listenerRef.get() != null) {
					listenerRef.get().onFrame(data, width,height, scanSession);
					if(handleSessionChange()) {
						return;
					}
				}
			}
		}
	}
	/**
	 * Pending takes priority: recognition is reset and STOP detaches the preview and closes the
	 * camera. Paused triggers PAUSE, then the flags are cleared so the same request is not seen
	 * twice. Returns true when either happened, so callers stop notifying.
	 */
	private boolean handleSessionChange() {
		if(this.scanSession.isPending()) {
			this.scanSession.resetRecognition();
			handleCommand(EngineCommand.STOP);
			return true;
		}
		if(this.scanSession.isPaused()) {
			handleCommand(EngineCommand.PAUSE);
			scanSession.clearFlags();
			return true;
		}
		return false;
	}
	private void notifyScanListeners() {
		// Scan listeners hear nothing on frames where the session holds no codes.
		if(!scanListeners.isEmpty() && scanSession.hasCodes()) {
			for(WeakReference<ScanListener> listenerRef : scanListeners) {
				if(listenerRef.get() != null) {
					listenerRef.get().onScan(scanSession);
					if(handleSessionChange()) {
						return;
					}
				}
			}
		}
	}
	
		
	/**
	 * Throttles location lookups to at most one every 10 seconds. Example: with lastLocationUpdate
	 * at 0, the first frame fetches. A frame 9000 ms after a fetch skips, and one 10001 ms after
	 * it fetches again. If the context is gone, the timestamp is not advanced, so the next frame
	 * tries again.
	 */
	private void updateLocationIfNeeded() {
		if(locationMode == LocationMode.NO) {
			return;
		}
		long timestamp = System.currentTimeMillis();
		long delta = timestamp - this.lastLocationUpdate;
		if(delta > 10000) {
			Context ctx = this.contextRef.get();
			if(ctx != null) {
				Location location = LocationProvider.getInstance().getLocation(ctx);
				setLocation(location);
				lastLocationUpdate = timestamp;
			}
		}
	}
		
	/**
	 * Drops frames that were processed under the old setup, queues the configuration, then
	 * re-queues buffers.
	 */
	public void configure(EngineConfiguration resource) {
		cancelPendingFrames();
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_CONFIGURE, resource));
		startPreview();
	}
	
	/**
	 * Replaces the context and clears scan listeners, observer, processor listener and rotation
	 * tracking. Frame listeners are kept. Attaches the profile with this engine's frame listener,
	 * forces the flash off and selects facing from the settings. The recognition context, settings
	 * and session are created only on the first call, so later calls reuse them. Finally it
	 * installs and applies the given settings.
	 */
	private void applyConfiguration(EngineConfiguration res) {
		this.contextRef = res.contextRef;
		this.preview = null;
		this.scanListeners.clear();
		this.frameObserver = null;
		this.lastRotation = -1;
		this.stateListener = null;
        camera.attachProfile(res.cameraProfile, this.frameListener);
        camera.setFlashState(CameraController.FlashState.OFF);
        CameraFacing currentFacing = CameraFacing.BACK;
        if(res.settings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        	currentFacing = CameraFacing.FRONT;
        }
        camera.setFacing(currentFacing);
        cameraCapabilities = res.cameraProfile;
		rotationLocked = res.rotationLocked;
		if(recognitionContext == null) {
			RecognitionContext.initialize(LibraryConfig.DEFAULT);
			recognitionContext = RecognitionContext.create(res.contextRef.get(), res.name, res.cacheFile);
			settings = ScanSettings.create();
			recognitionWrapper = RecognitionWrapper.create(recognitionContext, settings.getRecognitionSettings());
			scanSession = new RecognitionController(recognitionWrapper.getContext());
		}
		setSettings(res.settings);
	}

	/**
	 * Pushes each setting into the camera or the native scanner on the engine thread. The
	 * restricted area reads this.settings, which setSettings has already pointed at the same
	 * object.
	 */
	private void applySettings(ScanSettings settings) {
		applyCameraFacing(settings.getCameraFacing());
		setZoomRatio(settings.getZoomRatio());
		setPointOfInterest(settings.getPointOfInterest());
		// Called on the engine thread here. The camera is closed during configuration, so this
		// only records the flash state.
		setTorchEnabled(settings.isTorchEnabled());
		setRotationLocked(settings.isRotationLocked());
		updateRestrictedScanArea(this.settings);
		
		if(settings.getFocusPoint() != null) {
			setFocusPoint(settings.getFocusPoint());
		}
		applyExposureTargetBias(settings);
		settingsDirty = true;
	}
	
	/**
	 * Applies exposure bias only when the map holds the key. The value is cast to Float, so a
	 * stored value of another type throws ClassCastException.
	 */
	private void applyExposureTargetBias(ScanSettings settings) {
	   Map<String, Object> settingsMap = settings.getSettingsMap();

	   Iterator it = settingsMap.entrySet().iterator();
	   while (it.hasNext()) {
			Map.Entry<String, Object> pairs = (Map.Entry)it.next();
			if(pairs.getKey().equals("exposureTargetBias")) {
				camera.setExposureBias((Float)settingsMap.get("exposureTargetBias"));
				break;
			}
	   }
	}
	
	/**
	 * Converts the view-relative scan area and point of interest into recognition coordinates.
	 * Both are rotated by minus the rotation around the centre (0.5, 0.5) and mirrored
	 * horizontally for the front camera. Rotation is 90 when locked, or when there is no context.
	 * Example at 90 on the back camera: point (0.5, 0.3) maps to (0.3, 0.5). On the front camera
	 * it becomes (0.7, 0.5) after mirroring.
	 */
	private void updateRestrictedScanArea(ScanSettings settings) {
		Context ctx = contextRef.get();
		int displayRot = (ctx != null ? DisplayUtils.getDisplayRotation(ctx) : 90);
		PointF pointOfInterest = settings.getPointOfInterest();
		int rotation = rotationLocked ? 90:displayRot;		
		Matrix matrix = new Matrix();
		matrix.postRotate(-rotation, 0.5f, 0.5f);
		if(camera.getFacing() == CameraFacing.FRONT) {
			matrix.postScale(-1.f, 1.f, 0.5f, 0.5f);
		}
		// Rotations 0 and 180 use restricted area 0, the landscape one. Every other rotation uses
		// area 1.
		boolean landscapeScanArea = (rotation == 0 || rotation == 180);
		
		RectF scanAreaRectF = landscapeScanArea ? settings.getRestrictedArea(0) : settings.getRestrictedArea(1);	
		
		RectF restrictedArea = new RectF();
		// mapRect stores the axis-aligned bounds of the transformed rectangle, so the native call
		// always gets left, top, width and height.
		matrix.mapRect(restrictedArea, scanAreaRectF);
		
		float[] points = new float[2];
		points[0] = pointOfInterest.x;
		points[1] = pointOfInterest.y;
		matrix.mapPoints(points);
		
		long pointHandle = Native.sc_point_f_make(points[0], points[1]);
        
		long areaHandle = Native.sc_rectangle_f_make(restrictedArea.left, restrictedArea.top, restrictedArea.width(), restrictedArea.height());
        Native.sc_barcode_scanner_settings_set_restricted_scan_area(this.settings.getRecognitionSettings().getNativeHandle(), areaHandle, pointHandle , landscapeScanArea ? 1 : 0);
		// Both native handles are deleted right after the call that uses them, so each update
		// allocates and frees its own pair.
		Native.delete_ScPoint(pointHandle);
        Native.delete_ScRectangleF(areaHandle);
	}
	
	/**
	 * Like the other string-keyed setters, it stores a flag in settings and defers the native
	 * update to the next frame.
	 */
	private void setForce2D(boolean force2d) {
		settings.put("force_2d_recognition", Boolean.valueOf(force2d));
		settingsDirty = true;
	}

	/**
	 * Opens the camera for the current context, retrying once after a short delay.
	 */
	private void openCamera() {
		// Runs on the engine thread, so the 500 ms sleep before the retry blocks all queued
		// messages. If the retry also throws, the camera error dialog is requested on the main
		// thread. A collected context skips the open with no error at all.
		try {
			Context ctx = contextRef.get();
			if(ctx != null)
			{
				camera.openCamera(ctx);
				// Rotation polling starts only when rotation is not locked. A locked engine keeps
				// the fixed portrait orientation.
				if(!rotationLocked) {
					updateRotation();
				}				
			}
			
		}
		catch(Exception e) {
			try	{
				Thread.sleep(500);
			}
			catch(InterruptedException ie) {
				ie.printStackTrace();
			}
			try {
				Context ctx = contextRef.get();
				if(ctx != null)
				{
					camera.openCamera(ctx);
					if(!rotationLocked) {
						updateRotation();
					}
				}					
			}
			catch(Exception e2) {
				e2.printStackTrace();
				errorHandler.sendMessage(Message.obtain(errorHandler, MSG_CAMERA_ERROR));
			}
		}
	}
		
	/**
	 * Compares by identity, so adding the same listener twice keeps one entry. Null is ignored.
	 * References that were cleared stay in the list and are skipped when notifying.
	 */
	private void addFrameListenerInternal(ProcessedFrameListener listener) {
		if(listener != null) {
			for(WeakReference<ProcessedFrameListener> currentRef : frameListeners) {
				if(currentRef.get() == listener) {
					return;
				}
			}
			frameListeners.add(new WeakReference<ProcessedFrameListener>(listener));
		}
	}
	/**
	 * Returns right after removing, so the for-each loop never advances over the changed list,
	 * which would throw ConcurrentModificationException.
	 */
	private void removeFrameListenerInternal(ProcessedFrameListener listener) {
		for(WeakReference<ProcessedFrameListener> currentRef : frameListeners) {
			if(currentRef.get() == listener) {
				frameListeners.remove(currentRef);
				return;
			}
		}
	}
	private void setGlareCompensation(boolean enable) {
		settings.put("glare_compensation_enabled", Boolean.valueOf(enable));
		settingsDirty = true;
	}
	
	/**
	 * Recognizes one frame of a given size outside the running state. Unlike processFrame, it
	 * resets the context each time, builds a fresh frame description and does not hand the buffer
	 * back to the camera. The processing time in milliseconds is passed to setZoom in seconds.
	 * Example: 40 ms gives 0.04f.
	 */
	private void processPreviewFrame(byte[] data, int width, int height) {
		if(settingsDirty) {
			settingsDirty = false;
			recognitionWrapper.apply(settings.getRecognitionSettings());
		}
		long start = System.currentTimeMillis();
		this.recognitionContext.reset();
		this.recognitionContext.process(this.createImageFrame(width, height), data);		
		long end = System.currentTimeMillis();
		scanSession.setZoom((end - start) * 0.001f);
		notifyScanListeners();
		notifyFrameListeners(data, width, height);
		if(frameObserver != null && frameObserver.get() != null) {
			frameObserver.get().onFrame(data, camera.getPreviewWidth(), camera.getPreviewHeight());
		}
	}
	
	/**
	 * The field is assigned before applying, because updateRestrictedScanArea and later setters
	 * read this.settings rather than their argument.
	 */
	private void setSettings(ScanSettings settings) {
		this.settings = settings;
		applySettings(settings);
	}
	
	/**
	 * Same identity match and early return as removeFrameListenerInternal, for the same reason.
	 */
	private void removeScanListenerInternal(ScanListener listener) {
		for(WeakReference<ScanListener> currentRef : scanListeners) {
			if(currentRef.get() == listener) {
				scanListeners.remove(currentRef);
				return;
			}
		}
	}
	
	
	/**
	 * Polls the display rotation every 60 ms by reposting itself. Orientation is recomputed only
	 * when the rotation differs from lastRotation, whose starting value -1 forces an update on the
	 * first poll. The loop stops if the context is collected or stopScanning removes the message.
	 */
	private void updateRotation() {
		Context ctx = contextRef.get();
		if(ctx != null)
		{
			int currentRotation = DisplayUtils.getDisplayRotation(ctx);
			if(currentRotation != lastRotation) {
				updateOrientation(ctx);
				lastRotation = currentRotation;
			}
			messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_ROTATION, 60);
		}		
	}		
	
	/**
	 * Identity check against current entries keeps each listener registered once.
	 */
	private void addScanListenerInternal(ScanListener scanListener) {
		if(scanListener != null) {
			for(WeakReference<ScanListener> currentRef : scanListeners) {
				if(currentRef.get() == scanListener) {
					return;
				}
			}
			scanListeners.add(new WeakReference<ScanListener>(scanListener));
		}
	}
	
	private void resetRecognition() {
		this.recognitionContext.reset();
	}
	

	/**
	 * Stores the rotation in settings. It reaches recognition with the next settings apply.
	 */
	private void applyDisplayRotation(int rotation) {
		settings.setDisplayRotation(rotation);
		settingsDirty = true;
	}
	
		
	/**
	 * Points arriving before the first preview size change are dropped, because the state machine
	 * does not exist yet.
	 */
	private void applyFocusPoint(PointF point) {
		if(focusStateMachine != null) {
			focusStateMachine.manualFocusAt(point.x, point.y);
		}
	}
	
	/**
	 * Toggles a fixed list of fifteen symbologies. Any symbology not listed keeps its current
	 * state.
	 */
	private void setAllSymbologies(boolean enabled) {
		settings.setCodeEnabled(Barcode.SYMBOLOGY_B, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_D, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_C, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_E, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_H, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_I, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_G, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_F, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_Q, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_N, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_J, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_O, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_P, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_T, enabled);
		settings.setCodeEnabled(Barcode.SYMBOLOGY_U, enabled);
		settingsDirty = true;
	}
	
	private void set2dEnabled(boolean enabled) {
		settings.put("2d_enabled", Boolean.valueOf(enabled));
		settingsDirty = true;
		
	}
	/**
	 * Public and posted through MSG_SET_SHARP_ENABLED too. Either way it only updates settings and
	 * marks them dirty.
	 */
	public void setSharpEnabled(boolean enabled) {
		settings.put("sharp_enabled", Boolean.valueOf(enabled));
		settingsDirty = true;
	}

	public void setBlurryEnabled(boolean enabled) {
		settings.put("blurry_enabled", Boolean.valueOf(enabled));
		settingsDirty = true;
	}
	
	/**
	 * Enables or disables SYMBOLOGY_L and SYMBOLOGY_K together, as one switch.
	 */
	public void setSymbologyGroupEnabled(boolean enabled) {
		settings.getSymbologySettings(Barcode.SYMBOLOGY_L).setEnabled(enabled);
		settings.getSymbologySettings(Barcode.SYMBOLOGY_K).setEnabled(enabled);
		settingsDirty = true;
	}
		
	private void setScanAreaEnabled(boolean enabled) {
		// Recomputes the restricted area immediately, because the enabled flag is part of what the
		// native scanner receives.
		settings.setScanAreaEnabled(enabled);
		updateRestrictedScanArea(this.settings);
	}
		
	public void setPointOfInterest(PointF point) {
		// Skips the native update when the point matches the stored one, so repeating a point
		// costs nothing.
		if(!point.equals(settings.getPointOfInterest())) {
			this.settings.setPointOfInterest(point.x, point.y);
			updateRestrictedScanArea(settings);
		}
	}
	
	/**
	 * The value is stored even when no focus state machine exists yet. onPreviewSizeChanged
	 * applies it to each new machine. Example: 2 sets (RANGE_FAR, RANGE_FULL), 1 sets (RANGE_NEAR,
	 * RANGE_FULL), and 0 changes nothing.
	 */
	public void setFocusRange(final int focusRange) {
		this.focusRange = focusRange;
		if(this.focusStateMachine != null) {
			if(focusRange == 2) {
				this.focusStateMachine.setFocusRange(FocusOptions.RANGE_FAR, FocusOptions.RANGE_FULL);
			}
			if(focusRange == 1) {
				this.focusStateMachine.setFocusRange(FocusOptions.RANGE_NEAR, FocusOptions.RANGE_FULL);				
			}					
		}
	}

	private void setCheckDefaultLocation(boolean check) {
		settings.put("check_default_location", Boolean.valueOf(check));
		settingsDirty = true;
	}
	
	/**
	 * Maps inputs 0 to 7 onto SymbologyCode constants in a fixed, non-sequential order. Example: 3
	 * gives CODE_G and 6 gives CODE_D. Any other input falls back to CODE_A, the same result as 0.
	 */
	private int mapSymbologyCode(int code) {
		switch(code) {
		case 0:
			return SymbologyCode.CODE_A;
		case 1:
			return SymbologyCode.CODE_B;
		case 2:
			return SymbologyCode.CODE_C;
		case 3:
			return SymbologyCode.CODE_G;
		case 4:
			return SymbologyCode.CODE_H;
		case 5:
			return SymbologyCode.CODE_F;
		case 6:
			return SymbologyCode.CODE_D;
		case 7:
			return SymbologyCode.CODE_E;
		default:
			return SymbologyCode.CODE_A;		
		}
	}
	
	/**
	 * Lets the camera pick settings for the locked or unlocked case. Queued frames are then
	 * dropped and buffers re-queued. Does nothing when the context is gone.
	 */
	private void setRotationLocked(boolean rotationLocked) {
		Context ctx = contextRef.get();
		if(ctx != null) {
			this.camera.selectSettings(rotationLocked, ctx);

	        messageHandler.removeMessages(MSG_PROCESS_FRAME);
	        this.camera.queueBuffers();
		}
    }
	
	
	private void setDeviceName(String deviceName) {
		// A null name is ignored, so the native device name stays as it was.
		if(deviceName != null) {
			Native.sc_recognition_context_set_device_name(this.recognitionContext.getNativeHandle(), deviceName);
		}
	}
	/**
	 * Public but also the target of MSG_SET_FRAME_OBSERVER. A null observer yields a reference
	 * whose get() is null, which the frame paths treat as no observer.
	 */
	public void applyFrameObserver(FrameObserver frameObserver) {
		this.frameObserver = new WeakReference<FrameObserver>(frameObserver);		
	}
	
	private void setZoomLevel(float zoomLevel) {
		// The zoom level is part of the restricted-area data, so the area is pushed to the native
		// scanner again.
		settings.setZoomLevel(zoomLevel);
		updateRestrictedScanArea(this.settings);
	}
	

	/**
	 * Scanning stops both when attaching fails and when the preview is null. Only a failed attach
	 * also requests the camera error dialog.
	 */
	private void applyPreview(CameraPreview preview) {
		this.preview = preview;
		if(this.preview != null) {
			if(!this.camera.attachPreview(preview)) {
				this.stopScanning();
				this.errorHandler.sendMessage(Message.obtain(errorHandler, MSG_CAMERA_ERROR));
				return;
			}
		}
		else {
			this.stopScanning();
		}
	}
	
	/**
	 * Maps a display rotation in degrees to a recognition orientation. The front camera swaps
	 * portrait and upside-down at 90 and 270. Example: 270 gives PORTRAIT_UPSIDE_DOWN on the back
	 * camera and PORTRAIT on the front. Values other than 0, 90, 180 and 270 give UNKNOWN.
	 */
	private int toRecognitionRotation(int displayRotation) {
		boolean isFront = this.camera.getFacing() == CameraController.CameraFacing.FRONT;
	    switch (displayRotation) {
	    	case 0:
	    		return RecognitionWrapper.ORIENTATION_LANDSCAPE_RIGHT;
	    	case 90:
	    		return isFront ? RecognitionWrapper.ORIENTATION_PORTRAIT_UPSIDE_DOWN : RecognitionWrapper.ORIENTATION_PORTRAIT;	    	    		
	    	case 180:
	    		return RecognitionWrapper.ORIENTATION_LANDSCAPE_LEFT;	    	    		
	    	case 270:
	    		return isFront ? RecognitionWrapper.ORIENTATION_PORTRAIT : RecognitionWrapper.ORIENTATION_PORTRAIT_UPSIDE_DOWN;	    	    		
	    }
	    return RecognitionWrapper.ORIENTATION_UNKNOWN;
	}
	
	/**
	 * Same table as toRecognitionRotation, but it returns the native device-orientation constants
	 * reported to the recognition context.
	 */
	private int toDeviceOrientation(int displayRotation) {
		boolean isFront = this.camera.getFacing() == CameraController.CameraFacing.FRONT;
		switch (displayRotation) {
	    	case 0:
	    		return Native.SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get();
	    	case 90:
	    		return isFront ? Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get() : Native.SC_DEVICE_ORIENTATION_PORTRAIT_get();	    	    		
	    	case 180:
	    		return Native.SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get();
	    	case 270:
	    		return isFront ? Native.SC_DEVICE_ORIENTATION_PORTRAIT_get() : Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get();
	    }
	    return Native.SC_DEVICE_ORIENTATION_UNKNOWN_get();
	}
	
	private void reportDeviceOrientation(int orientation) {
		Native.sc_recognition_context_report_device_orientation(this.recognitionContext.getNativeHandle(), orientation);
	}
	
	/**
	 * Actually executed by the event queue, should not be called by the app.
	 * @param rotation
	 */
	private void setRecognitionOrientation(int rotation) {
		settings.getRecognitionSettings().setOrientation(rotation);
		settingsDirty = true;
	}
	/**
	 * When locked, orientation is fixed to portrait whatever the display says. Otherwise the
	 * preview is rebound, and the orientation and session are updated only if the camera is open.
	 * The restricted area is recomputed in both branches because it depends on rotation.
	 */
	private void updateOrientation(Context context) {
		if(rotationLocked) {
			setRecognitionOrientation(RecognitionWrapper.ORIENTATION_PORTRAIT);
			reportDeviceOrientation(Native.SC_DEVICE_ORIENTATION_PORTRAIT_get());
			updateRestrictedScanArea(this.settings);
		}
		else {
			this.camera.bindPreview(context);
			if(this.camera.isOpen()) {
				int displayRotation = this.camera.computeDisplayOrientation(context);
				setRecognitionOrientation(toRecognitionRotation(displayRotation));
				reportDeviceOrientation(toDeviceOrientation(displayRotation));
				this.scanSession.setOrientation(displayRotation);
			}
			updateRestrictedScanArea(this.settings);
		}
	}	
	/**
	 * Restarts the camera only when the facing actually changes and a context is still available.
	 * Requesting the current facing does nothing.
	 */
	private void applyCameraFacing(int facing) {
		CameraController.CameraFacing newFacing = CameraController.CameraFacing.BACK;
		if(facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			newFacing = CameraController.CameraFacing.FRONT;
		}
		if(newFacing != this.camera.getFacing()) {
			this.camera.setFacing(newFacing);
			Context ctx = contextRef.get();
			if(ctx != null) {
				this.camera.start(ctx);
			}
		}
	}	
	
	private void setZoomRatio(float ratio) {
		// Zoom ratio goes straight to the camera. Unlike setZoomLevel, it does not touch the
		// restricted scan area.
		camera.setZoomRatio(ratio);
	}
	
	private void setCameraZoomLevel(int level) {
		camera.setZoomLevel(level);
	}
	
	/**
	 * Public and also reached through MSG_SET_SYMBOLOGY_ENABLED. It changes only settings, and the
	 * next frame reapplies them.
	 */
	public void setCodeEnabled(int code, boolean enabled) {
		settings.setCodeEnabled(code, enabled);
		settingsDirty = true;
	}
	
	/**
	 * Restarts the camera so that a switching flash state set by setTorchEnabled takes effect.
	 */
	private void refreshCamera() {
		Context ctx = contextRef.get();
		if(ctx != null) {
			camera.start(ctx);
		}
	}
	
	/**
	 * Coordinates are narrowed to float before reaching the context. Null locations, or any mode
	 * other than IF_AVAILABLE, leave the context's last location in place.
	 */
	private void setLocation(Location location) {
		if(locationMode == LocationMode.IF_AVAILABLE && location != null) {
			this.recognitionContext.setLocation((float)location.getLatitude(), (float)location.getLongitude());
		}
	}
	
	/**
	 * Runs on the engine looper, so all state it touches is changed one message at a time.
	 */
	private final class MessageHandler extends Handler
	{
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message codes with no case here are ignored.
			switch(msg.what) {
			case MSG_ADD_CAMERA_LISTENER:
				camera.addListener((CameraListener)msg.obj);
				break;
			case MSG_ADD_FRAME_LISTENER:
				EngineThread.this.addFrameListenerInternal((ProcessedFrameListener)msg.obj);
				break;
			case MSG_ADD_SCAN_LISTENER:
				EngineThread.this.addScanListenerInternal((ScanListener)msg.obj);
				break;
			case MSG_PROCESS_FRAME:
				EngineThread.this.processFrame((byte[])msg.obj);
				break;
			case MSG_STOP_BLOCKING:
				EngineThread.this.handleCommand(EngineCommand.STOP);
				// Awaits only after STOP has completed, which is what releases the caller blocked
				// in stopBlocking.
				try {
					((CyclicBarrier)msg.obj).await();
				} 
				catch (Exception e) {
					//do nothing
				}
				break;
			case MSG_PROCESS_PREVIEW_FRAME:
				EngineThread.this.processPreviewFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
				break;
			case MSG_REMOVE_FRAME_LISTENER:
				EngineThread.this.removeFrameListenerInternal((ProcessedFrameListener)msg.obj);
				break;
			case MSG_REMOVE_SCAN_LISTENER:
				EngineThread.this.removeScanListenerInternal((ScanListener)msg.obj);
				break;
			case MSG_SET_PROCESSOR_LISTENER:
				EngineThread.this.applyProcessorListener((ProcessorListener)msg.obj);
				break;
			case MSG_SET_FRAME_OBSERVER:
				EngineThread.this.applyFrameObserver((FrameObserver)msg.obj);
				break;
			case MSG_CONFIGURE_PREVIEW:
				EngineThread.this.applyPreview((CameraPreview)msg.obj);
				break;
			case MSG_COMMAND:
				EngineThread.this.handleCommand((EngineCommand)msg.obj);
				break;
			case MSG_CONFIGURE:
				EngineThread.this.applyConfiguration((EngineConfiguration) msg.obj);
				break;
			case MSG_UPDATE_ORIENTATION:
				EngineThread.this.updateOrientation((Context)msg.obj);
				break;
			case MSG_SET_2D:
				EngineThread.this.set2dEnabled((Boolean)msg.obj);
				break;
			case MSG_SET_SYMBOLOGY_ENABLED:
				// Any nonzero arg2 means enabled.
				EngineThread.this.setCodeEnabled(msg.arg1, msg.arg2 == 0 ? false : true);
				break;
			case MSG_SET_ALL_SYMBOLOGIES:
				EngineThread.this.setAllSymbologies((Boolean)msg.obj);
				break;
			case MSG_START_PREVIEW:
				EngineThread.this.camera.queueBuffers();
				break;
			case MSG_UPDATE_ROTATION:
				EngineThread.this.updateRotation();
				break;
			case MSG_SET_CAMERA_POSITION:
				EngineThread.this.applyCameraFacing((Integer) msg.obj);
				break;
			case MSG_SET_ROTATION_LOCKED:
				EngineThread.this.setRotationLocked(((Boolean) msg.obj).booleanValue());
				break;
			case MSG_SET_SCAN_AREA_ENABLED:
				EngineThread.this.setScanAreaEnabled(((Boolean) msg.obj).booleanValue());
				break;
			case MSG_SET_2D_ENABLED:
				EngineThread.this.setSymbologyGroupEnabled(((Boolean) msg.obj).booleanValue());
				break;
			case MSG_SET_FOCUS_RANGE:
				EngineThread.this.setFocusRange(msg.arg1);
				break;
			case MSG_SET_SHARP_ENABLED:
				EngineThread.this.setSharpEnabled(((Boolean) msg.obj).booleanValue());
				break;
			case MSG_SET_BLURRY_ENABLED:
				EngineThread.this.setBlurryEnabled(((Boolean) msg.obj).booleanValue());
				break;
			case MSG_SET_POINT_OF_INTEREST:
				EngineThread.this.setPointOfInterest((PointF) msg.obj);
				break;
			case MSG_RESET_RECOGNITION:
				EngineThread.this.resetRecognition();
				break;
			case MSG_FOCUS_POINT:
				EngineThread.this.applyFocusPoint((PointF) msg.obj);
				break;
			case MSG_DISPLAY_ORIENTATION:
				EngineThread.this.applyDisplayRotation(((Integer)msg.obj).intValue());
				break;
			case MSG_SET_ZOOM_LEVEL:
				EngineThread.this.setZoomLevel((Float) msg.obj);
				break;
			case MSG_REFRESH_CAMERA:
				EngineThread.this.refreshCamera();
				break;
			case MSG_SET_CHECK_DEFAULT_LOCATION:
				EngineThread.this.setCheckDefaultLocation(((Boolean)msg.obj).booleanValue());
				break;
			case MSG_SET_FORCE_2D:
				EngineThread.this.setForce2D(((Boolean)msg.obj).booleanValue());
				break;
			case MSG_SET_ZOOM_RATIO:
				EngineThread.this.setZoomRatio((Float)msg.obj);
				break;
			case MSG_SET_CAMERA_ZOOM_LEVEL:
				EngineThread.this.setCameraZoomLevel((Integer)msg.obj);
				break;
			case MSG_SET_PICKER_SETTINGS:
				EngineThread.this.setSettings((ScanSettings)msg.obj);
				break;
			case MSG_SET_DEVICE_NAME:
				EngineThread.this.setDeviceName((String)msg.obj);
				break;
			case MSG_SET_SYMBOLOGY_VARIANT:
				// arg1 is mapped through mapSymbologyCode and stored as the value of SYMBOLOGY_N's
				// settings.
				EngineThread.this.settings.getSymbologySettings(Barcode.SYMBOLOGY_N).setValue(EngineThread.this.mapSymbologyCode(msg.arg1));
				EngineThread.this.settingsDirty = true;
				break;
			case MSG_SET_TINY_ENABLED:
				EngineThread.this.setTinyEnabled((Boolean)msg.obj);
				break;
			case MSG_SET_GLARE_COMPENSATION:
				EngineThread.this.setGlareCompensation((Boolean)msg.obj);
				break;
			case MSG_SET_RESTRICTED_SCAN_AREA:
				// arg1 selects which restricted area to replace. updateRestrictedScanArea uses
				// index 0 for landscape rotations and 1 for the others.
				EngineThread.this.settings.setRestrictedArea(msg.arg1, (RectF)msg.obj);
				EngineThread.this.updateRestrictedScanArea(EngineThread.this.settings);
				break;
			}
		}
	}
	/**
	 * Codes only need to be distinct within MessageHandler; cancelPendingFrames removes by
	 * MSG_PROCESS_FRAME, so that code must stay unique.
	 */
	private final static int MSG_SET_CAMERA_POSITION = 16;
	private final static int MSG_ADD_SCAN_LISTENER = 30;
	private static final int MSG_ADD_FRAME_LISTENER = 41;
	private static final int MSG_REMOVE_FRAME_LISTENER = 42;
	private static final int MSG_REMOVE_SCAN_LISTENER = 38;
	private static final int MSG_PROCESS_FRAME = 3;
	private static final int MSG_STOP_BLOCKING = 44;
	private static final int MSG_PROCESS_PREVIEW_FRAME = 39;
	private static final int MSG_SET_PROCESSOR_LISTENER = 35; 
	private static final int MSG_SET_FRAME_OBSERVER = 26;
	private static final int MSG_CONFIGURE_PREVIEW = 1;
	private final static int MSG_COMMAND = 4;
	private final static int MSG_CONFIGURE = 0;
	private final static int MSG_SET_2D = 6;
	private final static int MSG_SET_RESTRICTED_SCAN_AREA = 33;
	private final static int MSG_SET_SYMBOLOGY_ENABLED = 15;
	private final static int MSG_SET_ALL_SYMBOLOGIES = 5;
	private final static int MSG_START_PREVIEW = 27;
	private final static int MSG_UPDATE_ROTATION = 32;
	private final static int MSG_SET_ROTATION_LOCKED = 12;
	private final static int MSG_SET_SCAN_AREA_ENABLED = 19;
	private final static int MSG_SET_2D_ENABLED = 9;
	private final static int MSG_SET_FOCUS_RANGE = 17;
	private final static int MSG_SET_SHARP_ENABLED = 7;
	private final static int MSG_SET_BLURRY_ENABLED = 8;
	private final static int MSG_SET_POINT_OF_INTEREST = 18;
	private final static int MSG_RESET_RECOGNITION = 28;
	private static final int MSG_UPDATE_ORIENTATION = 2;
	private static final int MSG_FOCUS_POINT = 22;
	private static final int MSG_DISPLAY_ORIENTATION = 21;
	private static final int MSG_SET_ZOOM_LEVEL = 20;
	private static final int MSG_REFRESH_CAMERA = 23;
	private static final int MSG_SET_CHECK_DEFAULT_LOCATION = 11;
	private static final int MSG_SET_FORCE_2D = 10;
	private static final int MSG_SET_ZOOM_RATIO = 24;
	private static final int MSG_SET_CAMERA_ZOOM_LEVEL = 25;
	private static final int MSG_SET_PICKER_SETTINGS = 36;
	private static final int MSG_SET_DEVICE_NAME = 43;
	private static final int MSG_SET_SYMBOLOGY_VARIANT = 29;
	private static final int MSG_SET_TINY_ENABLED = 31;
	private static final int MSG_SET_GLARE_COMPENSATION = 40;
	private static final int MSG_ADD_CAMERA_LISTENER = 34;
	
	/**
	 * Shares the value 0 with MSG_CONFIGURE. That is harmless because it is only ever sent to
	 * ErrorHandler, a separate handler.
	 */
	private final static int MSG_CAMERA_ERROR = 0;
	
	/**
	 * Shows a modal alert whose single button just dismisses it. Nothing is shown once the context
	 * is gone.
	 */
	private final class ErrorHandler extends Handler {
		public ErrorHandler(Looper l) {
			super(l);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_CAMERA_ERROR:
				if(contextRef != null) {
					Context ctx = contextRef.get();
					if(ctx != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle("Camera Error");
						builder.setMessage("The device failed to give access to the camera.");
						builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog d = builder.create();
						d.show();
					}
				}
				break;
			}
		}		
	}

	
	/**
	 * Decides per buffer. When not running, the buffer goes straight back to the camera. When
	 * running, it is queued for processFrame, where it returns to the camera after processing.
	 */
	private final class FrameListener implements com.belritra.camera.FrameListener {
		@Override
		public void onPreviewFrame(byte[] data, int width, int height) {
			if(!running) {
				EngineThread.this.camera.processFrame(data);
			}
			else {
				EngineThread.this.messageHandler.sendMessage(EngineThread.this.messageHandler.obtainMessage(MSG_PROCESS_FRAME, data));
			}
		}
	}
	
	/**
	 * onCameraReady is intentionally empty. Errors and preview size changes are the events the
	 * engine acts on.
	 */
	private final class CameraCallback implements CameraListener {
		@Override
		public void onCameraReady() {
		}

		@Override
		public void onError(String reason) {
			// Routes camera errors to the main looper so the dialog is shown on the UI thread.
			EngineThread.this.errorHandler.sendMessage(Message.obtain(errorHandler, MSG_CAMERA_ERROR));
		}
		
		@Override
		public void onPreviewSizeChanged(CameraFacing currentFacing, int w,
				int h) {
			// Order matters here. The session gets the view size, orientation is recomputed, and
			// the facing is reported to the native context. The focus mode is chosen, a new focus
			// state machine replaces the old one, and its first settings go to the camera.
			EngineThread.this.scanSession.setViewSize(w, h);
			Context ctx = contextRef.get();
			if(ctx != null) {
				updateOrientation(ctx);
			}
			if (currentFacing == CameraFacing.FRONT) {
				Native.sc_recognition_context_report_camera_facing_direction(recognitionContext.getNativeHandle(), Native.SC_CAMERA_FACING_DIRECTION_FRONT_get());
			} else {
				Native.sc_recognition_context_report_camera_facing_direction(recognitionContext.getNativeHandle(), Native.SC_CAMERA_FACING_DIRECTION_BACK_get());
			}

			
			FocusOptions options =  new FocusOptions();
			options.setFocusAtPoint(true);
			options.setRequiresInitialManualFocus(false); 
			int supportedFocusModes = EngineThread.this.camera.getSupportedFocusModes();
			RecognitionSettings rsets = settings.getRecognitionSettings();
			// Picks the focus mode by preference from the supported-modes bitmask: AUTO first,
			// then MANUAL, then FIXED. Example: a mask with only the manual bit set gives MANUAL,
			// and a mask with neither bit gives FIXED.
			if((Native.SC_CAMERA_FOCUS_MODE_AUTO_get() & supportedFocusModes) != 0) {
				rsets.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_AUTO_get());
			}
			else if((Native.SC_CAMERA_FOCUS_MODE_MANUAL_get()& supportedFocusModes) != 0) {
				rsets.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_MANUAL_get());
			}
			else {
				rsets.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_FIXED_get());
			}
			// The focus mode lives in recognition settings, so they are marked dirty for the next
			// processed frame.
			settingsDirty = true;

			
			options.setSupportedFocusModes(supportedFocusModes);
			options.setAutoFocusTriggerInterval(1.f);
			focusStateMachine = new FocusStateMachine(options);
			
			// Reapplies the stored focus range, because the new focus state machine starts without
			// a focus range.
			setFocusRange(focusRange);
			// Focus settings are applied once immediately, so focus is set before the first frame
			// of the new size is processed.
			FocusSettings fsettings =  focusStateMachine.update(((camera.isMacroSupported() && !cameraCapabilities.isAutoFocus()))); 
			camera.applyFocusSettings(fsettings);
		}
	}
	

	/**
	 * NO makes updateLocationIfNeeded return at once, so no location is ever fetched. IF_AVAILABLE
	 * forwards non-null locations to the recognition context.
	 */
	public enum LocationMode {IF_AVAILABLE, NO}
	/**
	 * Posted as MSG_COMMAND and run by handleCommand. STOP is also issued internally by
	 * stopBlocking and by handleSessionChange.
	 */
	public enum EngineCommand { PAUSE, START, START_PAUSED, STOP, RESUME };
}
