/*
 * A title-less window with the dialog_update layout, whose views each setter reaches by id, so the
 * setters work once the constructor has run, before or after show. Both buttons run the same
 * steps: they call the listener if one is set, then dismiss.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

/**
 * The update prompt: an optional title, a message and two buttons. Each button tells the listener
 * and closes the dialog.
 */
public class UpdateDialog extends Dialog {

    public interface UpdateDialogListener {
        void onLeftButtonClicked();

        void onRightButtonClicked();
    }

    private UpdateDialogListener listener;

    public UpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        findViewById(R.id.dialog_update_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click only closes the dialog.
                if (listener != null) {
                    listener.onLeftButtonClicked();
                }
                // Dismiss comes after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });
        findViewById(R.id.dialog_update_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClicked();
                }
                dismiss();
            }
        });
    }

    public void setTitleVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden title takes no space.
        findViewById(R.id.dialog_update_title).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.dialog_update_message)).setText(message);
    }

    public void setLeftButtonText(String text) {
        ((Button) findViewById(R.id.dialog_update_left)).setText(text);
    }

    public void setRightButtonText(String text) {
        ((Button) findViewById(R.id.dialog_update_right)).setText(text);
    }

    public void setListener(UpdateDialogListener listener) {
        // A later call replaces the previous listener, and null turns the callbacks off.
        this.listener = listener;
    }
}
