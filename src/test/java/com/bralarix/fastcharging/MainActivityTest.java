package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.dialog.ExitDialog;
import com.bralarix.fastcharging.helpers.core.AppPreferences;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.view.settings.HomeFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void startShowsHomePageAndAsksForServiceAndPermission() {
        assertTrue(AppHost.app() instanceof BatterySaverApplication);
        AppPreferences.setLanguage("fr");
        MainActivity activity = AppHost.launchMain();

        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("ViewBatterySaver");
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent service = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void drawerShowsEachPageOnceAndCloses() {
        MainActivity activity = AppHost.launchMain();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Fragment home = page(activity, "ViewBatterySaver");

        drawer.openDrawer(Gravity.START, false);
        select(activity, R.id.nav_device_info);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(page(activity, "ViewDeviceInfo").isVisible());
        assertTrue(home.isHidden());

        select(activity, R.id.nav_settings);
        assertTrue(page(activity, "ViewSettings").isVisible());
        assertTrue(page(activity, "ViewDeviceInfo").isHidden());

        select(activity, R.id.nav_battery_saver);
        assertSame(home, page(activity, "ViewBatterySaver"));
        assertTrue(home.isVisible());
        assertTrue(page(activity, "ViewSettings").isHidden());
    }

    @Test
    public void shareAndRateOpenStoreLinksAndKeepThePage() {
        MainActivity activity = AppHost.launchMain();
        select(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=batterysaver.fastcharge.supercleaner.powermanager",
                share.getStringExtra(Intent.EXTRA_TEXT));

        select(activity, R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=batterysaver.fastcharge.supercleaner.powermanager", rate.getDataString());
        assertTrue(page(activity, "ViewBatterySaver").isVisible());
    }

    @Test
    public void backClosesDrawerThenAsksToLeaveWhenOnline() {
        MainActivity activity = AppHost.launchMain();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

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
        MainActivity activity = AppHost.launchMain();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsWhenItLoads() {
        MainActivity activity = AppHost.launchMain();
        View banner = (View) activity.findViewById(R.id.adBannerView).getParent();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** Lets the drawer's slide run to its end. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static Fragment page(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    private static void select(MainActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        AppHost.idle();
    }
}
