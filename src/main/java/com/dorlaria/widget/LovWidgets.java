package com.dorlaria.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Single choice list of values: tapping an item closes the list and reports its index.
 */
public class LovWidgets extends AbstractLovWidget {

    @Override
    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onLovSelectedListener != null) {
                            onLovSelectedListener.onItemSelected(LovWidgets.this, which);
                        }
                    }
                })
                .show();
    }
}
