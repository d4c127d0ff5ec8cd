/*
 * Starts with the image fitted and centred. The first pinch or drag copies that fitted matrix and
 * switches to matrix mode, after which scaling and panning edit the copy. Both gestures end in
 * applyMatrix, which maps the image bounds and shifts them so a larger image leaves no gap at the
 * edges and a smaller one stays centred. Zoom is counted relative to the fitted size and kept
 * between 1 and 4, and setting a new drawable returns to fitted mode.
 */
package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that fits the view at first and can be pinched up to four times larger and dragged
 * about while larger. A single tap is a click.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mZoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startMatrixMode();
                // The factor is clamped so the zoom stays within 1 to MAX_ZOOM, e.g. at zoom 3 a
                // detector factor of 2 becomes 4/3, which lands on 4.
                float factor = Math.max(1f / mZoom, Math.min(MAX_ZOOM / mZoom, detector.getScaleFactor()));
                mZoom *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here lets the detector go on to report scrolls and taps for this
                // gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging only pans when zoomed in. dx and dy are the previous point minus the
                // current one, so the sign is flipped to move the image with the finger.
                if (mZoom > 1f) {
                    startMatrixMode();
                    mMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Takes over the fitted placement as the starting matrix, the first time it is needed. */
    private void startMatrixMode() {
        if (getScaleType() != ScaleType.MATRIX) {
            mMatrix.set(getImageMatrix());
            mZoom = 1f;
            setScaleType(ScaleType.MATRIX);
        }
    }

    /** Keeps a larger image over the whole view and a smaller one centred, then shows it. */
    private void applyMatrix() {
        if (getDrawable() != null) {
            RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, int size) {
        // Works per axis. A span that fits is centred, e.g. size 1000 and span 100..700 shift by
        // 100 to 200..800. A larger span is pulled back to cover the edge, e.g. -200..900 shifts
        // by 100 to -100..1000.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every touch is consumed so the view keeps receiving the whole gesture.
        return true;
    }

    /** A new image starts fitted again. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageDrawable(drawable);
    }
}
