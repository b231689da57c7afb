/*
 * Button whose constructors each apply AppConfig.regularFont, except when drawn in the IDE layout
 * editor.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button {

    public MyButton(Context context){
        super(context);
        applyTypeface();
    }

    public MyButton(Context context, AttributeSet attrs){
        super(context, attrs);
        applyTypeface();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface(){
        // isInEditMode is true in the layout editor preview, where the font is not applied.
        if(!isInEditMode()){
            setTypeface(AppConfig.regularFont);
        }
    }
}
