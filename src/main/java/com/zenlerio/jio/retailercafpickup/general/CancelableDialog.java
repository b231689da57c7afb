/*
 * A reusable two-button confirmation dialog. The caller supplies the title, button labels, whether
 * the cancel button shows, and a Listener. Taps on the two buttons go to onConfirm or onCancel.
 * The dialog never dismisses itself, so each Listener must call dismiss, as the pickup-list
 * fragment's listener does.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlerio.jio.retailercafpickup.R;

public class CancelableDialog extends Dialog implements View.OnClickListener {

	// ----------------------------------------------------------------------------------------------------
	// --Common
	// ----------------------------------------------------------------------------------------------------
	private Context context;
	/**
	 * Must be non-null before the user taps a button, or onClick throws NullPointerException.
	 */
	public Listener listener;
	private String title, doneText, cancelText;
	/**
	 * When false, cancelText is never displayed.
	 */
	private boolean showCancel;

	// ----------------------------------------------------------------------------------------------------
	// --Views
	// ----------------------------------------------------------------------------------------------------
	private TextView titleView, doneView, cancelView;

	// ----------------------------------------------------------------------------------------------------
	// --Constructor
	// ----------------------------------------------------------------------------------------------------
	public CancelableDialog(Context context, Listener listener, String title, boolean showCancel, String doneText, String cancelText) {
		// Super
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		// Local
		this.context = context;
		this.listener = listener;
		this.title = title;
		this.showCancel = showCancel;
		this.doneText = doneText;
		this.cancelText = cancelText;
	}

	// ----------------------------------------------------------------------------------------------------
	// --Lifecycle
	// ----------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set content view
		setContentView(R.layout.dia_cancelable);

		// Views
		titleView = (TextView) findViewById(R.id.tvDiaTitle);
		titleView.setText(title);

		cancelView = (TextView) findViewById(R.id.tvDiaCancel);
		if (!showCancel) {
			// GONE removes the view from the layout, so the done button takes its space.
			cancelView.setVisibility(View.GONE);
		} else {
			cancelView.setText(cancelText);
		}

		doneView = (TextView) findViewById(R.id.tvDiaDone);
		doneView.setText(doneText);

		// The click listener is attached even when the view is hidden; a GONE view receives no
		// clicks.
		cancelView.setOnClickListener(this);
		doneView.setOnClickListener(this);
	}

	// ----------------------------------------------------------------------------------------------------
	// --ONCLICK
	// ----------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View view) {
		// Only these two ids are wired to this listener, so any other view id is ignored.
		switch (view.getId()) {
		case R.id.tvDiaCancel:
			listener.onCancel();
			break;
		case R.id.tvDiaDone:
			listener.onConfirm();
			break;
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// --Listener
	// ----------------------------------------------------------------------------------------------------
	public interface Listener {
		public void onConfirm();

		public void onCancel();
	}
}
