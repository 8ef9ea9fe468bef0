/*
 * Works out the battery percent once in onCreate, from the home page's BatteryInfo or else from
 * the sticky battery broadcast. That percent picks the charge tip fragment. The single button
 * flips a flag stored through AppUtils, and showFastChargeState re-reads that flag after each
 * change so the label matches what is saved.
 */
package com.bralarix.fastcharging.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.ui.data.BatteryInfo;
import com.bralarix.fastcharging.view.settings.ChargeTipFragment;

/**
 * Shows the battery level and the tip for the stage of charging (fast below 80%, full below
 * 100%, trickle at 100%). Its button turns fast charge on, stopping background apps, or off.
 */
public class FastChargeActivity extends AppCompatActivity {
    /**
     * Kept in a field so that showFastChargeState can relabel the button after each click.
     */
    private Button fastChargeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_charge);
        // The home page passes its last BatteryInfo, null before the first one arrived.
        BatteryInfo info = getIntent().getParcelableExtra("batteryInfo");
        int level;
        if (info != null) {
            // Integer division truncates: level 571 of scale 1000 gives 57.
            level = info.level * 100 / info.scale;
        } else {
            // The fallback defaults the scale to 100, so a missing scale extra still yields a
            // percent.
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }
        ((TextView) findViewById(R.id.fast_charge_level)).setText(getString(R.string.fast_charge_level, level));

        ChargeTipFragment tipFragment = new ChargeTipFragment();
        // 0 to 79 gives FAST, 80 to 99 gives FULL and exactly 100 gives TRICKLE; the tests see 57
        // as Fast charge and 99 as Full charge.
        tipFragment.setTipType(level < 80 ? ChargeTipFragment.TipType.FAST
                : level < 100 ? ChargeTipFragment.TipType.FULL : ChargeTipFragment.TipType.TRICKLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fast_charge_tip, tipFragment).commit();

        fastChargeButton = (Button) findViewById(R.id.fast_charge_button);
        showFastChargeState();
        fastChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the flag on first stops background apps and then saves; turning it off
                // only saves.
                boolean enable = !AppUtils.isFastChargeEnabled(FastChargeActivity.this);
                if (enable) {
                    AppUtils.killBackgroundApps(FastChargeActivity.this);
                }
                AppUtils.saveFastChargeEnabled(FastChargeActivity.this, enable);
                showFastChargeState();
            }
        });
    }

    private void showFastChargeState() {
        // The label names the next action, so while fast charge is enabled the button offers the
        // off string.
        fastChargeButton.setText(AppUtils.isFastChargeEnabled(this) ? R.string.fast_charge_off : R.string.fast_charge_on);
    }
}
