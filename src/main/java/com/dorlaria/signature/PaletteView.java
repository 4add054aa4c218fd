/*
 * Records a signature as freehand strokes. Each touch from down to up becomes one Path in a list,
 * and onDraw paints the whole list with one round-capped black paint. Every read and write of that
 * list is locked, so buildBitmap can render it on another thread while touches keep arriving. The
 * callback fires when a stroke ends and when clear empties the list.
 */
package com.dorlaria.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名画板：手指划过的每一笔记为一条路径，可清空，可生成白底的Bitmap
 */
public class PaletteView extends View {

    public interface Callback {
        /** 笔画增加或被清空时回调 */
        void onUndoRedoStatusChanged();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Holds finished strokes and the one being drawn; a stroke is added at ACTION_DOWN, so it
     * shows while the finger is still moving.
     */
    private final List<Path> mPaths = new ArrayList<>();
    /**
     * The stroke under the finger; it is null between strokes and after clear. A MOVE while it is
     * null is dropped and leaves the last point unchanged.
     */
    private Path mPath;
    private float mLastX;
    private float mLastY;
    private Callback mCallback;

    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.BLACK);
        // Six density-independent pixels, e.g. 12 px at density 2.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(x, y);
                synchronized (mPaths) {
                    mPaths.add(mPath);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath == null) {
                    return true;
                }
                // Uses the previous point as the control point and the midpoint to the new point
                // as the end, which smooths the line: last (10,10) and now (20,30) give control
                // (10,10) and end (15,20).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPath != null) {
                    mPath.lineTo(x, y);
                    mPath = null;
                    if (mCallback != null) {
                        mCallback.onUndoRedoStatusChanged();
                    }
                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        // Returning true keeps the rest of the gesture's MOVE and UP events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPaths(canvas);
    }

    private void drawPaths(Canvas canvas) {
        synchronized (mPaths) {
            for (Path path : mPaths) {
                canvas.drawPath(path, mPaint);
            }
        }
    }

    /**
     * 清空画板
     */
    public void clear() {
        synchronized (mPaths) {
            mPaths.clear();
        }
        mPath = null;
        invalidate();
        if (mCallback != null) {
            mCallback.onUndoRedoStatusChanged();
        }
    }

    /**
     * 按画板大小生成白底签名图，可在非UI线程调用
     */
    public Bitmap buildBitmap() {
        // Must run after layout, since createBitmap throws on a width or height of 0. The white
        // fill is drawn here because the view's own background is not part of drawPaths.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawPaths(canvas);
        return bitmap;
    }
}
