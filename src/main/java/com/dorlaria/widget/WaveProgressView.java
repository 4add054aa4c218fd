/*
 * Draws a circle outline partly filled with a translucent wave whose height follows a 0 to 100
 * value, with text in the centre. Each onDraw rebuilds the wave path from the current size and
 * waveOffset, clips it to the circle, then moves waveOffset on and schedules the next frame. The
 * view keeps animating itself this way while it is shown.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator filled with moving water up to the current percentage, with a text
 * (e.g. "45%") in the middle.
 */
public class WaveProgressView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clip = new Path();
    private int current;
    private String text = "";
    private float waveOffset;

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#803F8CF0"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        circlePaint.setColor(Color.parseColor("#3F8CF0"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param current progress from 0 to 100
     * @param text    shown in the centre
     */
    public void setCurrent(int current, String text) {
        // Clamped, so -5 draws as 0 and 130 as a full circle.
        this.current = Math.max(0, Math.min(100, current));
        this.text = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 48dp square; resolveSize keeps it unless the parent gives an exact size or a
        // smaller limit.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2 - circlePaint.getStrokeWidth();
        float cx = w / 2, cy = h / 2;

        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // With r = 20 and current = 45, level = cy + 20 - 18 = cy + 2, just below the centre.
        float level = cy + r - 2 * r * current / 100f;
        float amp = r / 12, len = 2 * r;
        wavePath.reset();
        // Starts one wavelength left of the circle, shifted by waveOffset; each pass adds a crest
        // and a trough spanning len until the path passes the right edge, then the lineTo calls
        // close it below.
        wavePath.moveTo(cx - r - len + waveOffset, level);
        for (float x = cx - r - len + waveOffset; x < cx + r; x += len) {
            wavePath.rQuadTo(len / 4, -amp, len / 2, 0);
            wavePath.rQuadTo(len / 4, amp, len / 2, 0);
        }
        wavePath.lineTo(cx + r + len, cy + r);
        wavePath.lineTo(cx - r - len, cy + r);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        // Restored before the outline so the stroke is not clipped.
        canvas.restore();

        canvas.drawCircle(cx, cy, r, circlePaint);
        textPaint.setTextSize(r / 2.5f);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the text is centred on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

        // At r/30 per frame and wrapping at len = 2r, the pattern repeats every 60 frames; no
        // frame is scheduled while the view is not shown.
        waveOffset = (waveOffset + r / 30) % len;
        if (isShown()) {
            postInvalidateDelayed(30);
        }
    }
}
