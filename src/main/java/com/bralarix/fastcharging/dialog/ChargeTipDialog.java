/*
 * Builds an AlertDialog whose title and text come from the tip number given at construction.
 * Numbers 2 to 4 pick one row of TIPS; any other number joins all rows into one message under a
 * general title. An OK button only closes the dialog.
 */
package com.bralarix.fastcharging.dialog;

import android.app.AlertDialog;
import android.content.Context;

import batterysaver.fastcharge.supercleaner.powermanager.R;

/**
 * Explains a stage of charging: 2 fast, 3 full, 4 trickle; any other number shows all three.
 */
public class ChargeTipDialog extends AlertDialog {

    /** Title and text of each tip, in the order of the numbers 2, 3 and 4. */
    private static final int[][] TIPS = {
            {R.string.home_dialog_fast_charge_tip_title, R.string.home_dialog_charge_tip_fast_charge},
            {R.string.home_dialog_full_charge_tip_title, R.string.home_dialog_charge_tip_full_charge},
            {R.string.home_dialog_trickle_charge_tip_title, R.string.home_dialog_charge_tip_trickle_charge}};

    public ChargeTipDialog(Context context, int tip) {
        super(context);
        if (tip >= 2 && tip <= 4) {
            // The row index is tip minus 2, so tip 3 reads TIPS[1], the full charge pair.
            setTitle(TIPS[tip - 2][0]);
            setMessage(context.getString(TIPS[tip - 2][1]));
        } else {
            setTitle(R.string.home_charge_process_tips);
            StringBuilder message = new StringBuilder();
            for (int[] t : TIPS) {
                message.append(context.getString(t[0])).append('\n').append(context.getString(t[1])).append("\n\n");
            }
            // Each tip ends with a blank line, and trim drops the last one.
            setMessage(message.toString().trim());
        }
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }
}
