/*
 * Shows a multiple-choice dialog over the base class's texts. It passes the checked array created
 * in setTexts to the dialog so ticks carry over between shows. On OK, checked is walked in index
 * order and the ticked indexes are reported together with their texts joined by commas; Cancel
 * only closes the dialog.
 */
package com.dorlaria.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice list of values. The ticks are kept between shows; OK reports the ticked items.
 */
public class MultiLovWidgets extends AbstractLovWidget {

    private boolean[] checked;

    @Override
    public void setTexts(String[] texts) {
        super.setTexts(texts);
        // Replacing the texts clears every tick, since the array is created anew with one entry
        // per text.
        checked = new boolean[texts.length];
    }

    @Override
    public void show() {
        new AlertDialog.Builder(activity)
                .setMultiChoiceItems(texts, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Keeps checked in step with the list as items are toggled.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Integer> indexes = new ArrayList<>();
                        StringBuilder values = new StringBuilder();
                        // E.g. texts {A, B, C} with A and C ticked give values "A,C" and indexes
                        // {0, 2}; with nothing ticked both are empty.
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                indexes.add(i);
                                if (values.length() > 0) {
                                    values.append(',');
                                }
                                values.append(texts[i]);
                            }
                        }
                        if (onLovSelectedListener != null) {
                            onLovSelectedListener.onMultiItemSelected(MultiLovWidgets.this, values.toString(),
                                    indexes.toArray(new Integer[indexes.size()]));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
