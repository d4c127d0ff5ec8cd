/*
 * Draws a horizontal line split at the current percentage, with the percentage text in a gap where
 * the done part ends. setProgress clamps the value and asks for a redraw. onMeasure sizes the
 * height to one line of text, and onDraw works out every position from the view's width and
 * padding.
 */
package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin progress line with the percentage written where the done part ends.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;
    private static final int REACHED_COLOR = 0xFF3498DB;
    private static final int UNREACHED_COLOR = 0xFFCCCCCC;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mProgress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mPaint.descent() - mPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float gap = 3 * mDensity;
        float textWidth = mPaint.measureText(text);
        float left = getPaddingLeft();
        // The line's full length leaves room for the text and a gap on each side of it, so at 100%
        // the text still ends at the right padding. Example at density 1, with a 300px width, no
        // padding and a "50%" 30px wide: length 264, reached end 132, text from 135, unreached
        // line from 168 to 300.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float centerY = getHeight() / 2f;
        float reachedEnd = left + width * mProgress / MAX;
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(REACHED_COLOR);
        // At 0% the reached line would have no length, so it is not drawn.
        if (mProgress > 0) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, mPaint);
        }
        canvas.drawText(text, reachedEnd + gap, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        float unreachedStart = reachedEnd + textWidth + 2 * gap;
        // At 100% the unreached line would start at the right edge, so it is skipped.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            mPaint.setColor(UNREACHED_COLOR);
            canvas.drawLine(unreachedStart, centerY, getWidth() - getPaddingRight(), centerY, mPaint);
        }
    }
}
