/*
 * Hosts the scanner overlay: it draws the viewfinder and a marker over the last decoded code, and
 * holds the torch and camera-switch buttons as child views. Recognition and camera callbacks only
 * post numbered messages to MessageHandler, which applies them on the looper of the thread that
 * built the view and then redraws. Two matrices map between image (landscape) coordinates and view
 * coordinates. They are rebuilt when the preview size, orientation, view size or front-camera
 * mirroring changes. onDraw uses one to place the marker, and onTouchEvent uses the other to send
 * focus points to the engine.
 */
package com.belritra.barcodepicker.overlay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.app.scan.listener.ResultListener;
import com.app.scan.listener.TextListener;
import com.belritra.barcodepicker.PickerView;
import com.belritra.barcodepicker.core.BarcodeResult;
import com.belritra.barcodepicker.core.EngineThread;
import com.belritra.barcodepicker.core.RecognitionController;
import com.belritra.barcodepicker.core.overlay.widget.CameraSwitchButton;
import com.belritra.barcodepicker.core.overlay.widget.SearchBar;
import com.belritra.barcodepicker.core.overlay.widget.TorchButton;
import com.belritra.camera.CameraController;
import com.belritra.camera.CameraListener;
import com.belritra.camera.CameraProfile;
import com.belritra.internal.geometry.RectUtils;
import com.belritra.internal.util.DisplayUtils;
import com.belritra.recognition.Barcode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Overlay drawing the viewfinder, the decoded line and the torch and camera switch buttons.
 */
@SuppressLint("ViewConstructor")
final public class ScanOverlayView extends PickerView implements CameraListener {
    private final CameraSwitchButton cameraSwitchButton;
    private final TorchButton torchButton;
    /**
     * Created in the constructor; every listener callback and recognition update goes through it.
     */
    Handler handler = null;
    /**
     * 1 selects the scan-line style; any other value uses the rounded viewfinder and the
     * decoded-line marker.
     */
    private int guiStyle;
    /**
     * Engine that reports camera position, torch state and license name, and receives focus points
     * and camera and torch commands.
     */
    EngineThread picker = null;
    private CameraProfile cameraProfile = null;
    /**
     * Stays null unless set elsewhere; the null checks make the search-bar setters do nothing and
     * the quiet-zone height 0.
     */
    private SearchBar searchBar = null;
    private ArrayList<TextListener> textListeners = null;
    /**
     * Marker for the last decoded code, drawn in image coordinates through
     * landscapeToViewTransform.
     */
    private LocationOverlay decodedLineView = null;
    /**
     * Replaced wholesale by setGuiStyle; each new instance copies settings from the old one.
     */
    private ViewfinderBase viewfinder = null;
    // Whether the front camera image is mirrored
    private boolean mirrored = false;
    // Transform between view and landscape coordinates
    private Matrix landscapeToViewTransform = new Matrix();
    // Inverse of landscapeToViewTransform
    private Matrix viewToLandscapeTransform = new Matrix();
    /**
     * Last preview size from a frame update; while either side is 0, updateTransforms leaves both
     * matrices as identity.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    // -1 until the first orientation update arrives
    private int orientation = -1;
    /**
     * Read by updateViewfinderState: when true, a frame without a valid result still shows the
     * frame and restarts the reset timer.
     */
    private boolean flashOn = false;
    /**
     * Passed to each viewfinder and button as its compact flag.
     */
    private boolean useLandscape = false;
    private ArrayList<ResultListener> resultListeners = null;
    /**
     * Whether the frame is drawn in the idle state; it also gates every change in
     * updateViewfinderState.
     */
    private boolean viewfinderEnabled = true;
    /**
     * Overlay state restored by the reset message and applied on each style change.
     */
    private boolean viewfinderActiveDefault = true;
    private FeedbackPlayer feedbackPlayer = null;

    /**
     * Holds the overlay only weakly, so pending or delayed messages such as the one-second reset
     * do not keep the view alive; messages are dropped once it is collected. Codes: 0 frame
     * update, 1 reset, 2 result, 3 camera changed, 4 camera ready, 5 search-bar refresh, 6 redraw,
     * 7 viewfinder active, 8 orientation.
     */
    private static final class MessageHandler extends Handler {
        WeakReference<ScanOverlayView> overlayRef;

        MessageHandler(ScanOverlayView overlay) {
            this.overlayRef = new WeakReference<>(overlay);
        }

        /**
         * Returns to the idle look by hiding the marker and restoring frame and overlay from the
         * stored defaults; it is called only from handleMessage after its null check.
         */
        private void resetViewfinder() {
            final ScanOverlayView overlay = overlayRef.get();
            overlay.decodedLineView.setVisible(false);

            // this will reset the Viewfinder position to the default
            overlay.viewfinder.setFrameVisible(overlay.viewfinderEnabled);
            overlay.viewfinder.setOverlayEnabled(overlay.viewfinderActiveDefault);
            overlay.invalidate();
        }

        @Override
        public void handleMessage(Message msg) {
            final ScanOverlayView overlay = overlayRef.get();
            if (overlay == null) {
                return;
            }
            switch (msg.what) {
                case 0: { // UI update
                    // Matrices are rebuilt only when the reported size changes, so frames of the
                    // same size skip the work; the stored orientation is reused.
                    if (msg.arg1 != overlay.previewWidth ||
                            msg.arg2 != overlay.previewHeight) {
                        overlay.previewWidth = msg.arg1;
                        overlay.previewHeight = msg.arg2;

                        overlay.updateTransforms(
                                overlay.orientation,
                                overlay.getWidth(),
                                overlay.getHeight(),
                                overlay.previewWidth,
                                overlay.previewHeight);
                    }

                    // Update rotation/position of decoded line marker
                    overlay.updateViewfinderState((BarcodeResult) msg.obj);
                    break;
                }
                case 1: { // Reset UI
                    resetViewfinder();
                    break;
                }
                case 2: { // result
                    // Only the first code is reported; handleScanResult posts this message only
                    // for a non-empty list, so get(0) always has an element.
                    final List<Barcode> list = (List<Barcode>) msg.obj;
                    final Barcode bc = list.get(0);
                    for (ResultListener lst : overlay.resultListeners) {
                        lst.onBarcodeScanned(bc.getData(),
                                BarcodeResult.symbologyName(bc.getSymbology(), bc.getSymbologyExtension()));
                    }
                    break;
                }
                case 3: { // camera changed
                    // Checked on every camera-changed message, so the notice can appear again
                    // after each switch.
                    showTestLicenseToast(overlay);

                    // enable the camera switch button now
                    overlay.cameraSwitchButton.setEnabled(true);
                    overlay.cameraSwitchButton
                            .setCameraFacingDirection(overlay.picker.getCameraPosition());

                    // Transforms are rebuilt only when mirroring flips, using the size carried by
                    // the message. previewWidth and previewHeight stay unchanged here, so the next
                    // frame update with that size rebuilds them once more.
                    boolean wasMirrored = overlay.mirrored;
                    // mirrored image if the front camera (1) is used
                    overlay.mirrored = overlay.picker.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    if (overlay.mirrored != wasMirrored) {
                        overlay.updateTransforms(overlay.orientation,
                                overlay.getWidth(), overlay.getHeight(),
                                msg.arg1, msg.arg2);
                    }
                    overlay.invalidate();
                    break;
                }
                case 4: {
                    // makes sure we see the first frame from camera asap
                    overlay.invalidate();
                    break;
                }
                // Refreshes the search bar, then falls through to the redraw of case 6.
                case 5: {
                    if (overlay.searchBar != null) {
                        overlay.searchBar.update();
                    }
                    // fallthrough intended!
                }
                case 6: {
                    overlay.invalidate();
                    break;
                }
                case 7: { // activate viewfinder
                    // When the handler runs on the main looper, this call takes the direct branch
                    // in setViewFinderActive instead of posting again.
                    overlay.setViewFinderActive((boolean) msg.obj);
                    break;
                }
                case 8: { // current device orientation
                    // Stored before rebuilding so later size changes in case 0 reuse it;
                    // handleScanResult also compares against it.
                    overlay.orientation = msg.arg1;

                    overlay.updateTransforms(overlay.orientation,
                                overlay.getWidth(), overlay.getHeight(),
                                overlay.previewWidth, overlay.previewHeight);
                    break;
                }
            }
        }
    }

    // Set up views and listeners
    public ScanOverlayView(Context context, EngineThread picker,
            CameraProfile cameraProfile, boolean useLandscape) {
        // The handler is created before the view registers as camera listener, because every
        // listener callback posts to it.
        super(context);
        this.handler = new MessageHandler(this);

        this.picker = picker;
        this.useLandscape = useLandscape;
        this.resultListeners = new ArrayList<>();
        this.cameraProfile = cameraProfile;
        this.textListeners = new ArrayList<>();

        this.decodedLineView = new LocationOverlay(context);
        // Starts in the rounded style; setGuiStyle may replace it later.
        this.viewfinder = new RoundedViewfinder(context, useLandscape);
        this.decodedLineView.setVisible(false);

        this.picker.setCameraListener(this);

        this.torchButton = new TorchButton(context, useLandscape);
        this.torchButton.setOnClickListener(new TorchClickListener());
        this.addView(this.torchButton);

        this.cameraSwitchButton = new CameraSwitchButton(context, useLandscape);
        this.cameraSwitchButton.setOnClickListener(new CameraSwitchListener());
        this.addView(this.cameraSwitchButton);

        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the viewfinder
        // and marker.
        this.setWillNotDraw(false);

        this.feedbackPlayer = new FeedbackPlayer(context);
    }

    // Forwards a recognition update to the UI thread
    public void handleScanResult(RecognitionController controller) {
        final List<Barcode> list = controller.getCodes();
        if (!list.isEmpty()) {
            handler.sendMessage(
                    handler.obtainMessage(2, list));
        }

        if (controller.getOrientation() != orientation) {
            handler.sendMessage(handler.obtainMessage(8,
                                                      controller.getOrientation(),
                                                      0));
        }
        final BarcodeResult lastResult = controller
                .getFirstResult();
        handler.sendMessage(handler.obtainMessage(0,
                                                  controller.getViewWidth(),
                                                  controller.getViewHeight(),
                                                  lastResult));
    }

    @Override
    public void setGuiStyle(int style) {
        this.guiStyle = style;
        // 1 selects the scan line style
        if (style == 1) {
            this.viewfinder = new ScanLineOverlay(getContext(), this.useLandscape,
                                                  this.viewfinder);
        } else {
            this.viewfinder = new RoundedViewfinder(getContext(), this.useLandscape,
                                                    this.viewfinder);
        }
        this.viewfinder.setOverlayEnabled(this.viewfinderActiveDefault);
        this.viewfinder.setFrameVisible(this.viewfinderEnabled);
    }

    /**
     * Callable from any thread. On the main thread it toggles the viewfinder corners and redraws
     * at once; otherwise it posts message 7, whose handler calls back here.
     */
    public void setViewFinderActive(boolean active) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.viewfinder.setCornersEnabled(active);
            this.invalidate();
        } else {
            handler.sendMessage(handler.obtainMessage(7, active));
        }
    }

    /**
     * Returns the live matrix, not a copy; updateTransforms resets it in place, so holders see
     * every later change.
     */
    public Matrix getLandscapeToViewTransform() {
        return landscapeToViewTransform;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Gives the viewfinder the pixel size it needs for its fractional rects, then rebuilds
        // transforms with the current display rotation rather than the stored orientation.
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewfinder.setScale(w, h, oldw, oldh);

        int rotation = DisplayUtils.getRotation(getContext());

        updateTransforms(rotation, w, h, this.previewWidth, this.previewHeight);

        invalidate();
    }

    /**
     * Maps image pixels to view pixels in steps: scale to the unit square, mirror about its center
     * for the front camera, rotate about the center, then scale to the view. A 640x480 image at 90
     * degrees in a 1080x1920 view sends (640, 0) to (1, 0), then (1, 1), then (1080, 1920). The
     * inverse goes back only to the unit square, not to image pixels. If either image side is 0,
     * both stay identity.
     */
    private void updateTransforms(int rotation, int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        landscapeToViewTransform.reset();
        viewToLandscapeTransform.reset();

        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }

        // Resize image to 1x1
        landscapeToViewTransform.postScale(1f / imageWidth, 1f / imageHeight);
        if (mirrored) {
            landscapeToViewTransform.postScale(-1, 1, 0.5f, 0.5f);
        }
        landscapeToViewTransform.postRotate(rotation, 0.5f, 0.5f);
        landscapeToViewTransform.postScale(viewWidth, viewHeight);

        // Invert transform
        viewToLandscapeTransform.postScale(1f / viewWidth, 1f / viewHeight);
        viewToLandscapeTransform.postRotate(360 - rotation, 0.5f, 0.5f);
        if (mirrored) {
            viewToLandscapeTransform.postScale(-1, 1, 0.5f, 0.5f);
        }
    }

    /**
     * The facing argument is not used; the new size travels as the message arguments to case 3.
     */
    @Override
    public void onPreviewSizeChanged(CameraController.CameraFacing facing, int previewWidth, int previewHeight) {
        handler.sendMessage(handler.obtainMessage(3, previewWidth, previewHeight));
    }

    @Override
    public void onCameraReady() {
        // this will make sure the UI updates at least once when the camera is ready.
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onError(String error) {
    }

    /**
     * Hidden whenever the camera has no torch, whatever the torch setting.
     */
    private boolean isTorchButtonVisible() {
        if (this.picker.hasTorch()) {
            return this.torchButton.isVisibleIfTorchAvailable();
        } else {
            return false;
        }
    }

    /**
     * Mode 1 shows the button only on tablets, mode 2 always, and any other mode never; both
     * camera checks on the profile must also pass.
     */
    private boolean isCameraSwitchVisible() {
        boolean visible;
        if (this.cameraSwitchButton.getVisibilityMode() == 1) {
            visible = this.cameraProfile.isTablet();
        } else if (this.cameraSwitchButton.getVisibilityMode() == 2) {
            visible = true;
        } else {
            visible = false;
        }
        boolean hasFrontCamera = this.cameraProfile.isFrontCameraPresent();
        boolean hasMultipleCameras = this.cameraProfile.hasFrontCamera();
        return visible && hasFrontCamera && hasMultipleCameras;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Button visibility, torch icon and layout are recomputed on every draw pass, so any
        // invalidate picks up torch or camera changes. The quiet zone is the search-bar height, or
        // 0 without a search bar.
        super.dispatchDraw(canvas);
        this.torchButton.setVisibility(isTorchButtonVisible() ? View.VISIBLE : View.GONE);
        this.cameraSwitchButton.setVisibility(isCameraSwitchVisible() ? View.VISIBLE
                : View.GONE);

        int quietZoneHeight = this.searchBar == null ? 0 : this.searchBar.getHeight();

        this.torchButton.setTorchState(this.picker.getTorchState());
        this.torchButton.updateLayout(getWidth(), getHeight(), quietZoneHeight);
        this.cameraSwitchButton.updateLayout(getWidth(), getHeight(), quietZoneHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, including moves and lifts, sends a focus point. It is in unit-square
        // coordinates, or raw view pixels while no preview size is known and the matrix is
        // identity.
        float[] point = new float[]{event.getX(), event.getY()};
        viewToLandscapeTransform.mapPoints(point);
        // remap focus point to landscape coordinates
        this.picker.setFocusPoint(new PointF(point[0], point[1]));

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The viewfinder draws in view pixels; the marker is drawn after concatenating the
        // transform so its quad stays in image pixels, and save/restore keeps that transform out
        // of later drawing.
        this.viewfinder.draw(canvas);

        canvas.save();
        // Draw decoded line in un-rotated image coordinates
        canvas.concat(landscapeToViewTransform);
        this.decodedLineView.draw(canvas);
        canvas.restore();
    }

    /**
     * Shows a long notice only when the engine's license name is exactly "Test"; a null engine
     * shows nothing.
     */
    private static void showTestLicenseToast(ScanOverlayView overlay) {
        if (overlay.picker != null) {
            if (overlay.picker.getLicenseName().equals("Test")) {
                Toast.makeText(overlay.getContext(),
                               "Belritra SDK test license. Requires internet access.",
                               Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs for each frame update. A valid result always plays feedback, but the look changes only
     * while the frame is enabled. For styles other than 1, the frame and overlay are hidden and
     * the marker shows the result quad. Style 1 keeps the frame and hides the marker. Each change
     * schedules a reset, so the idle look returns one second after the last change.
     */
    private void updateViewfinderState(BarcodeResult res) {
        if (res == null) {
            return;
        }

        if (res.isValid()) {
            feedbackPlayer.play();
        }

        boolean foundSomething = res.isValid() || this.flashOn;
        // Only update the viewfinder state while the viewfinder frame is enabled.
        if (foundSomething && this.viewfinderEnabled) {
            if (res.isValid()) {
                if (this.guiStyle != 1) {
                    this.viewfinder.setOverlayEnabled(false);
                    this.viewfinder.setFrameVisible(false);
                    // The decoded line is not shown on Glass.
                    if (!Build.MODEL.equals("Glass 2 (OEM)")) {
                        this.decodedLineView.setVisible(true);
                        this.decodedLineView.setQuad(res.getQuad());
                    }
                } else {
                    this.viewfinder.setFrameVisible(true);
                    this.decodedLineView.setVisible(false);
                }
            } else {
                this.viewfinder.setFrameVisible(true);
                this.decodedLineView.setVisible(false);
            }
            invalidate();

            // Removing before sending keeps at most one pending reset, so a steady stream of
            // results keeps pushing it back.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,
                                            1000);
        }
    }

    // Passes the search bar text to all listeners
    final void notifyTextChanged() {
        // Expects searchBar to be set; it reads the text for each listener and notifies result
        // listeners before text listeners.
        for (ResultListener listener : this.resultListeners) {
            listener.onTextEntered(this.searchBar.getText());
        }
        for (TextListener listener : this.textListeners) {
            listener.onTextEntered(this.searchBar.getText());
        }
    }

    // UI independence methods

    public void setInfoBannerY(@SuppressWarnings("UnusedParameters") float y) {
        // Only logs a warning; the argument is ignored.
        Log.w("BelritraSDK",
              "The method 'setInfoBannerY' is deprecated and has no "
              + "functionality anymore. You can safely remove it from your app");
    }

    /**
     * Moves both rects to the same center, given in the rects' 0..1 units. Each setter then clamps
     * to the 0.03..0.97 margins, which can shrink a rect that is moved near an edge.
     */
    public void setViewfinderCenter(PointF center) {
        this.viewfinder.setLandscapeRect(RectUtils.centerAt(this.viewfinder.getLandscapeRect(), center));
        this.viewfinder.setPortraitRect(RectUtils.centerAt(this.viewfinder.getPortraitRect(), center));
        this.invalidate();
    }

    /**
     * Width is in dp; the viewfinder converts it to pixels.
     */
    public void setViewfinderLineWidth(int width) {
        this.viewfinder.setLineWidth(width);
        this.invalidate();
    }

    public void setViewfinderDecodedLineWidth(int width) {
        this.decodedLineView.setStrokeWidth(width);
        this.invalidate();
    }

    /**
     * Radius is in dp; the rounded style also drops its cached path so the next draw uses it.
     */
    public void setViewfinderCornerRadius(int radius) {
        this.viewfinder.setCornerRadius(radius);
        this.invalidate();
    }

    // INTERFACE METHODS

    @Override
    public void setBeepEnabled(boolean on) {
        this.feedbackPlayer.setSoundEnabled(on);
    }

    @Override
    public void setVibrateEnabled(boolean on) {
        this.feedbackPlayer.setVibrateEnabled(on);
    }

    @Override
    public void setTorchEnabled(boolean on) {
        // Only controls whether the button may show; isTorchButtonVisible still hides it without a
        // torch, and the torch itself is not switched.
        this.torchButton.setVisibleIfTorchAvailable(on);
    }

    @Override
    public void setTorchOnImage(Bitmap image) {
        Log.w("BelritraSDK",
              "The function 'setTorchOnImage(Bitmap)' is deprecated. "
              + "Use setTorchOnImage(Bitmap,Bitmap) instead.");
        // The same bitmap serves both the normal and the pressed state.
        this.setTorchOnImages(image, image);
    }

    /**
     * Stored under the "on" and "on_pressed" keys of the torch button.
     */
    public void setTorchOnImages(Bitmap image, Bitmap imagePressed) {
        this.torchButton.setImage("on", image);
        this.torchButton.setImage("on_pressed", imagePressed);
    }

    @Override
    public void setTorchOffImage(Bitmap image) {
        Log.w("BelritraSDK",
              "The function 'setTorchOffImage(Bitmap)' is deprecated. "
              + "Use setTorchOffImage(Bitmap,Bitmap) instead.");
        this.setTorchOffImages(image, image);
    }

    /**
     * Stored under the "off" and "off_pressed" keys of the torch button.
     */
    public void setTorchOffImages(Bitmap image, Bitmap imagePressed) {
        this.torchButton.setImage("off", image);
        this.torchButton.setImage("off_pressed", imagePressed);
    }

    @Override
    public void setTorchOffContentDescription(String description) {
        this.torchButton.setContentDescriptionWhenOff(description);
    }

    @Override
    public void setTorchOnContentDescription(String description) {
        this.torchButton.setContentDescriptionWhenOn(description);
    }

    /**
     * The invalidate re-runs dispatchDraw, where the new mode takes effect.
     */
    @Override
    public void setCameraSwitchVisibility(int visibility) {
        this.cameraSwitchButton.setVisibilityMode(visibility);
        this.invalidate();
    }

    @Override
    public void setCameraSwitchBackContentDescription(String description) {
        this.cameraSwitchButton.setContentDescriptionWhenBack(description);
    }

    @Override
    public void setCameraSwitchFrontContentDescription(String description) {
        this.cameraSwitchButton.setContentDescriptionWhenFront(description);
    }

    public void setTextForInitialScanScreenState(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setTextForInitialScanScreenState' is deprecated and has no "
              + "functionality anymore.");
    }

    public void setTextForBarcodePresenceDetected(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setTextForBarcodePresenceDetected' is deprecated and has no "
              + "functionality anymore.");
    }

    public void setTextForBarcodeDecodingInProgress(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setTextForBarcodeDecodingInProgress' is deprecated and has no "
              + "functionality anymore.");
    }

    /**
     * Has no effect while there is no search bar.
     */
    public void setSearchBarPlaceholderText(String text) {
        if (this.searchBar != null) {
            this.searchBar.setHint(text);
        }
    }

    public void setSearchBarKeyboardType(int inputType) {
        if (this.searchBar != null) {
            this.searchBar.setInputType(inputType);
        }
    }

    public void setTextForMostLikelyBarcodeUIElement(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setTextForMostLikelyBarcodeUIElement' is deprecated and has no "
              + "functionality anymore.");
    }


    public void setTextIfNoBarcodeWasRecognized(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setTextIfNoBarcodeWasRecognized' is deprecated and has no "
              + "functionality anymore.");
    }

    public void setTextToSuggestManualEntry(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setTextToSuggestManualEntry' is deprecated and has no "
              + "functionality anymore.");
    }

    public void setTitleMessage(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setTitleMessage' is deprecated and has no " 
              + "functionality anymore.");
    }

    public void setLeftButtonCaption(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setLeftButtonCaption' is deprecated and has no " 
              + "functionality anymore.");
    }

    public void setLeftButtonCaptionWhenKeypadVisible(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setLeftButtonCaptionWhenKeypadVisible' is deprecated and has no " 
              + "functionality anymore.");
    }

    public void setRightButtonCaption(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setRightButtonCaption' is deprecated and has no " 
              + "functionality anymore.");
    }

    public void setRightButtonCaptionWhenKeypadVisible(@SuppressWarnings("UnusedParameters") String text) {
        Log.w("BelritraSDK",
              "The function 'setRightButtonCaptionWhenKeypadVisible' is deprecated and has no " 
              + "functionality anymore.");
    }

    /**
     * Requests the other facing. The button stays disabled until the camera-changed message
     * re-enables it, which blocks repeated taps during the switch.
     */
    private final class CameraSwitchListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (ScanOverlayView.this.picker.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // disable the camera switch button while changing resolution
                ScanOverlayView.this.cameraSwitchButton.setEnabled(false);
                ScanOverlayView.this.picker.trySetCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                // disable the camera switch button while changing resolution
                ScanOverlayView.this.cameraSwitchButton.setEnabled(false);
                ScanOverlayView.this.picker.trySetCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        }
    }

    /**
     * Updates the icon before commanding the engine and acts only on exactly ON or OFF; any other
     * flash state makes the tap do nothing. dispatchDraw later resyncs the icon from the engine's
     * torch state.
     */
    private final class TorchClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (ScanOverlayView.this.picker
                .getTorchState() == CameraController.FlashState.OFF) {
                ScanOverlayView.this.torchButton.showOnState();
                ScanOverlayView.this.picker.setTorchEnabled(true);
            } else if (ScanOverlayView.this.picker
                .getTorchState() == CameraController.FlashState.ON) {
                ScanOverlayView.this.torchButton.showOffState();
                ScanOverlayView.this.picker.setTorchEnabled(false);
            }
        }
    }
}
