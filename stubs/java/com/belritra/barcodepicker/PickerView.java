package com.belritra.barcodepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

/**
 * Stands in for the barcode SDK's base of its scan overlay: a view group with the overlay's
 * settings. Its buttons place themselves when drawn (updateLayout), so layout moves none.
 */
public abstract class PickerView extends ViewGroup {

	public PickerView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	public abstract void setGuiStyle(int style);

	public abstract void setBeepEnabled(boolean on);

	public abstract void setVibrateEnabled(boolean on);

	public abstract void setTorchEnabled(boolean on);

	public abstract void setTorchOnImage(Bitmap image);

	public abstract void setTorchOffImage(Bitmap image);

	public abstract void setTorchOnContentDescription(String description);

	public abstract void setTorchOffContentDescription(String description);

	public abstract void setCameraSwitchVisibility(int visibility);

	public abstract void setCameraSwitchBackContentDescription(String description);

	public abstract void setCameraSwitchFrontContentDescription(String description);
}
