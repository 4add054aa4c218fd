/*
 * Draws nine nodes in a square grid and turns a drag into an ordered list of node indexes 0 to 8.
 * Touch events add the node under the finger to path and fill in a skipped middle node. On release
 * the key string is built from path (index plus one) and compared with the stored key unless in
 * first-setting mode, the result goes to the listener, and clearRunnable is scheduled to wipe the
 * path after 300 ms, or after 800 ms in the error colour on a mismatch. onSizeChanged computes the
 * centres and radius that drawing and hit testing use.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. The nodes are numbered 1 to 9 row by row and the drawn path gives the key
 * as a string of those digits ("1235"). When the finger lifts, the listener gets the key and
 * whether it equals the key set with setKey; in first-setting mode every pattern counts as
 * success. A wrong pattern stays shown in red for a moment.
 */
public class GestureLockView extends View {

    /**
     * Called once per finished gesture that reached at least one node, after the view has
     * scheduled its own clear.
     */
    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String key);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#C5CAE0");
    private static final int COLOR_SELECTED = Color.parseColor("#3F8CF0");
    private static final int COLOR_ERROR = Color.parseColor("#F25B5B");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Node centres by index, filled in onSizeChanged; index i is in row i / 3 and column i % 3.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    /**
     * Node indexes in the order they were reached; each index appears at most once.
     */
    private final List<Integer> path = new ArrayList<>();
    /**
     * Latest touch point, used for the loose line from the last node while drawing is true.
     */
    private float touchX, touchY;
    private boolean drawing;
    /**
     * Selects the red colour until clearRunnable or the next touch-down resets it.
     */
    private boolean error;

    private String key;
    private boolean firstSetting;
    private OnGestureFinishListener listener;

    /**
     * Posted after each finished gesture; ACTION_DOWN removes it so it can't wipe a new drag.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            path.clear();
            error = false;
            invalidate();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFirstSetting(boolean firstSetting) {
        this.firstSetting = firstSetting;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Measures as a square: the width when the height is unconstrained, otherwise the smaller
        // side.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For a 300x300 view: cell 100, radius 25, node 4 centred at (150, 150); left and top
        // centre the 3x3 block when the view isn't square.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + cell * (i % 3) + cell / 2;
            centerY[i] = top + cell * (i / 3) + cell / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int active = error ? COLOR_ERROR : COLOR_SELECTED;
        // Stroke widths scale with the radius: radius / 8 for rings, then radius / 6 for
        // connecting lines.
        paint.setStrokeWidth(radius / 8);
        for (int i = 0; i < 9; i++) {
            // i is boxed, so this is List.contains(Object): a membership test, not an index
            // lookup.
            boolean selected = path.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(selected ? active : COLOR_NORMAL);
            canvas.drawCircle(centerX[i], centerY[i], radius, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, paint);
            }
        }
        paint.setColor(active);
        paint.setStrokeWidth(radius / 6);
        // Lines join consecutive path nodes; with only one node none is drawn.
        for (int i = 1; i < path.size(); i++) {
            int a = path.get(i - 1), b = path.get(i);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], paint);
        }
        // The loose line follows the finger only during the drag and disappears on release.
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending clear from the previous gesture so it can't erase the new
                // path.
                removeCallbacks(clearRunnable);
                path.clear();
                error = false;
                drawing = true;
                addNodeAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addNodeAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                finishGesture();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for every event keeps MOVE and UP coming to this view.
        return true;
    }

    private void addNodeAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i], dy = y - centerY[i];
            // A node is hit when the touch lies within radius of its centre; nodes already in path
            // are skipped, and at most one node is added per event.
            if (!path.contains(i) && dx * dx + dy * dy <= radius * radius) {
                if (!path.isEmpty()) {
                    // A node lying straight between the last one and this one is passed through.
                    int last = path.get(path.size() - 1);
                    // If the row sum and the column sum of the two nodes are both even, the nodes
                    // are two apart in a row, column or diagonal, and the halved sums give the
                    // node between them. E.g. last 0 and i 8: rows 0+2, cols 0+2, middle 1*3+1 =
                    // 4; last 0 and i 2: middle 1.
                    int rows = last / 3 + i / 3, cols = last % 3 + i % 3;
                    if (rows % 2 == 0 && cols % 2 == 0) {
                        int middle = rows / 2 * 3 + cols / 2;
                        if (!path.contains(middle)) {
                            path.add(middle);
                        }
                    }
                }
                path.add(i);
                return;
            }
        }
    }

    private void finishGesture() {
        // A drag that reached no node reports nothing and schedules no clear.
        if (path.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int node : path) {
            // Digits are index plus one, so nodes 0, 1, 2, 4 give "1235".
            sb.append(node + 1);
        }
        String drawn = sb.toString();
        // With no key set, equals(null) is false, so outside first-setting mode every pattern then
        // fails.
        boolean success = firstSetting || drawn.equals(key);
        error = !success;
        // The result stays on screen for this long; a mismatch stays longer.
        postDelayed(clearRunnable, success ? 300 : 800);
        if (listener != null) {
            listener.OnGestureFinish(success, drawn);
        }
    }
}
