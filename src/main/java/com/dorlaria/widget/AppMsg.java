package com.dorlaria.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar shown inside the activity (used for the network status). The bar is a view
 * inflated from a layout holding a TextView with id android.R.id.message; it is added to the
 * parent set with setParent, or on top of the activity content when none is set. A style with a
 * duration of {@link #LENGTH_STICKY} stays until cancel().
 */
public class AppMsg {

    public static final int LENGTH_STICKY = -1;
    public static final int LENGTH_SHORT = 3000;
    public static final int LENGTH_LONG = 5000;

    private final Activity activity;
    private final View view;
    private final Style style;
    private ViewGroup parent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public static class Style {
        private final int duration;
        private final int background;

        /**
         * @param duration   ms to show, or LENGTH_STICKY
         * @param background colour or drawable resource of the bar
         */
        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }

    private AppMsg(Activity activity, View view, Style style) {
        this.activity = activity;
        this.view = view;
        this.style = style;
    }

    /**
     * @param textSize text size in sp
     * @param listener click on the bar, or null
     */
    public static AppMsg makeText(Activity context, CharSequence text, Style style, int layoutId,
                                  float textSize, View.OnClickListener listener) {
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        v.setBackgroundResource(style.background);
        TextView tv = (TextView) v.findViewById(android.R.id.message);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        v.setOnClickListener(listener);
        return new AppMsg(context, v, style);
    }

    public View getView() {
        return view;
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public void setText(String text) {
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
    }

    public void show() {
        handler.removeCallbacks(hideRunnable);
        if (view.getParent() == null) {
            if (parent != null) {
                parent.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (style.duration != LENGTH_STICKY) {
            handler.postDelayed(hideRunnable, style.duration);
        }
    }

    public void cancel() {
        handler.removeCallbacks(hideRunnable);
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
    }
}
