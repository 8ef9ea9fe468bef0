/*
 * A TextView that rewrites its text from each BatteryInfo it is given.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.ui.data.BatteryInfo;

/**
 * One line under the gauge: level, temperature in the chosen unit and voltage.
 */
public class MyBatteryInfoDetails extends TextView {

    public MyBatteryInfoDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBatteryInfo(BatteryInfo info) {
        // The two parts formatTemperature returns are joined, and voltage in millivolts becomes
        // volts, so 4200 shows as 4.2.
        String[] temperature = AppUtils.formatTemperature(info.temperature);
        setText(getContext().getString(R.string.home_battery_details, info.level,
                temperature[0] + temperature[1], String.valueOf(info.voltage / 1000f)));
    }
}
