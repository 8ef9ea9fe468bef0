/*
 * Builds the whole dialog in its constructor, and the context must be an Activity, since the yes
 * button casts it to call finish.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import batterysaver.fastcharge.supercleaner.powermanager.R;

/**
 * Asks whether to leave: yes finishes the activity that shows it, no only closes the dialog.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(final Context context) {
        super(context);
        setMessage(context.getString(R.string.dialog_exit_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_exit_yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        // With a null listener the button only dismisses, since AlertDialog buttons close the
        // dialog on any click.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_exit_no), (OnClickListener) null);
    }
}
