/*
 * Image button whose picture follows a named state: each state string maps to a StateImage, and
 * setState shows that image's bitmap. The button starts in state "unknown", which has no image
 * until one is registered under that name.
 */
package com.belritra.view.state;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.belritra.view.geometry.ScanArea;

import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class StateImageButton extends ImageButton
{
	public final String initialState = "unknown";
	protected ScanArea			area	= null;
	private String				state	= "unknown";
	private HashMap<String, StateImage>		images;

	public void setRect(ScanArea rect)
	{
		this.area = rect;
	}

	public StateImageButton(Context context, ScanArea scanArea)
	{
		super(context);
		this.area = scanArea;
		images = new HashMap<String, StateImage>();
	}

	public void setStateImageId(String st, int imageId)
	{
		StateImage stateImage = images.get(st);

		if (stateImage == null)
		{
			stateImage = new StateImage(imageId);
			images.put(st, stateImage);
		}
		else
		{
			stateImage.setResourceId(imageId);
		}
		// Re-applying the current state refreshes the displayed bitmap when the state just changed
		// is the one on display.
		setState(state);
	}
	
	public void setStateBitmap(String st, Bitmap bmp)
	{
		StateImage stateImage = images.get(st);

		if (stateImage == null)
		{
			stateImage = new StateImage(bmp);
			images.put(st, stateImage);
		}
		else
		{
			stateImage.setBitmap(bmp);
		}
		setState(state);
	}

	public String getState()
	{
		return state;
	}

	public void setState(String st)
	{
		StateImage stateImage = images.get(st);

		// A state with no registered image is ignored, leaving both the state and the image
		// unchanged.
		if (stateImage != null)
		{
			state = st;
			this.setImageBitmap(stateImage.getBitmap(getContext()));
		}
	}

}
