package com.zenlerio.jio.retailercafpickup.belritra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.belritra.barcodepicker.BarcodePicker;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ScanProcessor;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.g;
import com.belritra.recognition.Barcode;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

/**
 * This activity shows the results of a scan in a new full screen button.
 * Tapping on this button makes it disappear again.
 */
public class BelritraSDKSampleBarcodeActivity extends Activity implements OnScanListener {

    public static String licenseKey="YOUR_BELRITRA_APP_KEY";

    private BarcodePicker barcodePicker;

    /**
     * The button to display upon successful scan.
     */
    private Button resultButton = null;
    private ScanResultHandler resultHandler = null;
    /**
     * A set, so scanning the same CAF number twice stores it only once.
     */
    private HashSet<String> scannedCodes=new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize and start the bar code recognition.
		g.a(licenseKey);
        // The handler is built here on the main thread, so its messages are handled there.
        resultHandler = new ScanResultHandler(this);
        initScanner();
    }

    @Override
    protected void onPause() {
        RUMApplicationHook.onActivityPaused(this);
        // Stop scanning while the activity is paused
        barcodePicker.stopScanning();
        super.onPause();
    }

    @Override
    protected void onResume() {
        RUMApplicationHook.onActivityResumed(this);
        // Start scanning again when the activity resumes
        barcodePicker.startScanning();
        super.onResume();
    }

    /**
     * Initializes the scanner and sets the barcode picker as the content view.
     */
    public void initScanner() {

        // Switch to full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run before setContentView below; Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Create the scan settings
        ScanSettings settings = ScanSettings.create();
        // Enable the symbologies to scan.
        settings.setCodeEnabled(Barcode.SYMBOLOGY_EAN13, true);
        settings.setCodeEnabled(Barcode.SYMBOLOGY_UPC12, true);
        settings.setCodeEnabled(Barcode.SYMBOLOGY_EAN8, true);
        settings.setCodeEnabled(Barcode.SYMBOLOGY_UPCE, true);
        settings.setCodeEnabled(Barcode.SYMBOLOGY_DATAMATRIX, true);
        settings.setCodeEnabled(Barcode.SYMBOLOGY_QR, true);
        settings.setCodeEnabled(Barcode.SYMBOLOGY_CODE39, true);
        settings.setCodeEnabled(Barcode.SYMBOLOGY_CODE128, true);
        settings.setCodeEnabled(Barcode.SYMBOLOGY_ITF, true);

        settings.setCameraFacing(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK);

        // Create the new barcode picker view.
        BarcodePicker picker = new BarcodePicker(this, settings);

        // Set the picker view.
        setContentView(picker);
        this.barcodePicker = picker;
        barcodePicker.setOnScanListener(this);
    }

    @Override
    public void onScan(ScanProcessor sc) {
        Message msg;

        // Only the first code in the result is read; an empty list throws here.
        List<Barcode> codes=sc.getCodes();
        String scanCode=codes.get(0).getData();
        String cafNo=AppUtils.extractCafNumber(scanCode);
        // When no CAF number can be extracted, the raw scanned text is used and checked instead.
        if (cafNo==null){
            msg =resultHandler.obtainMessage(0, codes.get(0).getData());
            cafNo = codes.get(0).getData();
        }else{
            msg = resultHandler.obtainMessage(0, cafNo);
        }
        if (cafNo != null){
            // Only values exactly 10 characters long are accepted. Anything else is shown as
            // "Invalid CAF" and not returned to the caller.
            if(cafNo.length()!=10 || cafNo.equalsIgnoreCase("")){
                msg=resultHandler.obtainMessage(0,"Invalid CAF");
            }else {
                // Accepted numbers are only collected here; they go back to the caller when the
                // user presses back.
                scannedCodes.add(cafNo);
            }
        } else {
            msg=resultHandler.obtainMessage(0, "Error in scanning QR Code,Please scan again");
        }
        // Hand the result to the handler for display.
        resultHandler.sendMessage(msg);
        sc.resetRecognition();
        sc.pause();
    }

    @Override
    public void onBackPressed() {
        returnResults();
    }

    private void returnResults() {
        // Returns RESULT_OK even when nothing was scanned, with an empty set under "qrCodes".
        barcodePicker.stopScanning();
        resultButton = null;
        Intent resultIntent = new Intent();
        // HashSet is Serializable, so the whole set travels as one extra.
        resultIntent.putExtra("qrCodes", scannedCodes);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onStop() {
        RUMApplicationHook.onActivityStopped(this);
        super.onStop();
    }

    /**
     * Classes that inherit from Handler are able to communicate asynchronously through a MessageQueue with Threads that created them.
     */
    private class ScanResultHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished activity alive.
         */
        private WeakReference<BelritraSDKSampleBarcodeActivity> activityRef = null;

        ScanResultHandler(BelritraSDKSampleBarcodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 0 is shown after control-character filtering and shortening; code 1 is shown as
            // is.
            switch (msg.what) {
                // Handle the message
                case 0: {
                    showResultButton(formatForDisplay((String) msg.obj));
                    break;
                }

                case 1: {
                    showResultButton((String) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Protects from displaying unsupported control characters
         */
        private String formatForDisplay(String barCode) {
            // Control characters become '#'. Text longer than 30 characters is cut to its first 25
            // plus "[...]", so a 40-character code is shown as 30 characters, and a 30-character
            // code is kept whole.
            String tempString = new String();

            // Check if barcode contains unsupported characters
            for (int i = 0; i < barCode.length(); i++) {
                char c = barCode.charAt(i);
                if (Character.isISOControl(c)) {
                    c = '#'; // Replace unsupported control character
                }
                tempString += c;
            }

            if (tempString.length() > 30) {
                String shortenedString = tempString.substring(0, 25);
                shortenedString += "[...]";
                tempString = shortenedString;
            }

            return "" + tempString;
        }

        /**
         * Handles the actual showing of the result button, as it needs to interact with UI elements.
         *
         * @param result The result as in message.obj
         */
        private void showResultButton(String result) {
            BelritraSDKSampleBarcodeActivity activity = activityRef.get();
            // Creates the view for showing the results
            activity.resultButton = new Button(activity);
            activity.resultButton.setTextColor(Color.WHITE);
            activity.resultButton.setTextSize(30);
            activity.resultButton.setGravity(Gravity.CENTER);

            activity.resultButton.setBackgroundColor(-12992052);
            activity.resultButton.setText(result);
            // MATCH_PARENT for both width and height, so the button covers the whole picker
            // view.
            activity.barcodePicker.addView(activity.resultButton, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            activity.barcodePicker.pauseScanning();

            // When the button is clicked, the result button view should disappear
            // and the scanning process should start again
            activity.resultButton.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                           BelritraSDKSampleBarcodeActivity activity = activityRef.get();
                           // Hides the result button from the pop up view.
                           activity.barcodePicker.resumeScanning();
                           activity.barcodePicker.removeView(activity.resultButton);
                           activity.resultButton = null;

                           /*
                            * As the scanning process is stopped when the result popup is
						   	* shown, we re-enable it here when the popup is dismissed.
						   	*/
                   }
            });
            activity.resultButton.requestFocus();
        }



    }
}
