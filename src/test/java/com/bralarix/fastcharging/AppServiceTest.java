/*
 * Drives AppService in Robolectric through battery and system broadcasts and checks what it puts
 * out. That covers BatteryInfo broadcasts, the status notification with id 2, the full-charge
 * notification with id 3, started activities and stopped apps. Each test resets the app first.
 * Most tests then start the service and change the sticky battery state with AppHost.battery,
 * which idles the looper so the service has reacted before the assertions run.
 */
package com.bralarix.fastcharging;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.helpers.core.AppPreferences;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.ui.data.BatteryInfo;
import com.bralarix.fastcharging.view.activity.FastChargeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    /**
     * Fetched once per test from the fresh application, so notification() reads only that test's
     * posts.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Level, temperature, voltage and technology pass through from the sticky broadcast unchanged,
     * and a request broadcast makes the service send again.
     */
    @Test
    public void batteryChangeIsSentAsBatteryInfoAndResentOnRequest() {
        AppHost.battery(57, BATTERY_STATUS_CHARGING);
        startService();
        BatteryInfo info = lastSent();
        // 43% to full at two minutes a percent.
        assertEquals("57 386 4219 Li-ion 1:26", info.level + " " + info.temperature + " " + info.voltage + " "
                + info.technology + " " + info.hourleft + ":" + info.minleft);

        // Counting before the request proves exactly one extra send, whatever was sent at start.
        int sent = sent().size();
        AppHost.app().sendBroadcast(new Intent(AppService.ACTION_BATTERY_NEED_UPDATE));
        AppHost.idle();
        assertEquals(sent + 1, sent().size());

        // On battery the estimate is to empty: 40% at nine minutes a percent.
        AppHost.battery(40, BATTERY_STATUS_DISCHARGING);
        assertEquals(6, lastSent().hourleft);
        assertEquals(0, lastSent().minleft);
    }

    /**
     * 57% on battery at nine minutes a percent is 513 minutes, shown as 8 h 33 min; the
     * temperature 386 shows as 38.6°C.
     */
    @Test
    public void batteryNotificationShowsStateAndOpensTheApp() {
        AppHost.battery(57, BATTERY_STATUS_DISCHARGING);
        startService();
        assertEquals(Arrays.asList("57%", "38.6°C", "Time left", "8 h 33 min"),
                texts(notification(2)));
        // getSavedIntent gives the intent wrapped in the notification's tap PendingIntent.
        Intent tap = shadowOf(notification(2).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Turning the flag on while the service runs changes the status line on the next battery
        // change.
        AppUtils.saveFastChargeEnabled(AppHost.app(), true);
        AppHost.battery(58, BATTERY_STATUS_CHARGING);
        assertEquals("Fast charging, time to full", texts(notification(2)).get(2));
    }

    /**
     * At 99% nothing is posted. The first FULL broadcast posts id 3 and starts one sound. After
     * the user cancels it, a repeated FULL broadcast does not post again.
     */
    @Test
    public void chargeFullNotifiesOnceWithSound() {
        AppPreferences.setSoundEnabled(true);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The media-info provider lets the shadow players accept any data source, and the create
        // listener collects every player the service makes so the test can count them and read
        // their state.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppHost.battery(99, BATTERY_STATUS_CHARGING);
        startService();
        assertNull(notification(3));

        AppHost.battery(100, BATTERY_STATUS_FULL);
        assertNotNull(notification(3));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Cancelling first means the final null check detects a new post, not a leftover one.
        notifications.cancel(3);
        AppHost.battery(100, BATTERY_STATUS_FULL);
        assertNull(notification(3));
    }

    /**
     * The service is created but not started, and the notification preference is off before the
     * stop action, so later battery changes stay silent. The start action with the preference back
     * on reposts with the newest level, 56%.
     */
    @Test
    public void stopAndStartActionsRemoveAndRestoreTheNotification() {
        AppHost.battery(57, BATTERY_STATUS_CHARGING);
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
        AppPreferences.setNotificationEnabled(false);
        service.withIntent(new Intent(AppService.ACTION_STOP_FOREGROUND_NOTIFICATION)).startCommand(0, 1);
        assertNull(notification(2));
        AppHost.battery(56, BATTERY_STATUS_CHARGING);
        assertNull(notification(2));

        AppPreferences.setNotificationEnabled(true);
        service.withIntent(new Intent(AppService.ACTION_START_FOREGROUND_NOTIFICATION)).startCommand(0, 2);
        assertEquals("56%", texts(notification(2)).get(0));
    }

    /**
     * getNextStartedActivity removes what it returns, so the first null shows nothing was started
     * before the preference was set.
     */
    @Test
    public void powerConnectedOpensFastChargeOnlyWhenSet() {
        startService();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppHost.idle();
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        AppPreferences.setFastChargeWhenConnected(true);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppHost.idle();
        assertEquals(FastChargeActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With auto-close off, screen-off kills nothing; with it on, the user app that is not in the
     * ignored list is killed. getBackgroundPackage reports the package of the last kill request.
     */
    @Test
    public void screenOffStopsAppsThatAreNotIgnoredOnlyWhenSet() {
        AppHost.install("com.example.game", false);
        AppHost.install("com.example.zz.ignored", false);
        AppHost.ignore("com.example.zz.ignored");
        ActivityManager am = (ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        startService();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        assertNull(shadowOf(am).getBackgroundPackage());

        AppPreferences.setAutoCloseApp(true);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    /**
     * Creates a fresh service, delivers one start with no intent, then lets queued work run.
     */
    private static void startService() {
        Robolectric.buildService(AppService.class).create().startCommand(0, 1);
        AppHost.idle();
    }

    private static List<Intent> sent() {
        List<Intent> sent = new ArrayList<>();
        // getBroadcastIntents records every broadcast the test application sent, including the
        // sticky battery ones and the update requests, so only the service's own action is kept.
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (AppService.ACTION_BATTERY_CHANGED_SEND.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    private static BatteryInfo lastSent() {
        List<Intent> sent = sent();
        // Throws if nothing has been sent yet; the BatteryInfo sits under the "battery_info_key"
        // extra.
        return sent.get(sent.size() - 1).getParcelableExtra("battery_info_key");
    }

    private Notification notification(int id) {
        // Returns null when nothing with this id is showing, including after a cancel.
        return shadowOf(notifications).getNotification(id);
    }

    /** The texts of a notification's own layout, as the system would show them. */
    private static List<String> texts(Notification notification) {
        // Inflates the notification's RemoteViews into a throwaway parent; the texts come back in
        // the order level, temperature, status, remaining time.
        View view = notification.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.battery_num, R.id.temperature, R.id.notify_status, R.id.remaining_time}) {
            texts.add(AppHost.text(view.findViewById(id)));
        }
        return texts;
    }
}
