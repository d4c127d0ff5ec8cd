/*
 * Tracks a gesture over a 3x3 grid. onTouchEvent finds dots through hitCell, appends them to one
 * pattern list with addCell, and tells the listener when a pattern starts, grows, ends or is
 * cleared. onDraw paints every dot and, unless stealth mode hides it, the chosen dots and a line
 * joining them, which ends at the finger while a gesture is in progress. Drawing and hit tests
 * both take the grid geometry from cellSize, recomputed from the current size and padding.
 * DisplayMode.Wrong draws the pattern in the wrong colour and shows it even in stealth mode; a new
 * touch or clearPattern sets Correct again.
 */
package net.cynefen.ares.framework.view.lockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid on which a gesture is drawn by dragging from dot to dot. Each dot can be used once;
 * passing straight over an unused dot (e.g. from the top-left to the top-right corner) takes the
 * dot in between too.
 */
public class LockPatternView extends View {

    private static final int SIZE = 3;
    private static final int COLOR_CORRECT = Color.rgb(0x2f, 0x80, 0xed);
    private static final int COLOR_WRONG = Color.rgb(0xe5, 0x39, 0x35);
    private static final int COLOR_IDLE = Color.rgb(0xbd, 0xbd, 0xbd);

    /** One dot of the grid; equal when row and column are. */
    public static class Cell implements Serializable {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Row times 3 plus column gives each of the 9 cells its own hash, 0 to 8, which agrees
            // with equals.
            return row * SIZE + column;
        }
    }

    /** How the drawn pattern is shown: Correct while drawing, Wrong to mark a rejected one. */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> mPattern = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInStealthMode;
    private boolean mTactileFeedback;
    private boolean mInputEnabled = true;
    private boolean mDrawing;
    private float mDiameterFactor = 0.1f;
    private float mTouchX;
    private float mTouchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A string with one character per cell, '1' to '9' row by row: top row then "123". */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (Cell cell : pattern) {
                // Each cell maps to '1' + row*3 + column, e.g. row 1, column 2 gives '6', so
                // top-left, centre, bottom-right reads "159".
                sb.append((char) ('1' + cell.row * SIZE + cell.column));
            }
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    /** Empties the grid without telling the listener. */
    public void clearPattern() {
        mPattern.clear();
        // Clearing the drawing flag keeps onDraw from drawing a line to the last touch point.
        mDrawing = false;
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /** Touches are ignored from now on. */
    public void disableInput() {
        // From then on onTouchEvent returns false for every event.
        mInputEnabled = false;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /** In stealth mode the drawn path and the chosen dots are not shown. */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        // When on, each added cell triggers a virtual-key haptic pulse, but cells filled in
        // between do not.
        mTactileFeedback = enabled;
    }

    /** Width of the path line as a part of a cell's width, e.g. 0.1 for a tenth. */
    public void setDiameterFactor(float diameterFactor) {
        mDiameterFactor = diameterFactor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is made square from the smaller measured side. If that side is 0, e.g. a
        // dimension with no limit and no minimum, the larger one is used instead.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (side == 0) {
            side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(side, side);
    }

    private float cellSize() {
        // A third of the smaller inner side, e.g. 300x300 with no padding gives 100, with centres
        // at 50, 150 and 250.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /** The cell whose dot (a circle of a third of the cell's width around its centre) holds the point. */
    private Cell hitCell(float x, float y) {
        // The hit radius matches the outer ring drawn in onDraw, so with 100px cells a touch
        // within 33.3px of a centre counts. Cells are checked row by row, and the first match
        // wins.
        float radius = cellSize() / 3f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            // Two cells whose row sum and column sum are both even have a dot halfway between
            // them: (0,0) to (0,2) takes (0,1), and (0,0) to (2,2) takes (1,1). Neighbouring cells
            // give an odd sum and add nothing.
            if ((last.row + cell.row) % 2 == 0 && (last.column + cell.column) % 2 == 0) {
                Cell middle = new Cell((last.row + cell.row) / 2, (last.column + cell.column) / 2);
                // A middle cell already in the pattern is passed over rather than added twice.
                if (!mPattern.contains(middle)) {
                    mPattern.add(middle);
                }
            }
        }
        mPattern.add(cell);
        if (mTactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mListener != null) {
            // The listener gets a copy, so it can keep or change the list without touching the
            // view's pattern.
            mListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        // The latest touch point is kept for onDraw, which extends the line to it while drawing.
        mTouchX = event.getX();
        mTouchY = event.getY();
        Cell hit = hitCell(mTouchX, mTouchY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch replaces whatever is still shown; the listener hears of it only
                // when the touch misses every dot.
                boolean hadPattern = !mPattern.isEmpty();
                mPattern.clear();
                mDisplayMode = DisplayMode.Correct;
                // A down between the dots starts no gesture; a later move onto a dot starts one
                // then.
                mDrawing = hit != null;
                if (hit != null) {
                    if (mListener != null) {
                        mListener.onPatternStart();
                    }
                    addCell(hit);
                } else if (hadPattern && mListener != null) {
                    mListener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dots already taken are skipped, so passing back over one adds nothing.
                if (hit != null && !mPattern.contains(hit)) {
                    if (!mDrawing) {
                        mDrawing = true;
                        if (mListener != null) {
                            mListener.onPatternStart();
                        }
                    }
                    addCell(hit);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    mDrawing = false;
                    // The finished pattern stays on screen until the next down or clearPattern,
                    // and the listener gets a copy of it.
                    if (!mPattern.isEmpty() && mListener != null) {
                        mListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel in the middle of a gesture throws away the partial pattern and reports
                // it cleared.
                if (mDrawing) {
                    mDrawing = false;
                    mPattern.clear();
                    if (mListener != null) {
                        mListener.onPatternCleared();
                    }
                }
                break;
            default:
                // Other actions, such as a second finger going down, are not handled and cause no
                // redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // The Wrong mode overrides stealth mode, so a rejected pattern is shown either way.
        boolean showPattern = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
        mPaint.setStyle(Paint.Style.STROKE);
        // Rings are at least 2px thick, e.g. 2.5px for 100px cells.
        mPaint.setStrokeWidth(Math.max(2f, cell / 40f));
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean chosen = showPattern && mPattern.contains(new Cell(row, column));
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(chosen ? color : COLOR_IDLE);
                canvas.drawCircle(centerX(column), centerY(row), cell / 3f, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                // The centre dot takes its ring's colour, with a radius a tenth of the cell.
                canvas.drawCircle(centerX(column), centerY(row), cell / 10f, mPaint);
            }
        }
        if (!showPattern || mPattern.isEmpty()) {
            return;
        }
        mPath.rewind();
        for (int i = 0; i < mPattern.size(); i++) {
            Cell c = mPattern.get(i);
            if (i == 0) {
                mPath.moveTo(centerX(c.column), centerY(c.row));
            } else {
                mPath.lineTo(centerX(c.column), centerY(c.row));
            }
        }
        if (mDrawing) {
            mPath.lineTo(mTouchX, mTouchY);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The path's width follows the diameter factor, e.g. 10px at the default 0.1 with 100px
        // cells.
        mPaint.setStrokeWidth(cell * mDiameterFactor);
        mPaint.setColor(color);
        canvas.drawPath(mPath, mPaint);
    }
}
