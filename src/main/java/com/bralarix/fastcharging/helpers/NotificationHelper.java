/*
 * Builds and posts the app's status-bar notifications: a battery notification that shows level,
 * temperature, a status line and remaining time in a custom layout, and a separate charge-full
 * notification. getInstance lazily creates one shared helper holding the application context and
 * the system NotificationManager. On Android O and later, each build first creates the
 * low-importance "my_battery_saver" channel and posts through it; older versions use
 * NotificationCompat without a channel. The battery notification is always posted under id 2 and
 * the charge-full one under id 3, so a new call replaces the earlier one of the same kind.
 */
package com.bralarix.fastcharging.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.MainActivity;

public class NotificationHelper {
    private static NotificationHelper instance;
    private Context appContext;
    /**
     * 101 small icons indexed by battery percentage, so index n is battery_noti_n for 0 to 100; a
     * level outside that range throws ArrayIndexOutOfBoundsException.
     */
    private int[] batteryIconIds = new int[]{R.drawable.battery_noti_0, R.drawable.battery_noti_1, R.drawable.battery_noti_2, R.drawable.battery_noti_3, R.drawable.battery_noti_4, R.drawable.battery_noti_5, R.drawable.battery_noti_6, R.drawable.battery_noti_7, R.drawable.battery_noti_8, R.drawable.battery_noti_9, R.drawable.battery_noti_10, R.drawable.battery_noti_11, R.drawable.battery_noti_12, R.drawable.battery_noti_13, R.drawable.battery_noti_14, R.drawable.battery_noti_15, R.drawable.battery_noti_16, R.drawable.battery_noti_17, R.drawable.battery_noti_18, R.drawable.battery_noti_19, R.drawable.battery_noti_20, R.drawable.battery_noti_21, R.drawable.battery_noti_22, R.drawable.battery_noti_23, R.drawable.battery_noti_24, R.drawable.battery_noti_25, R.drawable.battery_noti_26, R.drawable.battery_noti_27, R.drawable.battery_noti_28, R.drawable.battery_noti_29, R.drawable.battery_noti_30, R.drawable.battery_noti_31, R.drawable.battery_noti_32, R.drawable.battery_noti_33, R.drawable.battery_noti_34, R.drawable.battery_noti_35, R.drawable.battery_noti_36, R.drawable.battery_noti_37, R.drawable.battery_noti_38, R.drawable.battery_noti_39, R.drawable.battery_noti_40, R.drawable.battery_noti_41, R.drawable.battery_noti_42, R.drawable.battery_noti_43, R.drawable.battery_noti_44, R.drawable.battery_noti_45, R.drawable.battery_noti_46, R.drawable.battery_noti_47, R.drawable.battery_noti_48, R.drawable.battery_noti_49, R.drawable.battery_noti_50, R.drawable.battery_noti_51, R.drawable.battery_noti_52, R.drawable.battery_noti_53, R.drawable.battery_noti_54, R.drawable.battery_noti_55, R.drawable.battery_noti_56, R.drawable.battery_noti_57, R.drawable.battery_noti_58, R.drawable.battery_noti_59, R.drawable.battery_noti_60, R.drawable.battery_noti_61, R.drawable.battery_noti_62, R.drawable.battery_noti_63, R.drawable.battery_noti_64, R.drawable.battery_noti_65, R.drawable.battery_noti_66, R.drawable.battery_noti_67, R.drawable.battery_noti_68, R.drawable.battery_noti_69, R.drawable.battery_noti_70, R.drawable.battery_noti_71, R.drawable.battery_noti_72, R.drawable.battery_noti_73, R.drawable.battery_noti_74, R.drawable.battery_noti_75, R.drawable.battery_noti_76, R.drawable.battery_noti_77, R.drawable.battery_noti_78, R.drawable.battery_noti_79, R.drawable.battery_noti_80, R.drawable.battery_noti_81, R.drawable.battery_noti_82, R.drawable.battery_noti_83, R.drawable.battery_noti_84, R.drawable.battery_noti_85, R.drawable.battery_noti_86, R.drawable.battery_noti_87, R.drawable.battery_noti_88, R.drawable.battery_noti_89, R.drawable.battery_noti_90, R.drawable.battery_noti_91, R.drawable.battery_noti_92, R.drawable.battery_noti_93, R.drawable.battery_noti_94, R.drawable.battery_noti_95, R.drawable.battery_noti_96, R.drawable.battery_noti_97, R.drawable.battery_noti_98, R.drawable.battery_noti_99, R.drawable.battery_noti_100};
    /**
     * Public and shared: buildBaseNotification fills it only while it is null, and
     * showBatteryNotification replaces it on every call.
     */
    public Notification notification;
    private NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        // Stores the application context so the singleton holds no Activity, though the service
        // lookup uses the context it was given.
        this.appContext = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Not synchronized; the first call creates the helper, and later contexts are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * While the field is null, this builds and caches a notification with no icon or content;
     * otherwise it returns the cached one, which may be the last battery notification.
     */
    public Notification buildBaseNotification() {
        if (this.notification == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = this.appContext.getResources().getString(R.string.app_name);
                // Creating a channel with an existing id does not add a second one, so the
                // repeated calls here and in the show methods all use the same channel.
                notificationManager.createNotificationChannel(new NotificationChannel("my_battery_saver", channelName, NotificationManager.IMPORTANCE_LOW));
                this.notification = new Notification.Builder(
                        this.appContext, "my_battery_saver"
                ).build();
            } else {
                this.notification = new NotificationCompat.Builder(this.appContext).build();
            }
        }
        return this.notification;
    }

    public void showBatteryNotification(int level, int temperature, int hour, int minute, boolean isFastCharge) {
        // RemoteViews inflates the layout from the named package, which has to be the package
        // holding R.layout.notifycation_home.
        final RemoteViews contentView = new RemoteViews("batterysaver.fastcharge.supercleaner.powermanager", R.layout.notifycation_home);
        contentView.setTextViewText(R.id.battery_num, String.valueOf(level) + "%");
        // temperature is in tenths of a degree Celsius; for 365 with the Celsius setting, the text
        // is 36.5 followed by the celsius label.
        String[] temperatureInfo = AppUtils.formatTemperature(temperature);
        contentView.setTextViewText(R.id.temperature, temperatureInfo[0] + temperatureInfo[1]);
        contentView.setTextViewText(R.id.notify_status, getStatusText(level, isFastCharge));
        contentView.setTextViewText(R.id.remaining_time, getRemainingTimeText(level, hour, minute, isFastCharge));
        Intent intent = new Intent(this.appContext, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets MainActivity start from a notification tap, where there is
        // no calling activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this.appContext, 0, intent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = this.appContext.getResources().getString(R.string.app_name);
            notificationManager.createNotificationChannel(new NotificationChannel("my_battery_saver", channelName, NotificationManager.IMPORTANCE_LOW));
            // level picks the small icon straight from the table, so level 42 shows
            // battery_noti_42.
            this.notification = new Notification.Builder(
                    this.appContext, "my_battery_saver"
            ).setSmallIcon
                    (this.batteryIconIds[level])
                    .setCustomContentView(contentView)
                    .setContentIntent(contentIntent)
                    .build();
            if (this.notificationManager != null) {
                // The fixed id 2 means each call replaces the previous battery notification
                // instead of adding another.
                this.notificationManager.notify(2, this.notification);
            }
        } else {
            // Before O this uses NotificationCompat with setContent for the custom view, and no
            // channel is needed.
            this.notification = new NotificationCompat.Builder(this.appContext).setSmallIcon(this.batteryIconIds[level]).setContent(contentView).setContentIntent(contentIntent).build();
            if (this.notificationManager != null) {
                this.notificationManager.notify(2, this.notification);
            }
        }
    }


    /**
     * While fast charging at level 100, the status line shows the app name; in every other case it
     * shows one of two timer labels, picked by isFastCharge.
     */
    private String getStatusText(int level, boolean isFastCharge) {
        StringBuilder builderStatus = new StringBuilder();
        if (isFastCharge) {
            if (level == 100) {
                return this.appContext.getResources().getString(R.string.app_name);
            }
            builderStatus.append(this.appContext.getResources().getString(R.string.notify_battery_info_value_charging_timer_left));
        } else {
            builderStatus.append(this.appContext.getResources().getString(R.string.battery_info_value_timer_left));
        }
        return builderStatus.toString();

    }

    /**
     * Writes hour and minute as, for example, "2 h 15 min", except when fast charging at 100%,
     * which shows the battery-full string; this matches the full-charge case in getStatusText.
     */
    private String getRemainingTimeText(int level, int hour, int minute, boolean isFastCharge) {
        StringBuilder builderRemainingTimer = new StringBuilder();
        if (!isFastCharge || level != 100) {
            return builderRemainingTimer.append(hour).append(" h ").append(minute).append(" min").toString();
        }
        return this.appContext.getResources().getString(R.string.home_status_battery_full);
    }


    /**
     * Posted under id 3, so it appears next to the battery notification under id 2 rather than
     * replacing it; it has no content intent, so a tap opens nothing.
     */
    public void showChargeFullNotification() {
        final RemoteViews contentView = new RemoteViews("batterysaver.fastcharge.supercleaner.powermanager", R.layout.notification_charge_full);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = this.appContext.getResources().getString(R.string.app_name);
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            "my_battery_saver", channelName, NotificationManager.IMPORTANCE_LOW
                    )
            );
            // On O and later, sound, vibration and light come from the channel, which is low
            // importance, so none of them are set here.
            Notification chargeFullNotification = new Notification.Builder(this.appContext, "my_battery_saver")
                    .setSmallIcon(R.drawable.ic_notify_battery_full)
                    .setCustomContentView(contentView)
                    .build();
            if (this.notificationManager != null) {
                this.notificationManager.notify(3, chargeFullNotification);
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.appContext).setSmallIcon(R.drawable.ic_notify_battery_full).setContent(contentView);
            // The pattern waits one second and then vibrates for one second; the light flashes red
            // 3 seconds on and 3 off, along with the default notification sound.
            builder.setVibrate(new long[]{1000, 1000});
            builder.setLights(Color.RED, 3000, 3000);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            Notification chargeFullNotification = builder.build();
            if (this.notificationManager != null) {
                this.notificationManager.notify(3, chargeFullNotification);
            }
        }
    }

}
