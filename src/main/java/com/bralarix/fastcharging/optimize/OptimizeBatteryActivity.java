/*
 * Shows a text picked by the boolean isCharging extra, which is false when absent, then starts a
 * spinner. After WORK_MILLIS it runs the work on the main thread. The count killBackgroundApps
 * returns goes into the result text, and then the interstitial shows.
 */
package com.bralarix.fastcharging.optimize;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.AdManager;
import com.bralarix.fastcharging.helpers.AppUtils;

/**
 * Stops the background apps that are not ignored while a spinner turns, then says how many and
 * shows the interstitial. The text follows the isCharging extra.
 */
public class OptimizeBatteryActivity extends AppCompatActivity {
    /** How long the spinner turns before the result shows, in milliseconds. */
    private static final int WORK_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize);
        ((TextView) findViewById(R.id.optimize_info)).setText(getInfoText());
        final View spinner = findViewById(R.id.optimize_spinner);
        // The animation is started here and stopped only by clearAnimation in the delayed task.
        spinner.startAnimation(AppUtils.createRotateAnimation(this, 1));
        // A Handler made on the main thread posts to that thread's looper, so the task may touch
        // views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int count = AppUtils.killBackgroundApps(OptimizeBatteryActivity.this);
                spinner.clearAnimation();
                ((TextView) findViewById(R.id.optimize_result)).setText(getString(R.string.optimize_done, count));
                AdManager.getInstance(OptimizeBatteryActivity.this).showInterstitial();
            }
        }, WORK_MILLIS);
    }

    /**
     * Protected, so a subclass can replace the info text.
     */
    protected String getInfoText() {
        return getString(getIntent().getBooleanExtra("isCharging", false)
                ? R.string.optimize_charging : R.string.optimize_on_battery);
    }
}
