/*
 * Abstract base for camera backends. It keeps the state all backends share: profile, preview size,
 * flash and focus data, facing, the attached preview, a deferred focus request and weakly held
 * listeners. Hardware work is left to the abstract methods. attachProfile supplies the profile and
 * its focus parameters. start then stops the preview, closes and reopens the camera. Focus
 * requests made while no preview is attached are parked in pendingFocus, and listeners are
 * notified by integer event codes.
 */
package com.belritra.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.belritra.camera.focus.ContinuousFocusParameters;
import com.belritra.camera.focus.FixedFocusParameters;
import com.belritra.camera.focus.FocusParameters;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public abstract class CameraController {
    /**
     * setFlashState stores any of these values as given; no transition order is enforced here.
     */
    public enum FlashState {
        ON, OFF, SWITCHING_ON, SWITCHING_OFF
    }

    public enum CameraFacing {
        BACK, FRONT
    }

    protected CameraProfile profile;
    protected FrameListener frameListener;
    protected int previewWidth;
    protected int previewHeight;
    protected boolean macroSupported = false;
    protected String flashModeName = Camera.Parameters.FLASH_MODE_OFF;
    protected FlashState flashState = FlashState.OFF;
    /**
     * Set from the profile by attachProfile, then swapped by selectSettings only when its type
     * does not match the requested focus style.
     */
    protected FocusParameters settings = null;
    protected CameraFacing facing = CameraFacing.BACK;
    /**
     * Kept apart from facing, because size-change events report this value.
     */
    protected CameraFacing previewFacing = CameraFacing.BACK;
    protected CameraPreview cameraPreview = null;
    protected FocusSettings pendingFocus = null;
    /**
     * Starts at -1; setExposureBias overwrites it without range checks.
     */
    protected float exposureBias = -1;
    /**
     * Weak references let a registered listener be collected; the set itself is the lock for every
     * read and write.
     */
    protected HashSet<WeakReference<CameraListener>> listeners = new HashSet<>();

    /**
     * The profile must be non-null, since createSettings is called on it. The call replaces any
     * earlier focus parameters.
     */
    public void attachProfile(CameraProfile profile, FrameListener frameListener) {
        this.profile = profile;
        this.settings = profile.createSettings();
        this.frameListener = frameListener;
    }

    /**
     * The preview is stopped and the camera closed before opening, so a restart begins idle. Open
     * failures are only printed and do not reach the caller.
     */
    public void start(Context context) {
        // Stopping without detaching comes before closeCamera, so the preview is released before
        // the camera goes away.
        stopPreview(false);
        closeCamera();

        try {
            openCamera(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event 0 sends previewFacing and the current preview width and height, 1 signals ready, and 2
     * passes param as the error text. Any other code does nothing. Collected references are
     * skipped but stay in the set.
     */
    protected void notifyListeners(final int event, final String param) {
        synchronized (listeners) {
            switch (event) {
                case 0: /* size changed */ {
                    for (WeakReference<CameraListener> listenerWeakReference : listeners) {
                        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                            listenerWeakReference.get().onPreviewSizeChanged(previewFacing, previewWidth, previewHeight);
                        }
                    }
                    break;
                }
                case 1: /* ready */ {
                    for (WeakReference<CameraListener> listenerWeakReference : listeners) {
                        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                            listenerWeakReference.get().onCameraReady();
                        }
                    }
                    break;
                }
                case 2: /* error */ {
                    for (WeakReference<CameraListener> listenerWeakReference : listeners) {
                        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                            listenerWeakReference.get().onError(param);
                        }
                    }
                    break;
                }
            }
        }
    }

    public abstract boolean attachPreview(CameraPreview view);

    public abstract boolean isOpen();

    public abstract void processFrame(byte[] data);

    public abstract void setZoomRatio(float ratio);

    public abstract void setZoomLevel(int level);

    public void stopAndDetachPreview() {
        stopPreview(true);
    }

    public abstract void closeCamera();

    public abstract void bindPreview(Context context);

    public abstract void queueBuffers();

    /**
     * Duplicates are detected by identity against live references, so registering the same object
     * twice adds it once.
     */
    public void addListener(CameraListener listener) {
        synchronized (listeners) {
            for (WeakReference<CameraListener> listenerWeakReference : listeners) {
                if (listenerWeakReference.get() != null && listenerWeakReference.get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<CameraListener>(listener));
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public void setFacing(CameraFacing facing) {
        this.facing = facing;
    }

    public abstract int getSensorOrientation();

    public abstract boolean isFrontFacing();

    /**
     * For example, a back camera with sensor 90 and screen 90 gives 0. A front camera with sensor
     * 270 and screen 0 gives 360 - 270 = 90.
     */
    public int computeDisplayOrientation(Context context) {
        int rotation = getSensorOrientation();
        int screenRotation = getScreenRotation(context);

        if (isFrontFacing()) {
            return normalizeAngle(360 - (rotation + screenRotation));
        }

        return normalizeAngle(rotation - screenRotation);
    }

    /**
     * Adding 360 before the second modulo maps negative input into 0..359: -90 gives 270, and 450
     * gives 90.
     */
    public static int normalizeAngle(int rotation) {
        return ((rotation % 360) + 360) % 360;
    }

    /**
     * A null context or an unlisted rotation value yields 0.
     */
    public static int getScreenRotation(Context context) {
        if (context != null) {
            switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getRotation()) {
                case Surface.ROTATION_0:
                    return 0;
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
            }
        }

        return 0;
    }

    protected abstract void stopPreview(boolean detach);

    protected abstract void applyFocusArea(String fallbackFocusMode, Rect targetArea);

    protected abstract void applyFocusMode(final String focusMode);

    public void setExposureBias(float bias) {
        this.exposureBias = bias;
    }

    public abstract void openCamera(Context context) throws Exception;

    public abstract int getSupportedFocusModes();

    /**
     * An instance of the right type is kept, so its state survives repeated calls; the context is
     * not read.
     */
    public void selectSettings(boolean continuous, Context context) {
        if (continuous) {
            if (settings == null || !(settings instanceof ContinuousFocusParameters)) {
                settings = new ContinuousFocusParameters();
            }
        } else {
            if (settings == null || !(settings instanceof FixedFocusParameters)) {
                settings = new FixedFocusParameters();
            }
        }
    }

    /**
     * flashModeName starts as the off mode, so this is false until that field is changed.
     */
    public boolean hasTorch() {
        return !flashModeName.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    public FlashState getFlashState() {
        return flashState;
    }

    public void setFlashState(FlashState state) {
        this.flashState = state;
    }

    public boolean isMacroSupported() {
        return macroSupported;
    }

    /**
     * A request in NONE mode clears pendingFocus but applies nothing. CONTINUOUS passes only the
     * fallback mode, and ON_AREA also passes the rectangle.
     */
    public void applyFocusSettings(FocusSettings settings) {
        // are we ready to honor the request now?
        if (cameraPreview == null) {
            // no, we will honor this request later on
            pendingFocus = settings;
        } else {
            // clear the pending request
            pendingFocus = null;
            // apply settings
            switch (settings.focusMode) {
                case CONTINUOUS: {
                    applyFocusMode(settings.fallbackFocusMode);
                    break;
                }
                case ON_AREA: {
                    applyFocusArea(settings.fallbackFocusMode, settings.focusArea);
                    break;
                }
            }
        }
    }

    /**
     * Every call builds a new LegacyCamera; no instance is shared.
     */
    public static CameraController createController() {
        return new LegacyCamera();
    }
}
