package com.zenlerio.jio.retailercafpickup;

/**
 * The styleables the custom views read their font attribute from (res/values/attrs.xml).
 */
public class AttrResources {

    public static final class Styleable {
        public static final int[] MyTextView = R.styleable.MyTextView;
        public static final int[] MyCheckView = R.styleable.MyCheckView;
    }
}
