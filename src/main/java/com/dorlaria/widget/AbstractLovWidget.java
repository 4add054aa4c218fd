package com.dorlaria.widget;

import android.app.Activity;

/**
 * A list-of-values picker shown over an H5 page. The chosen item(s) are reported to the
 * OnLovSelected listener.
 */
public abstract class AbstractLovWidget {

    public interface OnLovSelected {
        void onItemSelected(AbstractLovWidget widget, int index);

        /**
         * @param values         the chosen texts joined with ","
         * @param selectedIndexs the chosen positions
         */
        void onMultiItemSelected(AbstractLovWidget widget, String values, Integer[] selectedIndexs);
    }

    protected Activity activity;
    protected String[] texts;
    protected OnLovSelected onLovSelectedListener;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public void setOnLovSelectedListener(OnLovSelected listener) {
        this.onLovSelectedListener = listener;
    }

    public abstract void show();
}
