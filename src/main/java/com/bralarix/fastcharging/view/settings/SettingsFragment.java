/*
 * Builds the settings screen. When the view is ready it finds each switch and row in the inflated
 * layout, sets each switch from the stored preference, and writes changes straight back to
 * AppPreferences. Rows open other screens or a dialog, toggle the temperature unit in place, or
 * hand off to outside apps through intents. One shared listener handles the rate, share, feedback
 * and policy rows by view id. Turning the notification switch on or off also sends a start or stop
 * action to AppService.
 */
package com.bralarix.fastcharging.view.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.BatterySaverApplication;
import com.bralarix.fastcharging.dialog.LanguageDialog;
import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.helpers.core.AppPreferences;
import com.bralarix.fastcharging.ignorelist.IgnoredListActivity;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.ui.MySwitchView;
import com.bralarix.fastcharging.view.activity.PolicyView;
import com.bralarix.fastcharging.view.base.BaseFragment;

public class SettingsFragment extends BaseFragment {

    private MySwitchView soundSwitch, notificationSwitch, fastChargeWhenConnectedSwitch,
            autoCloseAppSwitch;
    private LinearLayout languageItem, temperatureUnitItem, ignoreListItem, rateItem, shareItem,
            feedbackItem, policyItem;

    @Override
    public int getLayoutId() {
        // onViewReady looks up every switch and row by id in this layout, so each id it uses must
        // exist here.
        return R.layout.view_settings;
    }

    @Override
    public void onViewReady() {
        // All lookups go through rootView, so this method depends on the layout already being
        // inflated into it.
        soundSwitch = rootView.findViewById(R.id.swSoundSetting);
        notificationSwitch = rootView.findViewById(R.id.swEnableNotification);
        fastChargeWhenConnectedSwitch = rootView.findViewById(R.id.sw_enable_fast_charge_when_connected);
        autoCloseAppSwitch = rootView.findViewById(R.id.sw_auto_close_app_when_screen_off);

        // The stored value is applied before the listener is attached, so this first setChecked
        // cannot trigger a preference write; the other switches follow the same order.
        soundSwitch.setChecked(AppPreferences.isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView swView, boolean isChecked) {
                AppPreferences.setSoundEnabled(isChecked);
            }
        });

        notificationSwitch.setChecked(AppPreferences.isNotificationEnabled());
        notificationSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView swView, boolean isChecked) {
                // This goes through a helper because the switch must also start or stop the
                // service, not just save the flag.
                setForegroundNotificationEnabled(isChecked);
            }
        });

        fastChargeWhenConnectedSwitch.setChecked(AppPreferences.isFastChargeWhenConnected());
        fastChargeWhenConnectedSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView swView, boolean isChecked) {
                AppPreferences.setFastChargeWhenConnected(isChecked);
            }
        });

        autoCloseAppSwitch.setChecked(AppPreferences.isAutoCloseApp());
        autoCloseAppSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView swView, boolean isChecked) {
                AppPreferences.setAutoCloseApp(isChecked);
            }
        });

        ignoreListItem = rootView.findViewById(R.id.item_setting_ignore_list);
        ignoreListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context comes from BaseFragment and is also used for the dialog, the toasts and
                // the service intents below.
                Intent intent = new Intent(context, IgnoredListActivity.class);
                startActivity(intent);
            }
        });

        languageItem = rootView.findViewById(R.id.item_settings_change_language);
        languageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageDialog languageDialog = new LanguageDialog(context);
                languageDialog.show();
            }
        });

        // Temperature unit: 1 is Celsius, 0 is Fahrenheit
        temperatureUnitItem = rootView.findViewById(R.id.item_settings_change_temperature_unit);
        TextView temperatureTxt = temperatureUnitItem.findViewById(R.id.item_settings_change_temperature_unit_detail);
        // Any stored value other than 1 shows Fahrenheit here.
        temperatureTxt.setText(AppUtils.getString(AppPreferences.getTemperatureUnit() == 1 ? R.string.celsius : R.string.fahrenheit));
        temperatureUnitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit is flipped from what is stored: 1 becomes 0, and 0 or any other value
                // becomes 1. For example, stored 1 is saved as 0 and the label then reads
                // Fahrenheit.
                AppPreferences.setTemperatureUnit(AppPreferences.getTemperatureUnit() == 1 ? 0 : 1);
                // The label is re-read from the preference after saving, so it shows what was
                // actually stored.
                TextView temperatureTxt = temperatureUnitItem.findViewById(R.id.item_settings_change_temperature_unit_detail);
                temperatureTxt.setText(AppUtils.getString(AppPreferences.getTemperatureUnit() == 1 ? R.string.celsius : R.string.fahrenheit));
            }
        });

        rateItem = (LinearLayout) rootView.findViewById(R.id.setting_rate);
        shareItem = (LinearLayout) rootView.findViewById(R.id.setting_share);
        feedbackItem = (LinearLayout) rootView.findViewById(R.id.setting_feedback);
        policyItem = (LinearLayout) rootView.findViewById(R.id.setting_policy);
        // One listener serves four rows and picks the action from the clicked view's id; any other
        // id reaches default and does nothing.
        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_rate:
                        // ACTION_VIEW with an app-store URI asks the store app to open this
                        // package's listing.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        String link = "market://details?id=batterysaver.fastcharge.supercleaner.powermanager";
                        browserIntent.setData(Uri.parse(link));
                        // Without an app store nothing opens.
                        try {
                            startActivity(browserIntent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        break;
                    case R.id.setting_policy:
                        // The policy page opens only when a network is reported; otherwise a toast
                        // explains why nothing opened.
                        if (AppUtils.isNetworkConnected(context)) {
                            Intent intent = new Intent(context, PolicyView.class);
                            startActivity(intent);
                        } else {
                            AppUtils.showToast(context,
                                    BatterySaverApplication.getInstance().getString(R.string.no_network_available));
                        }
                        break;
                    case R.id.setting_feedback:
                        // ACTION_SENDTO with a mailto URI limits the targets to mail apps. The
                        // subject is prefilled, and the catch shows a toast when no mail app can
                        // take it.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
                                .fromParts("mailto", "support@mail.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, BatterySaverApplication.getInstance()
                                .getString(R.string.setting_email_subject));
                        try {
                            startActivity(Intent.createChooser(emailIntent, BatterySaverApplication.getInstance()
                                    .getString(R.string.setting_send_mail)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context,
                                    BatterySaverApplication.getInstance().getString(R.string.setting_no_mail_client_installed), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.setting_share:
                        // This shares a plain-text store link, with a chooser so the user picks
                        // the target app.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play" +
                                ".google.com/store/apps/details?id=batterysaver.fastcharge.supercleaner.powermanager");
                        startActivity(Intent.createChooser(shareIntent,
                                BatterySaverApplication.getInstance().getString(R.string.share_action)));
                        break;
                    default:
                        break;
                }
            }
        };
        // All four rows share the id-based listener above.
        rateItem.setOnClickListener(onItemClickListener);
        shareItem.setOnClickListener(onItemClickListener);
        feedbackItem.setOnClickListener(onItemClickListener);
        policyItem.setOnClickListener(onItemClickListener);
    }

    /**
     * The flag is saved first. Then AppService gets an intent whose action string says whether to
     * start or stop the foreground notification.
     */
    private void setForegroundNotificationEnabled(boolean enabled) {
        AppPreferences.setNotificationEnabled(enabled);
        if (enabled) {
            Intent startIntent = new Intent(context, AppService.class);
            startIntent.setAction("com.batterysaver.powermanager.ACTION_START_FOREGROUND_NOTIFICATION");
            // Below API 26 a plain startService is used; from API 26 on, startForegroundService is
            // used for the stop action as well as the start.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                context.startService(startIntent);
            else
                context.startForegroundService(startIntent);
        } else {
            Intent stopIntent = new Intent(context, AppService.class);
            stopIntent.setAction("com.batterysaver.powermanager.ACTION_STOP_FOREGROUND_NOTIFICATION");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                context.startService(stopIntent);
            else
                context.startForegroundService(stopIntent);
        }
    }

}
