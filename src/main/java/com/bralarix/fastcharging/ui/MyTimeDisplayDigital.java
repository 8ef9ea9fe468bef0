/*
 * Shows a pair of hour and minute counts as a zero-padded clock reading.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows hours and minutes as a digital clock, e.g. 02:05.
 */
public class MyTimeDisplayDigital extends TextView {

    public MyTimeDisplayDigital(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Locale.US keeps ASCII digits and %02d pads each count to two places, so 1 and 30 give 01:30.
     */
    public void setTime(int hours, int minutes) {
        setText(String.format(Locale.US, "%02d:%02d", hours, minutes));
    }
}
