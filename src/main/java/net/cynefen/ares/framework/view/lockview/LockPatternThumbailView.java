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
            mPattern.addAll(pattern);
        }
        invalidate();
    }

    public void resetPattern() {
        mPattern.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        mPaint.setStrokeWidth(Math.max(1f, cell / 20f));
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean chosen = mPattern.contains(new LockPatternView.Cell(row, column));
                mPaint.setStyle(chosen ? Paint.Style.FILL : Paint.Style.STROKE);
                mPaint.setColor(chosen ? Color.rgb(0x2f, 0x80, 0xed) : Color.rgb(0xbd, 0xbd, 0xbd));
                canvas.drawCircle(getPaddingLeft() + cell * (column + 0.5f),
                        getPaddingTop() + cell * (row + 0.5f), cell / 4f, mPaint);
            }
        }
    }
}
