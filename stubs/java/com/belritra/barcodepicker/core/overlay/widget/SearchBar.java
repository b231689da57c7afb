package com.belritra.barcodepicker.core.overlay.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * Stands in for the barcode SDK's manual-entry search bar. Nothing in the app creates one.
 */
public class SearchBar extends EditText {

    public SearchBar(Context context) {
        super(context);
    }

    public void update() {
    }
}
