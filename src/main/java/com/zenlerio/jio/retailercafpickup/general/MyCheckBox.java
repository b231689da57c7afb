/*
 * CheckBox that picks its font from the checkFont attribute: 1 gives bold, 2 italic, and any other
 * value or no attribute gives regular. Only the constructors taking an AttributeSet apply a font.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zenlerio.jio.retailercafpickup.R;

public class MyCheckBox extends CheckBox {

    public MyCheckBox(Context context){
        // No AttributeSet is available here, so a checkbox created in code keeps the platform
        // font.
        super(context);
    }

    public MyCheckBox(Context context, AttributeSet attrs){
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs){
        if(!isInEditMode()){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyCheckView);
            // A missing attribute reads as 0, which falls into the default regular case.
            int style = array.getInt(R.styleable.MyCheckView_checkFont, 0);

            switch(style){
                case 1:
                    setTypeface(AppConfig.boldFont);
                    break;
                case 2:
                    setTypeface(AppConfig.italicFont);
                    break;
                default:
                    setTypeface(AppConfig.regularFont);
                    break;
            }
            // The TypedArray goes back to the system pool and must not be read after this.
            array.recycle();
        }
    }
}
