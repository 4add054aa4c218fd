/*
 * setFaces stores the array and invalidates the view. onDraw then maps each face's rect through a
 * matrix rebuilt from the current view size and strokes it in green, and null or empty input
 * clears the boxes.
 */
package com.dorlaria.sie.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a rectangle over each face the camera detected. Face rects come in camera coordinates
 * (-1000..1000); the front camera preview is mirrored, so x is flipped.
 */
public class FaceView extends View {
    private Camera.Face[] mFaces;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    public void setFaces(Camera.Face[] faces) {
        mFaces = faces;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFaces == null || mFaces.length == 0) {
            return;
        }
        // Flip x, scale 2000 camera units to the view size, then move the origin to the centre: on
        // a 1080-wide view, x = -1000 becomes 1000, then 540, then 1080, the right edge.
        mMatrix.setScale(-1, 1);
        mMatrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        for (Camera.Face face : mFaces) {
            mRect.set(face.rect);
            // mapRect stores the bounding box, so left and right come out ordered again after the
            // flip.
            mMatrix.mapRect(mRect);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
