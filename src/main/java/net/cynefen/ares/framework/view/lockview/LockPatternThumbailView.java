/*
 * Draws a 3x3 grid of dots from the view's own copy of a pattern. Dots the pattern contains are
 * filled in one colour and the rest are outlined in another. setPattern and resetPattern replace
 * the copy and redraw, and onDraw fits a square grid into the padded area.
 */
package net.cynefen.ares.framework.view.lockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A small 3x3 grid that shows which dots of a LockPatternView pattern are taken, as filled dots.
 */
public class LockPatternThumbailView extends View {

    private static final int SIZE = 3;
    private final List<LockPatternView.Cell> mPattern = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternThumbailView(Context context) {
        this(context, null);
    }

    public LockPatternThumbailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPattern(List<LockPatternView.Cell> pattern) {
        mPattern.clear();
        if (pattern != null) {
            // The cells are copied, so later changes to the caller's list don't show until
            // setPattern is called again.
            mPattern.addAll(pattern);
        }
        invalidate();
    }

    public void resetPattern() {
        mPattern.clear();
        invalidate();
    }

    /** 48dp square unless the layout sets a size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (48 * getResources().getDisplayMetrics().density);
        // resolveSize keeps 48dp when the parent allows it, e.g. 96px at density 2.
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each cell is a third of the shorter inner side. With 96px that is 32, giving dots of
        // radius 8 and a 1.6px outline.
        float cell = Math.min(width, height) / (float) SIZE;
        // the grid sits in the middle of the view
        float left = getPaddingLeft() + (width - cell * SIZE) / 2f;
        float top = getPaddingTop() + (height - cell * SIZE) / 2f;
        mPaint.setStrokeWidth(Math.max(1f, cell / 20f));
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // Matching goes through Cell.equals, so any Cell with the same row and column
                // counts.
                boolean chosen = mPattern.contains(new LockPatternView.Cell(row, column));
                mPaint.setStyle(chosen ? Paint.Style.FILL : Paint.Style.STROKE);
                mPaint.setColor(chosen ? Color.rgb(0x2f, 0x80, 0xed) : Color.rgb(0xbd, 0xbd, 0xbd));
                canvas.drawCircle(left + cell * (column + 0.5f), top + cell * (row + 0.5f), cell / 4f, mPaint);
            }
        }
    }
}
