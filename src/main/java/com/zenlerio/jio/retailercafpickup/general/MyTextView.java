/*
 * TextView that picks its font from the textFont attribute: 1 gives italic, 2 bold, 3 the icon
 * font, and any other value gives regular. This numbering differs from MyCheckBox's checkFont,
 * where 1 is bold and 2 italic.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenlerio.jio.retailercafpickup.R;

public class MyTextView extends TextView {

    public MyTextView(Context context){
        // A TextView created in code gets no custom font because there are no attributes to read.
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs){
        if(!isInEditMode()){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
            // Without the attribute the value is 0, so regular is used.
            int style = array.getInt(R.styleable.MyTextView_textFont, 0);

            switch(style){
                case 1:
                    setTypeface(AppConfig.italicFont);
                    break;
                case 2:
                    setTypeface(AppConfig.boldFont);
                    break;
                case 3:
                    setTypeface(AppConfig.iconFont);
                    break;
                default:
                    setTypeface(AppConfig.regularFont);
                    break;
            }
            array.recycle();
        }
    }
}
