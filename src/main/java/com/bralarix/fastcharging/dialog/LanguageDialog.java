/*
 * Wraps an AlertDialog built once in the constructor. The two string arrays share positions: a
 * tapped row of language_names stores the code at the same index of language_codes, so both arrays
 * must have the same length and order.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.core.AppPreferences;

/**
 * Lists the app's languages. A pick is stored and the activity is recreated, so that its onCreate
 * applies the new locale.
 */
public class LanguageDialog {
    private final AlertDialog dialog;

    public LanguageDialog(final Context context) {
        final String[] codes = context.getResources().getStringArray(R.array.language_codes);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.setting_language)
                .setItems(R.array.language_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The context must be an Activity, as the next line casts it to recreate
                        // it.
                        AppPreferences.setLanguage(codes[which]);
                        ((Activity) context).recreate();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
