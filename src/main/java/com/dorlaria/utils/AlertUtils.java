package com.dorlaria.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dorlaria.R;

/**
 * Small ready-made dialogs.
 */
public class AlertUtils {

    /**
     * Shows the message with a single confirm button.
     */
    public static void alertDialogWithConfirm(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_sure, listener)
                .show();
    }
}
