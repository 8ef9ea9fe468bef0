/*
 * Foreground service whose one receiver handles the system battery change, screen off and power
 * connected broadcasts, plus the app's own update request. Each battery change becomes a new
 * BatteryInfo, which is kept in batteryInfo, broadcast under ACTION_BATTERY_CHANGED_SEND and
 * pushed to the battery notification. The update request rebroadcasts the kept value.
 * onStartCommand moves the notification into or out of the foreground, and the static running flag
 * tells other code whether the service is alive.
 */
package com.bralarix.fastcharging.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.IBinder;
import android.provider.Settings;

import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.helpers.NotificationHelper;
import com.bralarix.fastcharging.helpers.core.AppPreferences;
import com.bralarix.fastcharging.ui.data.BatteryInfo;
import com.bralarix.fastcharging.view.activity.FastChargeActivity;

/**
 * Foreground service that follows the battery: each change goes to the pages as a BatteryInfo
 * broadcast and to the battery notification. It also opens the fast charge screen when power is
 * connected and stops background apps when the screen goes off, each only while its setting is on.
 */
public class AppService extends Service {
    public static final String ACTION_BATTERY_CHANGED_SEND = "com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND";
    public static final String ACTION_BATTERY_NEED_UPDATE = "com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE";
    public static final String ACTION_START_FOREGROUND_NOTIFICATION = "com.batterysaver.powermanager.ACTION_START_FOREGROUND_NOTIFICATION";
    public static final String ACTION_STOP_FOREGROUND_NOTIFICATION = "com.batterysaver.powermanager.ACTION_STOP_FOREGROUND_NOTIFICATION";

    /** The battery notification's id in NotificationHelper, shown as the foreground notification. */
    private static final int NOTIFICATION_ID = 2;

    /** Rough rates for the time left: minutes per percent while charging and on battery. */
    private static final int CHARGE_MINUTES_PER_PERCENT = 2;
    private static final int DISCHARGE_MINUTES_PER_PERCENT = 9;

    /**
     * True from onCreate to onDestroy; because it is static, it stays false in a new process until
     * the service is created.
     */
    private static boolean running;

    private BatteryInfo batteryInfo;

    /** Set once the charge-full notice is shown, cleared when the battery is no longer full. */
    private boolean chargeFullShown;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Started with startForegroundService, so it must go to the foreground at once.
        startForeground(NOTIFICATION_ID, NotificationHelper.getInstance(this).buildBaseNotification());
        // When notifications are off, the foreground state is dropped right after being entered,
        // which removes the notification.
        if (!AppPreferences.isNotificationEnabled()) {
            stopForeground(true);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ACTION_BATTERY_NEED_UPDATE);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and batteryInfo fills without waiting for a change.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after START_STICKY, and that
        // case does nothing extra.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START_FOREGROUND_NOTIFICATION.equals(action)) {
            startForeground(NOTIFICATION_ID, NotificationHelper.getInstance(this).buildBaseNotification());
            // Until the first battery broadcast there is no data, so only the base notification
            // shows.
            if (batteryInfo != null) {
                showBatteryNotification();
            }
        } else if (ACTION_STOP_FOREGROUND_NOTIFICATION.equals(action)) {
            stopForeground(true);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no broadcast reaches a destroyed service.
        unregisterReceiver(receiver);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                onBatteryChanged(intent);
            } else if (ACTION_BATTERY_NEED_UPDATE.equals(action)) {
                // Pages ask for the latest value, and with none yet the request is ignored.
                if (batteryInfo != null) {
                    sendBatteryInfo();
                }
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                if (AppPreferences.isFastChargeWhenConnected()) {
                    Intent fastCharge = new Intent(context, FastChargeActivity.class);
                    fastCharge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fastCharge);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (AppPreferences.isAutoCloseApp()) {
                    AppUtils.killBackgroundApps(context);
                }
            }
        }
    };

    private void onBatteryChanged(Intent intent) {
        BatteryInfo info = new BatteryInfo();
        info.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        info.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        info.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        info.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        info.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        info.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        info.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // FULL counts as charging, so a full battery still on power gives 0 minutes left.
        boolean charging = info.status == BatteryManager.BATTERY_STATUS_CHARGING
                || info.status == BatteryManager.BATTERY_STATUS_FULL;
        // Charging counts the missing percent at 2 minutes each, and on battery the remaining
        // percent at 9. Level 80 while charging gives 40 minutes, 0 h 40 m; level 50 on battery
        // gives 450 minutes, 7 h 30 m.
        int minutes = charging ? (info.scale - info.level) * CHARGE_MINUTES_PER_PERCENT
                : info.level * DISCHARGE_MINUTES_PER_PERCENT;
        info.hourleft = minutes / 60;
        info.minleft = minutes % 60;
        batteryInfo = info;
        sendBatteryInfo();

        if (AppPreferences.isNotificationEnabled()) {
            showBatteryNotification();
        }
        // Full needs the level equal to the scale while the status is charging or full.
        boolean full = charging && info.level == info.scale;
        if (full && !chargeFullShown) {
            NotificationHelper.getInstance(this).showChargeFullNotification();
            if (AppPreferences.isSoundEnabled()) {
                playNotificationSound();
            }
        }
        // Stored every time, so the notice shows once on reaching full and again only after the
        // battery has left full, such as by unplugging or dropping a percent.
        chargeFullShown = full;
    }

    private void sendBatteryInfo() {
        Intent send = new Intent(ACTION_BATTERY_CHANGED_SEND);
        // Receivers read the data under battery_info_key.
        send.putExtra("battery_info_key", batteryInfo);
        sendBroadcast(send);
    }

    private void showBatteryNotification() {
        // The temperature goes on raw, in the tenths of a degree that the battery intent gives.
        NotificationHelper.getInstance(this).showBatteryNotification(batteryInfo.level, batteryInfo.temperature,
                batteryInfo.hourleft, batteryInfo.minleft, AppUtils.isFastChargeEnabled(this));
    }

    private void playNotificationSound() {
        // create returns null when the sound cannot be prepared, and then nothing plays.
        MediaPlayer player = MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each player is released when its sound ends.
                    mp.release();
                }
            });
            player.start();
        }
    }
}
