/*
 * Static helpers that let the Robolectric tests act as the device and the user. They reset the
 * app's singletons for each fresh test application, install fake packages, send battery
 * broadcasts, launch the main screen, start the service the app requested and click drawer items.
 * Almost every helper ends with idle, so broadcasts and posts queued on the main looper have run
 * before the test asserts.
 */
package com.bralarix.fastcharging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.data.IgnoredApp;
import com.bralarix.fastcharging.data.IgnoredAppStore;
import com.bralarix.fastcharging.helpers.AdManager;
import com.bralarix.fastcharging.helpers.NotificationHelper;
import com.bralarix.fastcharging.helpers.core.AdsInitializer;
import com.bralarix.fastcharging.helpers.core.AppInitializer;
import com.bralarix.fastcharging.service.AppService;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part for tests and the start: a battery, the app's start, and the service that
 * it asked for.
 */
public final class AppHost {
    public static final String STORE_LINK = "https://play.google.com/store/apps/details?id=batterysaver.fastcharge.supercleaner.powermanager";
    public static final String MARKET_LINK = "market://details?id=batterysaver.fastcharge.supercleaner.powermanager";

    private AppHost() {
    }

    /**
     * Robolectric makes a new application for each test, so the helpers fetch it on every call
     * instead of caching it.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app's singletons outlive one test's application: drop them and let the initializers
     * make them again with this one.
     */
    public static void reset() throws Exception {
        // Nothing listens here, so the update check fails at once.
        System.setProperty("update.url", "http://localhost:1/update.json");
        setStatic(NotificationHelper.class, "instance", null);
        setStatic(AdManager.class, "instance", null);
        setStatic(AppService.class, "running", false);
        AppInitializer.init(app());
        AdsInitializer.init(app());
    }

    /**
     * Passing null as the receiver to Field.set writes the static field, and setAccessible allows
     * writing private ones.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Reads a private field of a view or helper that has no getter for it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Installs an app; system ones carry FLAG_SYSTEM. */
    public static void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // The shadow package manager then reports this package to any code that queries installed
        // apps.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    public static void ignore(String... packageNames) {
        ArrayList<IgnoredApp> apps = new ArrayList<>();
        for (String packageName : packageNames) {
            apps.add(new IgnoredApp(packageName));
        }
        // Each name becomes one IgnoredApp in the saved list.
        new IgnoredAppStore(app()).saveIgnoredApps(apps);
    }

    /** Sends the sticky battery broadcast, as the device does on each change. */
    public static void battery(int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // Scale 100 lets level read directly as a percent. Temperature 386 is in tenths of a
        // degree and voltage 4219 is in millivolts, which the tests see as 38.6°C and 4.219 V.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 386);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4219);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // The broadcast is sticky, so a later registerReceiver call with a null receiver, as in
        // FastChargeActivity and CoolingActivity, returns this intent.
        app().sendStickyBroadcast(intent);
        idle();
    }

    public static MainActivity launchMain() {
        // setup drives the activity through create, start and resume, the way a launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Builds the service that the app asked to start, and hands it that intent. */
    public static void startRequestedService() {
        // getNextStartedService removes and returns the intent the app passed to startService, so
        // a second call sees the next one; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(AppService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        idle();
    }

    /** Chooses a page in the drawer. */
    public static void select(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    public static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static void idle() {
        // Runs every task already queued on the main looper, including broadcast deliveries,
        // without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
