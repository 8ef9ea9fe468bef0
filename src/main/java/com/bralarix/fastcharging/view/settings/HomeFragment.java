/*
 * Runs the main battery screen. It shows the level in a wave gauge, remaining time and battery
 * details, all taken from an app-specific BatteryInfo broadcast, and links to the optimize,
 * cooling, junk clean, fast setting and fast charge screens and to charge tip dialogs. onViewReady
 * binds the views and click handlers before registering the receiver. onResume requests a fresh
 * broadcast, and onDestroyView unregisters. The last received BatteryInfo is kept in a field so
 * the fast-charge button can forward it.
 */
package com.bralarix.fastcharging.view.settings;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.BatterySaverApplication;
import com.bralarix.fastcharging.MainActivity;
import com.bralarix.fastcharging.dialog.ChargeTipDialog;
import com.bralarix.fastcharging.dialog.FastSettingDialog;
import com.bralarix.fastcharging.junkcleaner.ui.JunkCleanActivity;
import com.bralarix.fastcharging.optimize.OptimizeBatteryActivity;
import com.bralarix.fastcharging.ui.MyBatteryInfoDetails;
import com.bralarix.fastcharging.ui.MyTimeDisplayDigital;
import com.bralarix.fastcharging.ui.WaveLoadingView;
import com.bralarix.fastcharging.ui.data.BatteryInfo;
import com.bralarix.fastcharging.view.activity.CoolingActivity;
import com.bralarix.fastcharging.view.activity.FastChargeActivity;

public class HomeFragment extends com.bralarix.fastcharging.view.base.BaseFragment {

    RelativeLayout fastSettingLayout;
    RelativeLayout ramBoostLayout;
    RelativeLayout junkCleanLayout;
    RelativeLayout doChargeLayout;
    Button optimizeButton;
    MyTimeDisplayDigital remainingTimeView;
    MyBatteryInfoDetails batteryInfoView;
    TextView tipText;
    private WaveLoadingView waveView;

    /**
     * Last BatteryInfo received. It is null until the first broadcast, so a fast-charge tap before
     * then passes a null extra.
     */
    private BatteryInfo batteryInfo;
    /**
     * Static, so it is shared by every instance. It stays null until bindViews first runs, and
     * each later bind reassigns it to the same "fast_charger_pref" file.
     */
    public static SharedPreferences preferences;

    @Override
    public int getLayoutId() {
        return R.layout.view_battery_saver_new;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewReady() {
        // Views are bound first so that updateBatteryInfo finds its views once broadcasts start
        // arriving.
        bindViews();
        registerBatteryReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerBatteryReceiver in onViewReady. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        context.unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a resend of battery data so the gauge is current after each resume.
        Intent intent = new Intent();
        intent.setAction("com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE");
        context.sendBroadcast(intent);
    }

    private void bindViews() {
        preferences = BatterySaverApplication.getInstance().getSharedPreferences("fast_charger_pref", Context.MODE_PRIVATE);
        batteryInfoView = (MyBatteryInfoDetails) rootView.findViewById(R.id.home_my_battery_info);
        remainingTimeView = (MyTimeDisplayDigital) rootView.findViewById(R.id.battery_info_remaining_time_value);
        optimizeButton = (Button) rootView.findViewById(R.id.home_btn_optimize);
        tipText = (TextView) rootView.findViewById(R.id.buttons_tip);

        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OptimizeBatteryActivity.class);
                // Charging state is read at click time from the system's sticky battery intent,
                // not from batteryInfo.
                intent.putExtra("isCharging", isCharging());
                startActivity(intent);
            }
        });

        ramBoostLayout = (RelativeLayout) rootView.findViewById(R.id.btn_ram_boost);
        ramBoostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CoolingActivity.class);
                startActivity(intent);
            }
        });

        junkCleanLayout = (RelativeLayout) rootView.findViewById(R.id.btn_junk_clean);
        junkCleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startJunkClean();
            }
        });

        fastSettingLayout = (RelativeLayout) rootView.findViewById(R.id.btn_fast_setting_switch);
        fastSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastSettingDialog dialog = new FastSettingDialog(context);
                dialog.show();
            }
        });

        doChargeLayout = (RelativeLayout) rootView.findViewById(R.id.btn_do_charge);
        doChargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FastChargeActivity.class);
                intent.putExtra("batteryInfo", batteryInfo);

                startActivity(intent);
            }
        });

        waveView = (WaveLoadingView) rootView.findViewById(R.id.home_battery_status);

        // One listener serves all four tip views; showDialogTipsCharge picks the dialog by the
        // clicked view's id.
        View.OnClickListener onTipClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogTipsCharge(v);
            }
        };
        rootView.findViewById(R.id.home_fast_charge_icon_img).setOnClickListener(onTipClick);
        rootView.findViewById(R.id.home_full_charge_icon_img).setOnClickListener(onTipClick);
        rootView.findViewById(R.id.home_trickle_charge_icon_img).setOnClickListener(onTipClick);
        rootView.findViewById(R.id.home_charge_process_tips).setOnClickListener(onTipClick);
    }

    void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND");
        context.registerReceiver(batteryReceiver, intentFilter);
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND")) {
                try {
                    // Stored before the update so the fast-charge button sees the new data even if
                    // updateBatteryInfo then throws.
                    batteryInfo = intent
                            .getParcelableExtra("battery_info_key");
                    updateBatteryInfo(batteryInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    private void updateBatteryInfo(BatteryInfo info) {
        // FULL counts as charging here, unlike isCharging(), which is true only for
        // BATTERY_STATUS_CHARGING.
        boolean isCharging = (info.status == BatteryManager.BATTERY_STATUS_CHARGING)
                || (info.status == BatteryManager.BATTERY_STATUS_FULL);
        if (isCharging) {
            int timeValue = info.level;
        }

        // The gauge is updated before the titles below, and the titles then override what it set.
        updateWaveView(info);

        if (batteryInfoView != null) {
            batteryInfoView.setBatteryInfo(info);
        }

        if (isCharging) {
            if (waveView != null) {
                waveView
                        .setCenterTitle(context.getResources().getString(
                                R.string.battery_info_value_charging_timer_left));
            }
        } else {
            if (waveView != null) {
                waveView
                        .setCenterTitle(context.getResources().getString(
                                R.string.battery_info_value_timer_left));
            }
        }

        if (waveView != null) {
            // Full while charging means level equals scale. This block runs after the centre title
            // is set, so "100%" replaces it and both other titles are cleared.
            if (isCharging && info.level == info.scale) {
                waveView.setTopTitle("");
                waveView.setBottomTitle("");
                waveView.setCenterTitle("100%");
            } else {
                // The time is not zero-padded: hourleft 2 and minleft 5 give "2h5m".
                waveView.setBottomTitle(info.hourleft + "h" + info.minleft + "m");
            }
        }

        // When the battery is full and charging, the status view replaces the timer. Otherwise the
        // timer is shown with hours and minutes and the status view is hidden.
        if (remainingTimeView != null) {
            if (isCharging) {
                if (info.level == info.scale) {
                    remainingTimeView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.status).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.status).setVisibility(View.GONE);
                    remainingTimeView.setVisibility(View.VISIBLE);
                    remainingTimeView.setTime(info.hourleft, info.minleft);
                }

            } else {
                rootView.findViewById(R.id.status).setVisibility(View.GONE);
                remainingTimeView.setVisibility(View.VISIBLE);
                remainingTimeView.setTime(info.hourleft, info.minleft);
            }
        }
    }

    private boolean isCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver registers nothing and returns the current sticky
        // ACTION_BATTERY_CHANGED intent. A missing status extra reads as -1, which yields false.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                && status != BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Maps the fast, full and trickle icons to dialog codes 2, 3 and 4. The process-tips view and
     * any other id get code 1, so d is always set.
     */
    public void showDialogTipsCharge(View v) {
        ChargeTipDialog d;
        switch (v.getId()) {
            case R.id.home_fast_charge_icon_img:
                d = new ChargeTipDialog(context, 2);
                break;
            case R.id.home_full_charge_icon_img:
                d = new ChargeTipDialog(context, 3);
                break;
            case R.id.home_trickle_charge_icon_img:
                d = new ChargeTipDialog(context, 4);
                break;
            case R.id.home_charge_process_tips:
                d = new ChargeTipDialog(context, 1);
                break;
            default:
                d = new ChargeTipDialog(context, 1);
                break;
        }
        if (d != null) {
            d.show();
        }
    }

    private void updateWaveView(BatteryInfo info) {
        // Falls back to the application instance because the color lookups below need resources
        // even if the fragment has no context.
        if (context == null) {
            context = BatterySaverApplication.getInstance();
        }

        waveView.setProgressValue(info.level);
        waveView.setTopTitle(info.level + "%");

        // Below 20 percent the wave uses low-battery colors and amplitude 5, from 20 to 94 it uses
        // normal colors and amplitude 10, and from 95 up it stays calm at amplitude 1. For
        // example, level 19 is low and level 95 is calm.
        if (info.level < 20) {
            waveView.setAmplitudeRatio(5);
            waveView.setBorderColor(context.getResources().getColor(R.color.waveBorderLowBattery));
            waveView.setWaveColor(context.getResources().getColor(R.color.waveColorLowBattery));
        } else if (info.level < 95) {
            waveView.setAmplitudeRatio(10);
            waveView.setBorderColor(context.getResources().getColor(R.color.waveBorder));
            waveView.setWaveColor(context.getResources().getColor(R.color.waveColor));
        } else {
            waveView.setAmplitudeRatio(1);
            waveView.setBorderColor(context.getResources().getColor(R.color.waveBorder));
            waveView.setWaveColor(context.getResources().getColor(R.color.waveColor));
        }
    }

    public boolean startJunkClean() {
        // Without storage write permission, this requests it with code 9999 and returns false
        // without opening the cleaner. The cast requires the hosting context to be MainActivity.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((MainActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    9999);
            return false;
        }

        // Reached only when the permission is already granted. The click listener ignores the
        // boolean result.
        Intent intentClean = new Intent(context, JunkCleanActivity.class);
        startActivity(intentClean);
        return true;
    }
}
