/*
 * Drawable that fills its area with a solid color and tiles the logo text across it in staggered
 * rows, rotated 36 degrees counterclockwise. Colors are given as color strings, and the row count
 * can be set.
 */
package com.dorlaria.contact.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.dorlaria.app.VPClient;
import com.dorlaria.utils.DimensionUtils;

public class WaterMarkBg extends Drawable {

    /**
     * One Paint is reconfigured on every draw, so changes made through the setters take effect on
     * the next draw.
     */
    protected Paint paint = new Paint();
    protected String logo = "logo";
    protected String waterBgColor = "#f5f5f5";
    protected String waterTextColor = "#AEAEAE";
    protected int lines = 8;
    protected int waterTextSize = 30;

    public WaterMarkBg(String logo) {
        this.logo = logo;
    }

    public void setWaterBgColor(String waterBgColor) {
        this.waterBgColor = waterBgColor;
    }

    public void setWaterTextColor(String waterTextColor) {
        this.waterTextColor = waterTextColor;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    @Override
    public void draw(Canvas canvas) {
        // The right and bottom edges serve as width and height, which matches the drawn area only
        // when the bounds start at 0,0.
        int width = getBounds().right;
        int height = getBounds().bottom;

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        canvas.drawColor(Color.parseColor(waterBgColor));

        paint.setColor(Color.parseColor(waterTextColor));
        paint.setAntiAlias(true);
        paint.setTextSize(DimensionUtils.dip2Pixel(VPClient.getInstance().getApplicationContext(), waterTextSize));

        // save and restore around the rotation keep the turn from affecting later drawing on this
        // canvas.
        canvas.save();
        canvas.rotate(-36);

        float blankDis = paint.measureText(logo);

        int count = 0;
        // 奇偶行错开半个间隔，形成交错的水印
        int step = height / lines;
        // Rows are one step apart: height 800 with 8 lines gives a step of 100 and rows at y 100
        // to 800. When height is smaller than lines, step is 0 and this guard draws nothing
        // instead of looping forever; lines of 0 throws ArithmeticException at the division.
        for (int i = step; step > 0 && i <= height; i = i + step, count++) {
            float rowOffset = count % 2 * blankDis;
            // Copies in a row are spaced at twice the text width, leaving a gap one text width
            // wide; with a 120 px logo a row draws at -width, -width+240 and so on, and odd rows
            // start 120 px later.
            for (float j = -width + rowOffset; j < width; j += blankDis * 2) {
                canvas.drawText(logo, j, i, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

}
