/*
 * Draws a vertical strip of index letters and turns touches on it into letter callbacks.
 * updateIndexLetters sets the letters and hides the view when there are none. onDraw splits the
 * height evenly between the letters. onTouchEvent maps the finger's y position to the letter in
 * the same slot and calls onIndexTouchMove on down and move, and onIndexTouchUp on up or cancel.
 */
package com.net.eyou.contactdata.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 联系人列表右侧的字母索引条：字母自上而下等分高度排列，按下或滑动时报告手指所在的字母，抬起时报告结束。
 */
public class IndexView extends View {

    public interface OnIndexTouchListener {
        void onIndexTouchMove(char letter);

        void onIndexTouchUp();
    }

    private String mLetters = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnIndexTouchListener mListener;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 11sp to pixels so the letters follow the user's font scale.
        mPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnIndexTouchListener(OnIndexTouchListener listener) {
        mListener = listener;
    }

    /** 换成新的字母串（已排好序）并重画 */
    public void updateIndexLetters(String letters) {
        mLetters = letters == null ? "" : letters;
        // An empty string makes the view GONE, so it takes no space and gets no touches.
        setVisibility(mLetters.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mLetters.length();
        if (count == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / count;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centers each glyph in its slot; fm.top is negative. For example, with a slot of 10px,
        // top -9 and bottom 3, the baseline sits 8px into the slot, and the glyph spans -1 to 11,
        // centred at 5.
        float baselineOffset = (itemHeight - fm.bottom - fm.top) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawText(String.valueOf(mLetters.charAt(i)), x, i * itemHeight + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mLetters.length();
        // With no letters or no height, the touch is not consumed, so it passes to the views
        // beneath.
        if (count == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The finger's fraction of the height picks the slot. For example, y 135 on a
                // 260px view with 26 letters gives 13.5, which becomes index 13. Clamping keeps a
                // drag above or below the view on the first or last letter.
                int index = (int) (event.getY() / getHeight() * count);
                index = Math.max(0, Math.min(count - 1, index));
                if (mListener != null) {
                    mListener.onIndexTouchMove(mLetters.charAt(index));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onIndexTouchUp();
                }
                return true;
            default:
                // Consuming every other event as well keeps the gesture going to this view until
                // it ends.
                return true;
        }
    }
}
