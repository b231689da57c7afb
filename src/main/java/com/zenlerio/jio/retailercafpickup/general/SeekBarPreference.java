/*
 * A settings Preference that shows a SeekBar with a value label and left and right unit texts, and
 * stores an int. The constructor reads the range, units, snapping interval and decimal places from
 * XML attributes, and builds one SeekBar. onBindView moves that same bar into each freshly bound
 * row, and updateViews syncs the labels and bar position. Drag events are shifted by min, clamped,
 * snapped, checked with the change listener and persisted. The bar runs from 0 to max - min while
 * the stored value runs from min to max.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlerio.jio.retailercafpickup.R;

import java.text.NumberFormat;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    // ------------------------------------------------------------------------------------------------
    // --Fields
    // ------------------------------------------------------------------------------------------------
    // Actual value / progress
    private int progress;

    // The bar
    private SeekBar seekBar;

    // Current text to show in the value label
    private TextView valueView;

    private final String className = getClass().getName();

    // XML namespaces
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    /**
     * The min, units, unitsLeft, unitsRight, interval and fractionDigits attributes are read only
     * from this namespace, so the XML must declare it with exactly this URI.
     */
    private final String customNamespace = "http://schemas.mirasense.com";

    // Default value for the persisted setting
    private final int defaultValue = 50;

    // Real defaults
    private int max = 100;
    private int min = 0;
    private int interval = 1;
    /**
     * Sets the decimal places shown: the label shows progress / 10^fractionDigits.
     */
    private int fractionDigits = 0;
    private String unitsLeft = "";
    private String unitsRight = "";

    // ------------------------------------------------------------------------------------------------
    // --Constructor
    // ------------------------------------------------------------------------------------------------
    public SeekBarPreference(Context context, AttributeSet attrs){
        super(context, attrs);
        initSeekBar(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initSeekBar(context, attrs);
    }

    // ------------------------------------------------------------------------------------------------
    // --Initialize the seek bar
    // ------------------------------------------------------------------------------------------------
    private void initSeekBar(Context context, AttributeSet attrs){
        readAttributes(attrs);
        // The bar is built from the preference's own AttributeSet, so SeekBar also reads any
        // attributes in it that it understands.
        seekBar = new SeekBar(context, attrs);
        // This replaces any max the bar read with the span; for example, min 10 and max 60 give a
        // bar from 0 to 50.
        seekBar.setMax(max - min);
        seekBar.setOnSeekBarChangeListener(this);
    }

    // ------------------------------------------------------------------------------------------------
    // --Read the default values from the passed attributes
    // ------------------------------------------------------------------------------------------------
    private void readAttributes(AttributeSet attrs){
        max = attrs.getAttributeIntValue(androidNamespace, "max", 100);
        min = attrs.getAttributeIntValue(customNamespace, "min", 0);
        unitsLeft = getStringAttribute(attrs, customNamespace, "unitsLeft", "");
        String units = getStringAttribute(attrs, customNamespace, "units", "");
        // unitsRight falls back to units, then to an empty string.
        unitsRight = getStringAttribute(attrs, customNamespace, "unitsRight", units);
        interval = attrs.getAttributeIntValue(customNamespace, "interval", 1);
        fractionDigits = attrs.getAttributeIntValue(customNamespace, "fractionDigits", 0);
    }

    /**
     * getAttributeValue returns null when the attribute is absent, which is replaced by the given
     * default.
     */
    private String getStringAttribute(AttributeSet attrs, String namespace, String name, String defaultValue){
        String value = attrs.getAttributeValue(namespace, name);
        if(value == null){
            value = defaultValue;
        }
        return value;
    }

    // ------------------------------------------------------------------------------------------------
    // --Create the view
    // ------------------------------------------------------------------------------------------------
    @Override
    protected View onCreateView(ViewGroup parent){
        // Returns null if inflation fails or the layout root is not a RelativeLayout, since the
        // cast's exception is caught.
        RelativeLayout layout = null;
        try{
            LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout)mInflater.inflate(R.layout.seek_bar_preference, parent, false);
        }catch(Exception e){
            e.printStackTrace();
        }
        return layout;
    }

    // ------------------------------------------------------------------------------------------------
    // --Bind the view after creation or when changing values
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onBindView(View view){
        super.onBindView(view);

        try{
            // Move our seekbar to the new view we've been given
            ViewParent oldContainer = seekBar.getParent();
            ViewGroup newContainer = (ViewGroup)view.findViewById(R.id.seekBarPrefBarContainer);

            // The one SeekBar instance is reused across bindings, and a View may have only one
            // parent. It must be removed from its old container before addView, or addView throws
            // IllegalStateException.
            if(oldContainer != newContainer){
                // Remove the seekbar from the old view
                if(oldContainer != null){
                    ((ViewGroup)oldContainer).removeView(seekBar);
                }
                // Remove the existing seekbar (there may not be one) and add ours
                newContainer.removeAllViews();
                newContainer.addView(seekBar, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs even if moving the bar failed, so the labels still refresh.
        updateViews(view);
    }

    protected void updateViews(View view){
        try{
            // If the view is not a RelativeLayout or an id is missing, the exception is caught and
            // later steps in this block are skipped.
            RelativeLayout layout = (RelativeLayout)view;

            valueView = ((TextView)layout.findViewById(R.id.seekBarPrefValue));
            valueView.setText(formatValue());
            // The minimum width is given in pixels, not dp.
            valueView.setMinimumWidth(30);

            // This is the point where a snapped value is pushed back to the bar, because
            // notifyChanged after a drag rebinds the row.
            seekBar.setProgress(progress - min);

            TextView unitsRightView = (TextView)layout.findViewById(R.id.seekBarPrefUnitsRight);
            unitsRightView.setText(unitsRight);

            TextView unitsLeftView = (TextView)layout.findViewById(R.id.seekBarPrefUnitsLeft);
            unitsLeftView.setText(unitsLeft);

            // Adjust title size and padding by platform version
            TextView tv = (TextView)layout.findViewById(android.R.id.title);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                tv.setTextSize(18);
                // Example at density 2.0: dpToPx(8) gives 16, so the left padding is 16 px.
                layout.setPadding(dpToPx(8), dpToPx(5), dpToPx(10), dpToPx(5));
            }else{
                tv.setTextSize(22);
                layout.setPadding(dpToPx(15), dpToPx(5), dpToPx(10), dpToPx(5));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: progress 1234 with fractionDigits 2 shows 12.34, and with fractionDigits 0 shows
     * 1,234 in a US locale. The formatter uses the default locale's separators and grouping.
     */
    private String formatValue(){
        float value = (float)progress / (float)Math.pow(10, fractionDigits);
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(fractionDigits);
        formatter.setMaximumFractionDigits(fractionDigits);
        return formatter.format(value);
    }

    // ------------------------------------------------------------------------------------------------
    // --Listen for changes to the seekbar
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onProgressChanged(SeekBar seekBar, int newValue, boolean fromTouch){
        // The bar reports 0..max-min; adding min converts the position to the stored value.
        newValue += min;

        // Clamp to the range and snap to the interval
        if(newValue > max){
            newValue = max;
        }else if(newValue < min){
            newValue = min;
        }else if(interval != 1 && newValue % interval != 0){
            // Example: interval 5 and value 12 gives round(2.4)*5 = 10, while 13 gives
            // round(2.6)*5 = 15. Only the value changes here; the bar stays at the raw position
            // until the next bind.
            newValue = Math.round(((float)newValue) / interval) * interval;
        }

        // Change rejected, revert to the previous value
        if(!callChangeListener(newValue)){
            // This setProgress call re-enters onProgressChanged with the old position, which
            // passes the listener again.
            seekBar.setProgress(progress - min);
            return;
        }
        // Change accepted, store it
        progress = newValue;
        // valueView is assigned in updateViews, so this relies on the row having been bound before
        // the bar is moved.
        valueView.setText(formatValue());
        persistInt(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar){
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar){
        // notifyChanged makes the list rebind this preference, which runs updateViews.
        notifyChanged();
    }

    // ------------------------------------------------------------------------------------------------
    // --Listen for changes to the settings for updating the default values
    // ------------------------------------------------------------------------------------------------
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index){
        // Called when the XML sets android:defaultValue; the value is read as an int.
        return a.getInt(index, defaultValue);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue){
        if(restore){
            // When restoring, the current progress (0 on a new instance) is the fallback if
            // nothing is persisted.
            progress = getPersistedInt(progress);
        }else{
            int newValue = 0;
            try{
                // A null default throws while unboxing and a non-Integer default throws
                // ClassCastException; either is caught and the value stays 0.
                newValue = (Integer)defaultValue;
            }catch(Exception e){
                e.printStackTrace();
            }
            progress = newValue;
            persistInt(progress);
        }
    }

    private int dpToPx(int dp){
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 5 dp at density
        // 1.5 gives 7.5 + 0.5 = 8.
        return (int)(dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    // ------------------------------------------------------------------------------------------------
    // --Listen for enabled/disabled
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent){
        // Keeps the bar's enabled state in step with the dependency, alongside the title and
        // summary.
        seekBar.setEnabled(!disableDependent);
        super.onDependencyChanged(dependency, disableDependent);
    }

    @Override
    public void setEnabled(boolean enabled){
        // The bar lives outside the views the framework enables automatically, so it is enabled or
        // disabled by hand.
        seekBar.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
