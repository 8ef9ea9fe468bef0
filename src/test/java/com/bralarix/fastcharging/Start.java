/*
 * main hands the class to JUnitCore so that the single test runs under the Robolectric runner,
 * which Android classes need. NATIVE graphics mode makes the final draw produce real pixels. The
 * test launches the app, waits in real time, then walks the window's view tree and draws it into a
 * PNG.
 */
package com.bralarix.fastcharging;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here (README): MainActivity through the manifest's
 * Application, the service that it asks for, a charging battery at 57%. Prints the texts that the
 * page shows, and any dialog, and writes target/start.png. Surefire runs no class of this name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        JUnitCore.main(Start.class.getName());
    }

    @Test
    public void start() throws Exception {
        AppHost.battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        MainActivity activity = AppHost.launchMain();
        AppHost.startRequestedService();
        // Gives the update check (see README) two seconds to answer.
        for (int i = 0; i < 20; i++) {
            // Real time must pass for an answer from another thread, and idle then runs what was
            // posted to the main looper.
            Thread.sleep(100);
            AppHost.idle();
        }
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }

        // createBitmap rejects a zero width or height, so this needs the decor view to have been
        // laid out by the launch.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews print nothing, and buttons print their labels because they are
        // TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
