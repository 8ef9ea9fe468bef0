/*
 * Binds four buttons of its layout to Wi-Fi, Bluetooth, screen brightness and screen timeout. One
 * shared click listener tells the buttons apart by identity: the first two toggle their radio, and
 * the other two write the next step of BRIGHTNESS or TIMEOUTS into system settings when the app
 * may do so. After every tap, and once on construction, showValues reads all four states back from
 * the system and rewrites each label. The labels therefore follow what the system holds rather
 * than what was asked.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.DeviceInfo;

/**
 * Four rows for the settings that use the most battery: Wi-Fi, Bluetooth, brightness and screen
 * timeout. Each shows its value; a tap moves it to the next value and applies it to the system.
 */
public class FastSettingDialog extends Dialog {
    /** DeviceInfo's values for on and off. */
    private static final int ON = -10;
    private static final int OFF = -9;
    /**
     * Brightness steps on the 0 to 255 scale of SCREEN_BRIGHTNESS, and taps cycle 60, 180, 255,
     * then back to 60.
     */
    private static final int[] BRIGHTNESS = {60, 180, 255};
    /**
     * Screen timeouts in milliseconds, from 15 seconds up to 30 minutes; both arrays must stay in
     * ascending order for next.
     */
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 600000, 1800000};

    private final WifiManager wifiManager;
    private final BluetoothAdapter bluetoothAdapter;
    private final ContentResolver resolver;
    private Button wifiButton, bluetoothButton, brightnessButton, timeoutButton;

    public FastSettingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fast_setting);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        resolver = context.getContentResolver();
        wifiButton = (Button) findViewById(R.id.fast_setting_wifi);
        bluetoothButton = (Button) findViewById(R.id.fast_setting_bluetooth);
        brightnessButton = (Button) findViewById(R.id.fast_setting_brightness);
        timeoutButton = (Button) findViewById(R.id.fast_setting_timeout);
        View.OnClickListener onRowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == wifiButton) {
                    wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
                } else if (v == bluetoothButton) {
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.disable();
                    } else {
                        bluetoothAdapter.enable();
                    }
                } else if (canWriteSettings()) {
                    if (v == brightnessButton) {
                        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, next(BRIGHTNESS, getBrightness()));
                    } else {
                        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, next(TIMEOUTS, getTimeout()));
                    }
                }
                // Radio toggles take effect asynchronously, so right after a tap the Wi-Fi or
                // Bluetooth label can still show the old state.
                showValues();
            }
        };
        wifiButton.setOnClickListener(onRowClick);
        bluetoothButton.setOnClickListener(onRowClick);
        brightnessButton.setOnClickListener(onRowClick);
        timeoutButton.setOnClickListener(onRowClick);
        showValues();
    }

    private void showValues() {
        showValue(wifiButton, R.string.fast_setting_wifi, wifiManager.isWifiEnabled() ? ON : OFF);
        showValue(bluetoothButton, R.string.fast_setting_bluetooth, bluetoothAdapter.isEnabled() ? ON : OFF);
        showValue(brightnessButton, R.string.fast_setting_brightness, getBrightness());
        showValue(timeoutButton, R.string.fast_setting_timeout, getTimeout());
    }

    private void showValue(Button button, int formatRes, int value) {
        // DeviceInfo.getModeLabelRes turns the value into a label resource, and that label fills
        // the row's format string.
        button.setText(getContext().getString(formatRes, getContext().getString(DeviceInfo.getModeLabelRes(value))));
    }

    private int getBrightness() {
        // When the setting is absent the default is 180, the middle step.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, BRIGHTNESS[1]);
    }

    private int getTimeout() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[1]);
    }

    /** The first value above the current one, or the first of all after the last. */
    private static int next(int[] values, int current) {
        for (int value : values) {
            if (value > current) {
                return value;
            }
        }
        return values[0];
    }

    /**
     * From Android 6 the user must allow the app to change system settings: until then, this
     * opens that page and returns false.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getContext())) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getContext().getPackageName()));
        // NEW_TASK lets the settings page start from the dialog's context even when that context
        // is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        return false;
    }
}
