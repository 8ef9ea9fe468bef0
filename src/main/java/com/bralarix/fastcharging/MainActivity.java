/*
 * Hosts the app's three pages as fragments in one container behind a navigation drawer. Switching
 * pages shows one fragment and hides the others, so each page is built once and then kept. On
 * create it applies the saved language, inflates the layout and wires the drawer. It then starts a
 * background update check, loads the banner ad, asks for storage write permission and starts
 * AppService if it is not running. The update check hands its result to the UI thread, which shows
 * an UpdateDialog; the dialog is held in a field so that back presses and onDestroy can see it.
 */
package com.bralarix.fastcharging;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.dialog.ExitDialog;
import com.bralarix.fastcharging.dialog.UpdateDialog;
import com.bralarix.fastcharging.helpers.AdManager;
import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.view.settings.DeviceInfoFragment;
import com.bralarix.fastcharging.view.settings.HomeFragment;
import com.bralarix.fastcharging.view.settings.SettingsFragment;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;

    private FragmentManager fragmentManager;

    /**
     * Tags under which the pages are added to the fragment manager. Indexes 0, 1 and 2 match the
     * battery saver, device info and settings menu items in tagForMenuItem, and hideOtherFragments
     * walks this array.
     */
    private String[] fragmentTags = {"ViewBatterySaver", "ViewDeviceInfo", "ViewSettings"};

    private UpdateDialog updateDialog;

    private AdView adView;

    /**
     * Set by the update check when the server state is anything other than normal. The dialog then
     * also ignores touches outside it.
     */
    private boolean forceUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
        // The locale is applied before setContentView so the layout inflates with strings in the
        // saved language.
        setLocale(com.bralarix.fastcharging.helpers.core.AppPreferences.getLanguage());
        setContentView(R.layout.activity_main);
        setupDrawer();
        checkForUpdate();
        loadAdBanner();
        checkStoragePermission();
        // From Android O, startForegroundService is the call for a service that will run in the
        // foreground, and the system requires that service to call startForeground soon after.
        // Older versions use a plain startService.
        if (!AppService.isRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppUtils.logDebug("MainActivity :: startForegroundService");
                    startForegroundService(new Intent(MainActivity.this, AppService.class));
                } else {
                    startService(new Intent(MainActivity.this,
                        AppService.class));
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The update dialog goes with this window, as on a rotation.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then does nothing while the update dialog shows.
        // Otherwise it asks through ExitDialog when online, or leaves with the default handling
        // when offline.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (updateDialog != null && updateDialog.isShowing()) {
                // back presses are ignored while the update dialog is showing
            } else {
                if (AppUtils.isNetworkConnected(this)) {
                    new ExitDialog(this).show();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share and rate hand off to other apps and leave the current page as it is; any other
        // item is treated as a page id.
        if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=batterysaver.fastcharge.supercleaner.powermanager");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_action)));
        } else if (id == R.id.nav_rate) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=batterysaver.fastcharge.supercleaner.powermanager"));
            // Without an app store nothing opens.
            try {
                startActivity(rateIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            navigateTo(id);
        }

        // The drawer closes after every selection, share and rate included.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Returns true when write permission is already granted. Otherwise it starts the system
     * request with request code 9999 and returns false, and the user's answer arrives later under
     * that code.
     */
    public boolean checkStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    9999);
            return false;
        }
        return true;
    }

    private void setupDrawer() {
        // Set statusbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Set fragment manager
        fragmentManager = getSupportFragmentManager();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // Init navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle and syncing its state makes the toolbar's drawer icon follow the
        // drawer's open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Select first fragment and set item checked
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_battery_saver);
        // On first launch this adds the home page. After a recreation the fragment manager
        // restores the tagged pages, so navigateTo finds the page and shows it instead of adding a
        // second copy.
        navigateTo(R.id.nav_battery_saver);

    }

    /**
     * Sets both the JVM default locale and the resource configuration, so formatting and resource
     * lookups use the same language.
     */
    private void setLocale(String localeName) {
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Switch from current tag to new tag
     */
    public void navigateTo(final int itemId) {
        // An unknown item id maps to the empty tag: no fragment has it and createFragment returns
        // null, so nothing is added and hideOtherFragments hides all three pages.
        String tagNext = tagForMenuItem(itemId);

        if (fragmentManager.findFragmentByTag(tagNext) != null) {
            fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(tagNext))
                    .commit();
        } else if (createFragment(itemId) != null) {
            fragmentManager.beginTransaction().add(R.id.main_content_fragment, createFragment(itemId),
                    tagNext)
                    .commit();
        }
        // Showing and hiding are separate commits, each scheduled after the show or add above.
        hideOtherFragments(tagNext);
    }

    private String tagForMenuItem(int itemId) {
        String tagNext = "";
        if (itemId == R.id.nav_battery_saver) {
            tagNext = fragmentTags[0];
        } else if (itemId == R.id.nav_device_info) {
            tagNext = fragmentTags[1];
        } else if (itemId == R.id.nav_settings) {
            tagNext = fragmentTags[2];
        }
        return tagNext;
    }

    /**
     * Create a new instance of the page for the given menu item
     */
    private Fragment createFragment(final int itemId) {
        return itemId == R.id.nav_battery_saver ? new HomeFragment()
                : itemId == R.id.nav_device_info ? new DeviceInfoFragment()
                : itemId == R.id.nav_settings ? new SettingsFragment() : null;
    }

    private void hideOtherFragments(String tagShow) {
        for (int i = 0; i < fragmentTags.length; i++) {
            // The page being shown is skipped, and tags with no fragment yet are passed over,
            // since hide needs an existing fragment.
            if (!tagShow.equalsIgnoreCase(fragmentTags[i]) && fragmentManager.findFragmentByTag(fragmentTags[i]) != null) {
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(fragmentTags[i]))
                        .commit();
            }
        }
    }

    // Reset navigation to default selection (HomeTab)
    public void resetNavigationSelection() {
        // navigationView is assigned in setupDrawer during onCreate; the null check covers calls
        // made before then.
        if (navigationView != null) {
            navigationView.setCheckedItem(R.id.nav_battery_saver);
        }
    }

    public void loadAdBanner() {
        adView = (AdView) findViewById(R.id.adBannerView);
        // The ad view comes from the inflated layout, so this needs setContentView to have run
        // first.
        AdManager.getInstance(this).loadBanner(adView);
    }

    public void checkForUpdate() {
        // The request runs on a new thread because Android refuses network calls on the main
        // thread.
        final OkHttpClient client = new OkHttpClient();
        // The system property update.url points the check at another server, such as a local one.
        final Request request = new Request.Builder()
                .url(System.getProperty("update.url", "https://updates.example/HandleAppUpdate/master/batterystore_fast_charger.json"))
                .build();
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure lands in the catch below and no dialog appears. This includes a
                    // network error, a missing body, malformed JSON, a missing key or a wrong
                    // type.
                    String jsonString = client.newCall(request).execute().body().string();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // These three values are not kept, but a missing key still throws
                    // JSONException here and ends the check.
                    jsonObject.getString("app_name");
                    jsonObject.getString("app_current_package");
                    jsonObject.getString("app_current_version");
                    int currentVersionCode = jsonObject.getInt("app_current_version_code");
                    final String currentState = jsonObject.getString("app_current_state");
                    String newPackage = jsonObject.getString("app_new_package_if_app_was_suspended");
                    String shouldUpdate = jsonObject.getString("app_should_show_update_popup");
                    boolean shouldShowUpdatePopup = true;
                    // Current state of application is normal
                    if (currentState.equalsIgnoreCase("normal")) {
                        newPackage = "batterysaver.fastcharge.supercleaner.powermanager";
                        // In the normal state the store link is always this app's own package. The
                        // popup shows only when the flag is "true" and the code exceeds 3: "true"
                        // with 5 shows it, but "true" with 3, or "false", does not. Any other
                        // state always shows it, with the server's package and forceUpdate set.
                        shouldShowUpdatePopup = shouldUpdate.equalsIgnoreCase("true") && 3 < currentVersionCode;
                    } else {
                        forceUpdate = true;
                    }

                    if (shouldShowUpdatePopup) {
                        // Copied into a final local so the UI-thread runnable and the button
                        // listener can capture it.
                        final String newPackageName = newPackage;
                        // Dialogs may only be built and shown on the UI thread, so the result is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An answer that comes after the page has left shows nothing.
                                if (isFinishing() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                                    return;
                                }
                                // Kept in the field so onBackPressed can ignore back while it
                                // shows and onDestroy can dismiss it.
                                updateDialog = new UpdateDialog(MainActivity.this);
                                // Back cannot dismiss the dialog, so the user must press one of
                                // its two buttons.
                                updateDialog.setCancelable(false);
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                if (forceUpdate) {
                                    updateDialog.setCanceledOnTouchOutside(false);
                                }
                                updateDialog.setTitleVisible(false);
                                // Strings come from the application instance, whose resources
                                // carry the locale set at application start.
                                updateDialog.setMessage(BatterySaverApplication.getInstance().getString(R.string.dialog_app_update_message));
                                updateDialog.setLeftButtonText(BatterySaverApplication.getInstance().getString(R.string.dialog_app_update_bt_left));
                                updateDialog.setRightButtonText(BatterySaverApplication.getInstance().getString(R.string.dialog_app_update_bt_right));
                                updateDialog.setListener(new UpdateDialog.UpdateDialogListener() {
                                    @Override
                                    public void onLeftButtonClicked() {
                                        // close activity if current state is suspended
                                        if (currentState.equalsIgnoreCase("suspended")) {
                                            // In any other state the left button does nothing
                                            // here.
                                            MainActivity.this.finish();
                                        }
                                    }

                                    @Override
                                    public void onRightButtonClicked() {
                                        // Opens the store page for the package chosen above: this
                                        // app when the state is normal, otherwise the package sent
                                        // by the server.
                                        intent.setData(Uri.parse("market://details?id=" + newPackageName));
                                        try {
                                            MainActivity.this.startActivity(intent);
                                        } catch (ActivityNotFoundException ignored) {
                                        }
                                    }
                                });
                                updateDialog.show();
                            }
                        });
                    }
                } catch (Exception ignored) {

                }
            }
        });
        // The thread is not kept and cannot be cancelled; a late answer is handled by the
        // lifecycle check before the dialog is built.
        sender.start();
    }
}
