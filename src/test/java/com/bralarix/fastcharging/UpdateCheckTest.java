/*
 * Serves an update file built from stubs/update.json through a local MockWebServer, launches
 * MainActivity, and waits for an UpdateDialog. setUp points the update.url property at the server
 * before any launch. Each launch consumes one queued response, so every launch needs its own
 * enqueue. sample() parses the file again on each call, so edits made with put or remove apply to
 * one launch only.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.dialog.UpdateDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The update check against stubs/update.json, served on this machine with changes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        System.setProperty("update.url", server.url("/update.json").toString());
    }

    @Test
    public void newerVersionShowsDialogThatOpensThisAppsPage() throws Exception {
        UpdateDialog dialog = launch(sample());
        assertEquals("A new version of the app is available. Update now?", AppHost.text(dialog.findViewById(R.id.dialog_update_message)));
        dialog.findViewById(R.id.dialog_update_left).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.dialog_update_right).performClick();
        assertEquals(AppHost.MARKET_LINK,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noDialogWhenFlagIsOffOrVersionIsNotNewer() throws Exception {
        // Each launch builds a new activity against a new response. The flag is sent as the string
        // false, and version code 3 is expected not to count as newer.
        assertNull(launch(sample().put("app_should_show_update_popup", "false")));
        assertNull(launch(sample().put("app_current_version_code", 3)));
    }

    @Test
    public void suspendedStateForcesDialogToTheNewPackage() throws Exception {
        UpdateDialog dialog = launch(sample().put("app_current_state", "suspended")
                .put("app_new_package_if_app_was_suspended", "com.example.next"));
        // The dialog is not cancelable, and its left button finishes the page instead of only
        // dismissing.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.dialog_update_right).performClick();
        assertEquals("market://details?id=com.example.next", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.dialog_update_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileMissingAKeyShowsNoDialog() throws Exception {
        JSONObject file = sample();
        file.remove("app_current_state");
        // Dropping a single key is enough for no dialog to show, rather than the app falling back
        // on a default.
        assertNull(launch(file));
    }

    @Test
    public void leavingThePageTakesTheDialogOrKeepsItFromShowing() throws Exception {
        UpdateDialog dialog = launch(sample());
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // The answer is delayed by one second, so the second page is destroyed before it arrives.
        // Sleeping two seconds lets the answer come, and because the latest dialog is still the
        // first one, nothing was shown for the destroyed page.
        server.enqueue(new MockResponse().setBody(sample().toString()).setBodyDelay(1, TimeUnit.SECONDS));
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Thread.sleep(2000);
        AppHost.idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private static JSONObject sample() throws Exception {
        // The relative path resolves against the working directory.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/update.json")), "UTF-8"));
    }

    /** Serves the file, starts the app, and returns the update dialog once it shows, or null. */
    private UpdateDialog launch(JSONObject file) throws Exception {
        server.enqueue(new MockResponse().setBody(file.toString()));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits up to five seconds for the app's request. The result is ignored, so a missing
        // request shows up only as a null return.
        server.takeRequest(5, TimeUnit.SECONDS);
        // Then polls for up to 40 × 50 ms, which is two seconds, so the cases that expect null
        // take the whole wait.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            AppHost.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return (UpdateDialog) dialog;
            }
        }
        return null;
    }
}
