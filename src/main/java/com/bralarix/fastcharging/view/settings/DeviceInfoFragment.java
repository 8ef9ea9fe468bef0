/*
 * Shows battery health, temperature, voltage, capacity and technology from BatteryInfo objects
 * delivered by an app-specific broadcast. onViewReady registers the receiver and looks up the text
 * views. onResume broadcasts an update request so a fresh BatteryInfo arrives, and onDestroyView
 * unregisters the receiver. Each received intent is unpacked and handed to updateBatteryInfo,
 * which formats its fields into the views. Capacity comes from a reflective lookup with a fixed
 * fallback.
 */
package com.bralarix.fastcharging.view.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.ui.data.BatteryInfo;
import com.bralarix.fastcharging.helpers.AppUtils;

public class DeviceInfoFragment extends com.bralarix.fastcharging.view.base.BaseFragment {

    TextView statusText;
    TextView temperatureText;
    TextView voltageText;
    TextView fullPowerText;
    TextView currentPowerText;
    TextView technologyText;

    @Override
    public int getLayoutId() {
        return R.layout.view_device_info;
    }

    @Override
    public void onViewReady() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND");
        // This registration is paired with unregisterReceiver in onDestroyView, so both must stay
        // in matching lifecycle callbacks.
        context.registerReceiver(batteryReceiver, intentFilter);

        statusText = (TextView) rootView.findViewById(R.id.device_battery_info_field_detail_status);
        temperatureText = (TextView) rootView.findViewById(R.id.device_battery_info_field_detail_temperature);
        voltageText = (TextView) rootView.findViewById(R.id.device_battery_info_field_detail_voltage);
        fullPowerText = (TextView) rootView.findViewById(R.id.device_battery_info_field_detail_full_power);
        currentPowerText = (TextView) rootView.findViewById(R.id.device_battery_info_field_detail_current_power);
        technologyText = (TextView) rootView.findViewById(R.id.device_battery_info_field_detail_technology);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks whatever answers this action to resend battery data, so the screen refreshes on
        // every resume without waiting for a real battery change.
        Intent intent = new Intent();
        intent.setAction("com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE");
        context.sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(batteryReceiver);
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND")) {
                // The broad catch also covers a missing extra: a null BatteryInfo makes
                // updateBatteryInfo throw, and that is only printed, leaving the views unchanged.
                try {
                    BatteryInfo batteryInfo = intent
                            .getParcelableExtra("battery_info_key");
                    updateBatteryInfo(batteryInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    private void updateBatteryInfo(BatteryInfo info) {
        int temper = info.temperature;
        int voltage = info.voltage;
        String techString = info.technology;
        String statusString = getHealthText(info.health);

        statusText.setText(statusString);

        // The two parts returned for the temperature are joined with no separator.
        String temperature[] = AppUtils.formatTemperature(temper);
        temperatureText.setText(temperature[0] + temperature[1]);

        // Divides by 1000 and keeps at most four characters of the float text, so 4123 becomes
        // "4.123", then "4.12 V". A shorter text such as "4.0" is kept whole by the Math.min
        // bound.
        float volts = (float) voltage / 1000;
        String voltageString = Float.toString(volts);
        voltageString = voltageString.substring(0, Math.min(4, voltageString.length())) + " V";
        voltageText.setText(voltageString);

        // Reads the capacity by reflection again on every update.
        int fullPower = getBatteryCapacity();
        // Treats level as a percentage of the capacity, using integer math: level 57 with capacity
        // 3000 gives 171000 / 100 = 1710.
        int currentPower = info.level * fullPower / 100;
        fullPowerText.setText(fullPower + " mAH");
        currentPowerText.setText(currentPower + " mAH");

        technologyText.setText(techString);
    }

    /**
     * Maps BatteryManager health constants to display strings. Any value not listed here falls
     * back to the "good" text, not the "unknown" one.
     */
    private String getHealthText(int health) {
        if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            return AppUtils.getString(R.string.device_battery_info_status_unknown);
        } else if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            return AppUtils.getString(R.string.device_battery_info_status_good);
        } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            return AppUtils.getString(R.string.device_battery_info_status_overheat);
        } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            return AppUtils.getString(R.string.device_battery_info_status_dead);
        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            return AppUtils.getString(R.string.device_battery_info_status_over_voltage);
        } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            return AppUtils.getString(R.string.device_battery_info_status_unspecified_failure);
        } else if (health == BatteryManager.BATTERY_HEALTH_COLD) {
            return AppUtils.getString(R.string.device_battery_info_status_cold);
        }

        return AppUtils.getString(R.string.device_battery_info_status_good);
    }

    // Reads the battery capacity (mAh) from the hidden PowerProfile class, 2000 if that fails
    public int getBatteryCapacity() {
        // If the constructor lookup fails, powerProfile stays null. The later invoke on a null
        // instance then throws and is caught, so the method returns 2000.
        Object powerProfile = null;

        int batteryCapacity = 2000;

        try {
            powerProfile = Class.forName(
                    "com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // getAveragePower returns a boxed Double, which is unboxed and then truncated: 3000.0
            // becomes 3000.
            return (int) (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryCapacity;
    }
}
