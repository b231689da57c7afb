/*
 * Forwards every click to the overlay's notifyTextChanged, sending the search text to listeners.
 */
package com.belritra.barcodepicker.overlay;

import android.view.View;

class TextChangeListener implements View.OnClickListener {
    /**
     * Must be assigned before the first click; nothing here sets it.
     */
    ScanOverlayView overlay;

    @Override
    public void onClick(View view) {
        overlay.notifyTextChanged();
    }
}
