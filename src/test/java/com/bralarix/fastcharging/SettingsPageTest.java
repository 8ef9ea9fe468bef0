/*
 * Checks the settings page of MainActivity, which setUp reaches through the drawer, and the
 * ignore-list activities that the page opens. Switches and rows are clicked directly. Results are
 * read back from AppPreferences, from the intents Robolectric records as started, from toasts, and
 * from a newly built IgnoredAppStore. Activities opened from the page are built by hand with
 * Robolectric.buildActivity from the recorded intent, because nothing starts them on its own.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.data.IgnoredApp;
import com.bralarix.fastcharging.data.IgnoredAppStore;
import com.bralarix.fastcharging.helpers.core.AppPreferences;
import com.bralarix.fastcharging.ignorelist.IgnoreAppActivity;
import com.bralarix.fastcharging.ignorelist.IgnoredListActivity;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.ui.MySwitchView;
import com.bralarix.fastcharging.view.activity.PolicyView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // Set before the launch so the sound switch begins ON, as flip expects.
        AppPreferences.setSoundEnabled(true);
        activity = AppHost.launchMain();
        // Drops the service start made by the launch, so getNextStartedService later sees only the
        // one the notification switch causes.
        shadowOf(AppHost.app()).clearStartedServices();
        AppHost.select(activity, R.id.nav_settings);
    }

    @Test
    public void switchesShowAndStoreTheirSettings() {
        // flip returns the text shown before the click, so ON paired with a false preference means
        // the click turned the setting off.
        assertEquals("ON", flip(R.id.swSoundSetting));
        assertFalse(AppPreferences.isSoundEnabled());
        assertEquals("ON", flip(R.id.swEnableNotification));
        assertFalse(AppPreferences.isNotificationEnabled());
        // Turning notifications off sends this action to AppService.
        assertEquals(AppService.ACTION_STOP_FOREGROUND_NOTIFICATION,
                shadowOf(AppHost.app()).getNextStartedService().getAction());
        assertEquals("OFF", flip(R.id.sw_enable_fast_charge_when_connected));
        assertTrue(AppPreferences.isFastChargeWhenConnected());
        assertEquals("OFF", flip(R.id.sw_auto_close_app_when_screen_off));
        assertTrue(AppPreferences.isAutoCloseApp());
    }

    @Test
    public void temperatureUnitSwitchesBetweenCelsiusAndFahrenheit() {
        View unit = activity.findViewById(R.id.item_settings_change_temperature_unit_detail);
        assertEquals("°C", AppHost.text(unit));
        click(R.id.item_settings_change_temperature_unit);
        assertEquals("°F", AppHost.text(unit));
        click(R.id.item_settings_change_temperature_unit);
        // Two clicks return the unit to °C, which is stored as 1.
        assertEquals(1, AppPreferences.getTemperatureUnit());
    }

    @Test
    public void languagePickIsStoredAndApplied() {
        click(R.id.item_settings_change_language);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("French", dialog.getItems()[1]);
        // Index 1 matches the French entry checked above, and idle lets the page's recreation run.
        dialog.clickOnItem(1);
        AppHost.idle();
        assertEquals("fr", AppPreferences.getLanguage());
        // The recreated page applied it.
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void feedbackSendsMailOrSaysThereIsNoMailApp() {
        click(R.id.setting_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The address sits in a mailto data URI, and getSchemeSpecificPart gives what follows the
        // scheme.
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback on the battery app", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Now that unresolvable intents throw, the second tap must fall back to the toast.
        shadowOf(AppHost.app()).checkActivities(true);
        click(R.id.setting_feedback);
        assertEquals("No mail app is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyOpensOnlineAndSaysOffline() {
        click(R.id.setting_policy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is fed to a new PolicyView because nothing launches it by itself.
        // The WebView is the first child of the content view.
        PolicyView view = Robolectric.buildActivity(PolicyView.class, policy).setup().get();
        WebView web = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://policy.example/privacy.html", shadowOf(web).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page shows a toast instead of opening the policy.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.setting_policy);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAndShareOpenStoreLinks() {
        click(R.id.setting_rate);
        assertEquals(AppHost.MARKET_LINK,
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.setting_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppHost.STORE_LINK,
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(AppHost.app()).checkActivities(true);
        // No assertion follows: the test passes when the failed rate launch raises nothing out of
        // the click.
        click(R.id.setting_rate);
    }

    @Test
    public void ignoreListShowsSelectsAndRemovesApps() {
        AppHost.install("com.example.alpha", false);
        AppHost.install("com.example.beta", false);
        // Both apps are stored with alpha first, so the rows keep that order and beta is row 1.
        AppHost.ignore("com.example.alpha", "com.example.beta");
        IgnoredListActivity list = openIgnoreList().get();
        ListView rows = rows(list);
        assertEquals("com.example.beta", AppHost.text(rows.getChildAt(1).findViewById(R.id.tv_app_name)));
        View remove = list.findViewById(R.id.ignore_remove_button);
        // The remove button is shown only while some row is selected.
        rows.getChildAt(0).findViewById(R.id.tg_add_app).performClick();
        assertEquals(View.VISIBLE, remove.getVisibility());
        rows.getChildAt(0).findViewById(R.id.tg_add_app).performClick();
        assertEquals(View.GONE, remove.getVisibility());
        // A tap on the whole row also selects it, so remove deletes only beta.
        rows.getChildAt(1).performClick();
        remove.performClick();
        assertEquals(View.GONE, remove.getVisibility());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("com.example.alpha", stored().get(0).getPackageName());
        assertEquals(1, stored().size());
    }

    @Test
    public void addSavesTheSelectedInstalledApps() {
        AppHost.install("com.example.alpha", false);
        AppHost.install("com.example.gamma", false);
        AppHost.install("com.example.system", true);
        AppHost.ignore("com.example.alpha");
        ActivityController<IgnoredListActivity> list = openIgnoreList();
        list.get().findViewById(R.id.ignore_add_button).performClick();
        IgnoreAppActivity add = Robolectric.buildActivity(IgnoreAppActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ListView rows = rows(add);
        // There is one row because alpha is already ignored and the system app is left out, which
        // leaves only gamma.
        assertEquals(1, rows.getAdapter().getCount());
        rows.getChildAt(0).performClick();
        add.findViewById(R.id.ignore_add_button).performClick();
        assertTrue(add.isFinishing());
        // The new choice is appended after the app already stored, so it is at index 1.
        assertEquals("com.example.gamma", stored().get(1).getPackageName());
        // Pausing and resuming the list activity must reload it, so that it shows both stored
        // apps.
        list.pause().resume();
        assertEquals(2, rows(list.get()).getAdapter().getCount());
    }

    private ActivityController<IgnoredListActivity> openIgnoreList() {
        click(R.id.item_setting_ignore_list);
        // setup runs create, start and resume on the activity built from the intent that the
        // settings row started.
        return Robolectric.buildActivity(IgnoredListActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static ListView rows(Activity activity) {
        ListView rows = (ListView) activity.findViewById(R.id.ignore_app_list);
        // populateItems measures and lays out the ListView so that its rows exist as children for
        // getChildAt.
        shadowOf(rows).populateItems();
        return rows;
    }

    private static ArrayList<IgnoredApp> stored() {
        // A new store on each call reads what has been saved, independent of any adapter in the
        // open activities.
        return new IgnoredAppStore(AppHost.app()).loadIgnoredApps();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks a switch and returns what it showed before. */
    private String flip(int id) {
        MySwitchView view = (MySwitchView) activity.findViewById(id);
        String shown = view.getText().toString();
        view.performClick();
        return shown;
    }
}
