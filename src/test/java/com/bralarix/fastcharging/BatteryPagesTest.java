package com.bralarix.fastcharging;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.core.AppPreferences;
import com.bralarix.fastcharging.ui.WaveLoadingView;
import com.bralarix.fastcharging.view.settings.DeviceInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home and device info pages, fed by AppService as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class BatteryPagesTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.battery(10, BATTERY_STATUS_DISCHARGING);
        activity = AppHost.launchMain();
        AppHost.startRequestedService();
    }

    @Test
    public void homeShowsLevelBandTimeAndDetails() throws Exception {
        WaveLoadingView wave = (WaveLoadingView) activity.findViewById(R.id.home_battery_status);
        assertEquals(10, (int) AppHost.field(wave, "progressValue"));
        assertWave(wave, 5, R.color.waveBorderLowBattery, R.color.waveColorLowBattery);
        assertEquals("10%", AppHost.field(wave, "topTitle"));
        assertEquals("Time left", AppHost.field(wave, "centerTitle"));
        assertEquals("1h30m", AppHost.field(wave, "bottomTitle"));
        assertEquals("01:30", text(R.id.battery_info_remaining_time_value));
        assertEquals("Level 10%, 30.5°C, 4.219 V", text(R.id.home_my_battery_info));

        AppHost.battery(20, BATTERY_STATUS_CHARGING);
        assertWave(wave, 10, R.color.waveBorder, R.color.waveColor);
        assertEquals("Time to full", AppHost.field(wave, "centerTitle"));

        AppHost.battery(95, BATTERY_STATUS_CHARGING);
        assertWave(wave, 1, R.color.waveBorder, R.color.waveColor);

        AppHost.battery(100, BATTERY_STATUS_FULL);
        assertEquals("100%", AppHost.field(wave, "centerTitle"));
        assertEquals("", AppHost.field(wave, "topTitle"));
        assertEquals(View.GONE, activity.findViewById(R.id.battery_info_remaining_time_value).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status).getVisibility());
    }

    @Test
    public void deviceInfoShowsBatteryDetailsInTheChosenUnit() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_device_info, 0);
        AppHost.idle();
        AppHost.battery(57, BATTERY_STATUS_CHARGING);
        int capacity = ((DeviceInfoFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ViewDeviceInfo")).getBatteryCapacity();
        assertEquals("Good", text(R.id.device_battery_info_field_detail_status));
        assertEquals("30.5°C", text(R.id.device_battery_info_field_detail_temperature));
        assertEquals("4.21 V", text(R.id.device_battery_info_field_detail_voltage));
        assertEquals(capacity + " mAH", text(R.id.device_battery_info_field_detail_full_power));
        assertEquals(57 * capacity / 100 + " mAH", text(R.id.device_battery_info_field_detail_current_power));
        assertEquals("Li-ion", text(R.id.device_battery_info_field_detail_technology));

        AppPreferences.setTemperatureUnit(0);
        AppHost.battery(57, BATTERY_STATUS_CHARGING);
        assertEquals("86.9°F", text(R.id.device_battery_info_field_detail_temperature));
    }

    private void assertWave(WaveLoadingView wave, int amplitude, int border, int color) throws Exception {
        assertEquals(amplitude, (int) AppHost.field(wave, "amplitudeRatio"));
        assertEquals(activity.getResources().getColor(border), ((Paint) AppHost.field(wave, "borderPaint")).getColor());
        assertEquals(activity.getResources().getColor(color), ((Paint) AppHost.field(wave, "wavePaint")).getColor());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
