/*
 * Runs the real home screen with AppService feeding it, then exercises the wave gauge, the tool
 * buttons and the screens they open. Every test starts at 57% charging with one user app and one
 * system app installed, so the stopped-app checks expect only the user app. interstitialShown
 * tracks the ad closing, which the tool screens are expected to trigger when they finish.
 */
package com.bralarix.fastcharging;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.AdManager;
import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.helpers.DeviceInfo;
import com.bralarix.fastcharging.junkcleaner.ui.JunkCleanActivity;
import com.bralarix.fastcharging.optimize.OptimizeBatteryActivity;
import com.bralarix.fastcharging.ui.WaveLoadingView;
import com.bralarix.fastcharging.view.activity.CoolingActivity;
import com.bralarix.fastcharging.view.activity.FastChargeActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home page, fed by AppService, and the tools that its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private MainActivity activity;
    private ActivityManager activityManager;
    /**
     * Set by the listener below when the interstitial closes; tests clear it before a screen whose
     * ad they check.
     */
    private boolean interstitialShown;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.install("com.example.game", false);
        AppHost.install("com.example.system", true);
        // Set before launch so that both the home page and the service read 57% charging from the
        // start.
        AppHost.battery(57, BATTERY_STATUS_CHARGING);
        activity = AppHost.launchMain();
        // MainActivity asks for AppService at launch; this builds the service from that request so
        // its battery broadcasts reach the home page.
        AppHost.startRequestedService();
        activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // AdManager keeps the interstitial in a private field. Replacing its listener lets the
        // test see each close, and the reload keeps the ad ready for a later screen.
        final InterstitialAd ad = AppHost.field(AdManager.getInstance(activity), "interstitialAd");
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialShown = true;
                ad.loadAd(null);
            }
        });
    }

    /**
     * 10% on battery at nine minutes a percent is 90 minutes, shown as 1h30m in the gauge and
     * 01:30 on the digital clock. Amplitude and colours follow level and charging: 5 with the
     * low-battery colours at 10% on battery, 10 at 20% charging and 1 at 95% charging.
     */
    @Test
    public void homeShowsLevelBandTimeAndDetails() throws Exception {
        AppHost.battery(10, BATTERY_STATUS_DISCHARGING);
        WaveLoadingView wave = (WaveLoadingView) activity.findViewById(R.id.home_battery_status);
        assertEquals(10, (int) AppHost.field(wave, "progressValue"));
        assertWave(wave, 5, R.color.waveBorderLowBattery, R.color.waveColorLowBattery);
        assertEquals("10%", AppHost.field(wave, "topTitle"));
        assertEquals("Time left", AppHost.field(wave, "centerTitle"));
        assertEquals("1h30m", AppHost.field(wave, "bottomTitle"));
        assertEquals("01:30", AppHost.text(activity, R.id.battery_info_remaining_time_value));
        assertEquals("Level 10%, 38.6°C, 4.219 V", AppHost.text(activity, R.id.home_my_battery_info));

        AppHost.battery(20, BATTERY_STATUS_CHARGING);
        assertWave(wave, 10, R.color.waveBorder, R.color.waveColor);
        assertEquals("Time to full", AppHost.field(wave, "centerTitle"));

        AppHost.battery(95, BATTERY_STATUS_CHARGING);
        assertWave(wave, 1, R.color.waveBorder, R.color.waveColor);

        // At full charge the gauge moves 100% into the centre title and clears the top title, and
        // the remaining-time clock is hidden while the status view shows.
        AppHost.battery(100, BATTERY_STATUS_FULL);
        assertEquals("100%", AppHost.field(wave, "centerTitle"));
        assertEquals("", AppHost.field(wave, "topTitle"));
        assertEquals(View.GONE, activity.findViewById(R.id.battery_info_remaining_time_value).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status).getVisibility());
    }

    /**
     * Opened from the home page while charging, the optimize screen shows the charging text;
     * started directly with no intent, it shows the save-battery text. Both it and RAM boost stop
     * only the user app and show the interstitial.
     */
    @Test
    public void optimizeAndRamBoostStopAppsAndSayHowMany() {
        Activity optimize = open(R.id.home_btn_optimize, OptimizeBatteryActivity.class);
        assertEquals("Optimizing while charging…", AppHost.text(optimize, R.id.optimize_info));
        assertFinished(optimize);
        assertEquals("Optimizing to save battery…", AppHost.text(Robolectric.setupActivity(OptimizeBatteryActivity.class), R.id.optimize_info));

        // Cleared so the cooling check needs a fresh ad close rather than the optimize one.
        interstitialShown = false;
        Activity cooling = open(R.id.btn_ram_boost, CoolingActivity.class);
        assertEquals("Memory " + DeviceInfo.getTotalMemoryMb() + " MB, battery 38.6°C", AppHost.text(cooling, R.id.optimize_info));
        assertFinished(cooling);
    }

    /**
     * Without the storage permission, the button asks for it. Once granted, three 10-byte files
     * match as junk: a .tmp file, a .log under logs and a cache file, for 3 × 10 = 30 B. keep.txt
     * must survive the clean.
     */
    @Test
    public void junkCleanAsksForStorageThenDeletesOnlyJunk() throws Exception {
        activity.findViewById(R.id.btn_junk_clean).performClick();
        // The system permission request arrives as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        File[] junk = {new File(storage, "a.tmp"), new File(storage, "logs/b.log"), new File(activity.getCacheDir(), "c")};
        File keep = new File(storage, "keep.txt");
        for (File file : new File[]{junk[0], junk[1], junk[2], keep}) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), "0123456789".getBytes());
        }
        Activity clean = open(R.id.btn_junk_clean, JunkCleanActivity.class);
        assertEquals("3 junk files, 30 B", AppHost.text(clean, R.id.optimize_info));
        clean.findViewById(R.id.optimize_button).performClick();
        assertEquals("30 B freed", AppHost.text(clean, R.id.optimize_result));
        assertFalse(junk[0].exists() || junk[1].exists() || junk[2].exists());
        assertTrue(keep.exists() && interstitialShown);
    }

    /**
     * 57% picks the Fast charge tip, and the button turns the flag on, stopping the user app, then
     * off again. Screens started without extras fall back to the sticky broadcast, so 99% shows
     * Full charge and 100% shows Trickle charge.
     */
    @Test
    public void fastChargeShowsStageAndTurnsOnAndOff() {
        Activity fastCharge = open(R.id.btn_do_charge, FastChargeActivity.class);
        assertEquals("Battery 57%", AppHost.text(fastCharge, R.id.fast_charge_level));
        assertEquals("Fast charge", AppHost.text(fastCharge, R.id.text_charge_tip_title));
        fastCharge.findViewById(R.id.fast_charge_button).performClick();
        assertTrue(AppUtils.isFastChargeEnabled(activity));
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        fastCharge.findViewById(R.id.fast_charge_button).performClick();
        assertFalse(AppUtils.isFastChargeEnabled(activity));

        AppHost.battery(99, BATTERY_STATUS_CHARGING);
        assertEquals("Full charge", AppHost.text(Robolectric.setupActivity(FastChargeActivity.class), R.id.text_charge_tip_title));
        AppHost.battery(100, BATTERY_STATUS_FULL);
        assertEquals("Trickle charge", AppHost.text(Robolectric.setupActivity(FastChargeActivity.class), R.id.text_charge_tip_title));
    }

    /**
     * Each row shows its current value and moves to the next one on click. The stored settings
     * then read brightness 60 and timeout 60000 ms, the 1 minute set above.
     */
    @Test
    public void fastSettingsMoveEachSettingToItsNextValue() throws Exception {
        activity.findViewById(R.id.btn_fast_setting_switch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String[] before = {"Wi-Fi: On", "Bluetooth: Off", "Brightness: Medium", "Screen timeout: 30 seconds"};
        String[] after = {"Wi-Fi: Off", "Bluetooth: On", "Brightness: High", "Screen timeout: 1 minute"};
        int[] rows = {R.id.fast_setting_wifi, R.id.fast_setting_bluetooth, R.id.fast_setting_brightness, R.id.fast_setting_timeout};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(before[i], AppHost.text(dialog.findViewById(rows[i])));
            dialog.findViewById(rows[i]).performClick();
            assertEquals(after[i], AppHost.text(dialog.findViewById(rows[i])));
        }
        assertFalse(wifi.isWifiEnabled());
        // After the last value comes the first.
        dialog.findViewById(R.id.fast_setting_brightness).performClick();
        assertEquals(60, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    /**
     * Each tip view opens an alert dialog titled with its tip; the latest dialog is read after
     * each click.
     */
    @Test
    public void tipViewsShowTheirChargeTips() {
        int[] views = {R.id.home_fast_charge_icon_img, R.id.home_full_charge_icon_img,
                R.id.home_trickle_charge_icon_img, R.id.home_charge_process_tips};
        String[] titles = {"Fast charge", "Full charge", "Trickle charge", "Charge process tips"};
        for (int i = 0; i < views.length; i++) {
            activity.findViewById(views[i]).performClick();
            assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    /**
     * Colours are resolved from resources, so the check holds whatever values those colour
     * resources define.
     */
    private void assertWave(WaveLoadingView wave, int amplitude, int border, int color) throws Exception {
        assertEquals(amplitude, (int) AppHost.field(wave, "amplitudeRatio"));
        assertEquals(activity.getResources().getColor(border), ((Paint) AppHost.field(wave, "borderPaint")).getColor());
        assertEquals(activity.getResources().getColor(color), ((Paint) AppHost.field(wave, "wavePaint")).getColor());
    }

    /** Clicks a home button and starts the screen that it asked for. */
    private Activity open(int button, Class<? extends Activity> screen) {
        activity.findViewById(button).performClick();
        // Consumes the intent the click started; building the screen with that same intent passes
        // on its extras, such as the BatteryInfo that FastChargeActivity reads.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the spinner turn, then expects the count of stopped apps and the interstitial. */
    private void assertFinished(Activity screen) {
        // idleFor advances the looper clock by two seconds so the screen's delayed steps run. The
        // count is 1 because only the user app is stopped and the system app is left alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1 apps stopped", AppHost.text(screen, R.id.optimize_result));
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        assertTrue(interstitialShown);
    }
}
