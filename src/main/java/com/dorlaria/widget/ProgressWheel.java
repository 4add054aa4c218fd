/*
 * Draws a grey full ring and a blue quarter arc whose angle advances with elapsed wall-clock time,
 * so the speed doesn't depend on the frame rate. Each onDraw schedules the next frame while the
 * view is shown. Otherwise it zeroes lastTime and stops, and onVisibilityChanged restarts it with
 * a fresh invalidate. A zero lastTime makes the next frame draw without advancing, so time spent
 * hidden doesn't make the arc jump.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless spinning arc, shown while something loads. It turns only while visible.
 */
public class ProgressWheel extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;
    private long lastTime;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float barWidth = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.parseColor("#3F8CF0"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 dp, e.g. 144 px at density 3; resolveSize lets exact or at-most specs override it.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by half the stroke so the stroke isn't cut at the view edge; e.g. a
        // 144 px view with a 12 px stroke gives a 132 px square.
        float half = barPaint.getStrokeWidth() / 2;
        float d = Math.min(getWidth(), getHeight()) - 2 * half;
        float left = (getWidth() - d) / 2, top = (getHeight() - d) / 2;
        bounds.set(left, top, left + d, top + d);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);

        long now = System.currentTimeMillis();
        if (lastTime != 0) {
            // 0.36 degrees per millisecond: 100 ms since the last frame moves the arc by 36
            // degrees.
            angle = (angle + (now - lastTime) * 0.36f) % 360; // one turn a second
        }
        lastTime = now;
        // With angle 0 the arc starts at the top, since drawArc measures angles from the
        // right-hand side.
        canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
        if (isShown()) {
            postInvalidateOnAnimation();
        } else {
            lastTime = 0;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Zeroing lastTime here keeps the first frame after reappearing from jumping ahead.
        if (visibility == VISIBLE) {
            lastTime = 0;
            invalidate();
        }
    }
}
