/*
 * Drives MainActivity under Robolectric through its start, drawer navigation, device info page,
 * share and rate links, back handling and ad banner. Every test begins from AppHost.reset() and
 * the launch in setUp, so a preference changed inside a test only applies to a later launch. Pages
 * are looked up by fragment tag, and settle steps the drawer's slide by hand before the drawer's
 * state is checked.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.dialog.ExitDialog;
import com.bralarix.fastcharging.helpers.core.AppPreferences;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.view.settings.DeviceInfoFragment;
import com.bralarix.fastcharging.view.settings.HomeFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        activity = AppHost.launchMain();
    }

    @Test
    public void startShowsHomePageAndAsksForServiceAndPermission() {
        // The language is stored after setUp's launch, so the app is launched again for the locale
        // to take effect.
        AppPreferences.setLanguage("fr");
        activity = AppHost.launchMain();

        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Battery Saver and Fast Charger", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(page("ViewBatterySaver") instanceof HomeFragment);
        assertTrue(page("ViewBatterySaver").isVisible());
        // Robolectric records the permission request instead of prompting, and index 0 is the
        // first permission in the last request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // getNextStartedService removes the oldest recorded service start, which here is the
        // launch's start of AppService.
        Intent service = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void drawerShowsEachPageOnceAndCloses() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Kept so that the later assertSame can show that returning home reuses this fragment
        // rather than adding a new one.
        Fragment home = page("ViewBatterySaver");

        // Passing false opens the drawer without animation, so it is open at once. The close after
        // a selection is animated and needs settle.
        drawer.openDrawer(Gravity.START, false);
        AppHost.select(activity, R.id.nav_device_info);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(page("ViewDeviceInfo").isVisible());
        assertTrue(home.isHidden());

        // No settle is needed here, because these checks are on the fragments, which switch
        // without waiting for the drawer.
        AppHost.select(activity, R.id.nav_settings);
        assertTrue(page("ViewSettings").isVisible());

        AppHost.select(activity, R.id.nav_battery_saver);
        assertSame(home, page("ViewBatterySaver"));
        assertTrue(home.isVisible());
        assertTrue(page("ViewSettings").isHidden());
    }

    @Test
    public void deviceInfoShowsBatteryDetailsInTheChosenUnit() {
        AppHost.select(activity, R.id.nav_device_info);
        AppHost.startRequestedService();
        AppHost.battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        // Read from the fragment, so the expected mAH values follow whatever capacity it reports.
        // With 3000, 57% gives 57 * 3000 / 100 = 1710, and integer division drops any fraction.
        int capacity = ((DeviceInfoFragment) page("ViewDeviceInfo")).getBatteryCapacity();
        assertEquals("Good", text(R.id.device_battery_info_field_detail_status));
        assertEquals("38.6°C", text(R.id.device_battery_info_field_detail_temperature));
        assertEquals("4.21 V", text(R.id.device_battery_info_field_detail_voltage));
        assertEquals(capacity + " mAH", text(R.id.device_battery_info_field_detail_full_power));
        assertEquals(57 * capacity / 100 + " mAH", text(R.id.device_battery_info_field_detail_current_power));
        assertEquals("Li-ion", text(R.id.device_battery_info_field_detail_technology));

        // Unit 0 is Fahrenheit, and SettingsPageTest stores Celsius as 1.
        AppPreferences.setTemperatureUnit(0);
        // The same reading is sent again so that the fields are redrawn after the unit has
        // changed.
        AppHost.battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("101.4°F", text(R.id.device_battery_info_field_detail_temperature));
    }

    @Test
    public void shareAndRateOpenStoreLinksAndKeepThePage() {
        AppHost.select(activity, R.id.nav_share);
        // Share goes through a chooser, whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppHost.STORE_LINK,
                share.getStringExtra(Intent.EXTRA_TEXT));

        AppHost.select(activity, R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(AppHost.MARKET_LINK, rate.getDataString());
        // From here Robolectric throws ActivityNotFoundException for any intent that no activity
        // resolves, so the next rate tap checks that the failure is caught and the home page
        // stays.
        shadowOf(AppHost.app()).checkActivities(true);
        AppHost.select(activity, R.id.nav_rate);
        assertTrue(page("ViewBatterySaver").isVisible());
    }

    @Test
    public void backClosesDrawerThenAsksToLeaveWhenOnline() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // With the drawer open, back only closes it and does not start leaving.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed and a network present, back asks through ExitDialog instead of
        // finishing.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof ExitDialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishesWhenOffline() {
        // A null active network counts as offline, and back then finishes without any dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsWhenItLoads() {
        // The ad view's container is checked, and the test expects it to become visible once the
        // load is reported.
        View banner = (View) activity.findViewById(R.id.adBannerView).getParent();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** Lets the drawer's slide run to its end. */
    private static void settle(DrawerLayout drawer) {
        // Fifty 20 ms steps give one second of clock time. Calling computeScroll by hand moves the
        // drawer as far as the scroller allows, since nothing draws frames here.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private String text(int id) {
        return AppHost.text(activity, id);
    }

    private Fragment page(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
