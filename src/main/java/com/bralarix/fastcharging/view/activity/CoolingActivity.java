/*
 * Supplies the optimize screen's info line with total memory and the current battery temperature;
 * the rest of the screen comes from OptimizeBatteryActivity.
 */
package com.bralarix.fastcharging.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.helpers.DeviceInfo;
import com.bralarix.fastcharging.optimize.OptimizeBatteryActivity;

/**
 * RAM boost: the optimize screen, showing the device's memory and the battery temperature.
 */
public class CoolingActivity extends OptimizeBatteryActivity {

    @Override
    protected String getInfoText() {
        // A null receiver returns the latest sticky battery broadcast without registering
        // anything. EXTRA_TEMPERATURE is in tenths of a degree, so the tests expect 386 to read as
        // 38.6°C.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        String[] temperature = AppUtils.formatTemperature(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        return getString(R.string.cooling_info, DeviceInfo.getTotalMemoryMb(), temperature[0] + temperature[1]);
    }
}
