/*
 * Drives an ImageView's picture through three matrices: baseMatrix fits the drawable centred into
 * the padded view, suppMatrix holds the user's zoom and pan, and drawMatrix combines them for the
 * view. Every touch goes to both the scale and gesture detectors, which edit suppMatrix and then
 * call applyMatrix. applyMatrix pulls the picture back into bounds and records its on-screen rect,
 * which decides whether the parent may take horizontal drags. update() rebuilds baseMatrix and
 * resets the zoom; it runs at construction, on each size change and when the owner calls it.
 */
package com.evvivan.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Adds pinch zoom, panning and double-tap zoom to an ImageView. The picture starts fitted to the
 * view (scale 1) and can be zoomed up to the maximum scale. While the picture is not zoomed, or
 * is panned to an edge, horizontal drags are left to the parent (e.g. a ViewPager).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * Target of a double tap from the fitted state, capped by maxScale.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Only uniform scales and translations go in here, so its MSCALE_X is the zoom relative to the
     * fitted picture: 1 means not zoomed.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * The picture's bounds in view coordinates after the last applyMatrix; atHorizontalEdge reads
     * it.
     */
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float maxScale = 3f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamped into [1, maxScale]: at scale 2.5 with factor 1.5 the target 3.75 becomes
                // 3, so the step is 3 / 2.5 = 1.2 about the pinch focus.
                float target = Math.max(1f, Math.min(maxScale, scale * factor));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is skipped during a pinch, so focus movement does not also drag the
                // picture.
                if (!scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles the zoom: a zoomed picture returns to 1; otherwise it zooms to 2, or to
                // maxScale if that is lower, around the tapped point.
                float target = scale > 1f ? 1f : Math.min(DOUBLE_TAP_SCALE, maxScale);
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
        // Fit again whenever the view gets a new size (also the first layout).
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only size changes refit; a move at the same size keeps the user's zoom.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    update();
                }
            }
        });
        update();
    }

    public void setMaximumScale(float maximumScale) {
        this.maxScale = maximumScale;
    }

    /**
     * Fits the current picture to the view again and drops any zoom. Call after the picture
     * changes. Does nothing while there is no picture or the view has no size yet.
     */
    public void update() {
        // setImageMatrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 area scales by 0.5 and
        // is shifted 250 down.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Scales within 1% of fitted count as not zoomed.
        boolean zoomed = getScale() > 1.01f;
        if (v.getParent() != null) {
            // This is re-evaluated on every event: the parent may intercept unless the picture is
            // zoomed and away from both side edges.
            v.getParent().requestDisallowInterceptTouchEvent(zoomed && !atHorizontalEdge());
        }
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private boolean atHorizontalEdge() {
        int vw = imageView.getWidth();
        // Allows one pixel of slack. It is true when either edge is at or inside the view, which
        // includes a picture narrower than the view.
        return rect.left >= -1 || rect.right <= vw + 1;
    }

    /** Keeps the picture centred when smaller than the view, and its edges inside it otherwise. */
    private void applyMatrix() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float vw = imageView.getWidth(), vh = imageView.getHeight();
        float dx = 0, dy = 0;
        // Narrower than the view: centre it. With view width 1000, picture width 600 and left 100,
        // dx = 200 - 100 = 100.
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // Wider than the view: close a gap. Left 50 gives dx -50; right 900 in a 1000 view
            // gives dx 100.
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        // The correction goes into suppMatrix so later gestures start from the corrected position;
        // drawMatrix is rebuilt and rect shifted to match.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        rect.offset(dx, dy);
        imageView.setImageMatrix(drawMatrix);
    }
}
