/*
 * Shows a title and a tip for one of three charging phases, chosen by a TipType stored before the
 * view is built. onViewReady reads tipType once and fills both text views from string resources,
 * so setTipType has to be called before onViewReady runs.
 */
package com.bralarix.fastcharging.view.settings;

import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

public class ChargeTipFragment extends com.bralarix.fastcharging.view.base.BaseFragment {

    private TipType tipType;
    private TextView titleText;
    private TextView tipText;

    @Override
    public int getLayoutId() {
        return R.layout.view_charge_tip;
    }

    /**
     * Only stores the type and does not touch the views, so the new value shows only when
     * onViewReady next runs.
     */
    public void setTipType(TipType type) {
        tipType = type;
    }

    public enum TipType {
        FAST,
        FULL,
        TRICKLE
    }

    @Override
    public void onViewReady() {
        titleText = (TextView) rootView.findViewById(R.id.text_charge_tip_title);
        tipText = (TextView) rootView.findViewById(R.id.text_charge_tip);

        if (tipType == TipType.FAST) {
            titleText.setText(context.getResources().getString(R.string.home_dialog_fast_charge_tip_title));
            tipText.setText(context.getResources().getString(R.string.home_dialog_charge_tip_fast_charge));
        } else if (tipType == TipType.FULL) {
            titleText.setText(context.getResources().getString(R.string.home_dialog_full_charge_tip_title));
            tipText.setText(context.getResources().getString(R.string.home_dialog_charge_tip_full_charge));
        } else {
            titleText.setText(context.getResources().getString(R.string.home_dialog_trickle_charge_tip_title));
            tipText.setText(context.getResources().getString(R.string.home_dialog_charge_tip_trickle_charge));
        }
    }
}
