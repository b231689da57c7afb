/*
 * EditText that applies AppConfig.regularFont from all three constructors. Each constructor checks
 * isInEditMode itself, so applyTypeface has no check of its own.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

    public MyEditText(Context context){
        super(context);
        if(!isInEditMode()){
            applyTypeface();
        }
    }

    public MyEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        if(!isInEditMode()){
            applyTypeface();
        }
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            applyTypeface();
        }
    }

    private void applyTypeface(){
        setTypeface(AppConfig.regularFont);
    }
}
