/*
 * A TextView acting as a switch. Its own click listener flips the state through setChecked, which
 * also redraws the text and colour and tells the listener.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

/**
 * An ON/OFF switch: a click flips it, and each change of state is told to the listener. On is
 * the primary colour, off grey.
 */
public class MySwitchView extends TextView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MySwitchView swView, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 56 density-independent pixels converted to pixels: 112 on a screen of density 2.
        setMinWidth((int) (56 * getResources().getDisplayMetrics().density));
        setTextColor(0xFFFFFFFF);
        // Draws the starting off state, since checked begins false.
        showState();
        // This takes the view's click listener, so a later setOnClickListener would replace the
        // flipping.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current state returns early, so the listener fires only on a real change,
        // whether from a click or from code.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        showState();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void showState() {
        setText(checked ? R.string.switch_on : R.string.switch_off);
        setBackgroundColor(getResources().getColor(checked ? R.color.colorPrimary : R.color.switchOff));
    }
}
