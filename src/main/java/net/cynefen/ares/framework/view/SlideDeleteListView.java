/*
 * Watches touches on the list. A mostly horizontal leftward drag past the touch slop, begun on a
 * row, opens a popup holding a delete button over that row's right end. Clicking the button closes
 * the popup and passes the row's adapter position to the listener. A new touch down while the
 * popup shows, a reported scroll change or detaching the list closes the popup, and
 * hideDeleteButton returns whether there was one to close.
 */
package net.cynefen.ares.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.cynefen.ares.framework.R;

/**
 * A ListView where swiping a row to the left shows a delete button at the row's right end;
 * pressing it reports the row's position. Any other touch or a scroll hides the button.
 */
public class SlideDeleteListView extends ListView {

    public interface BtnDeleteListern {
        void deleteOnCliclListern(int position);
    }

    private final int mTouchSlop;
    private BtnDeleteListern mListener;
    private PopupWindow mDeletePopup;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;

    public SlideDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBtnDelClickListener(BtnDeleteListern listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that closes the popup is consumed and does nothing else, so tapping
                // anywhere only hides the button.
                if (hideDeleteButton()) {
                    return true;
                }
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Kept for this gesture only; it is INVALID_POSITION when the touch starts outside
                // every row.
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // The drag must go left by more than the slop, and further sideways than up or
                // down.
                if (mDownPosition != INVALID_POSITION && -dx > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    int position = mDownPosition;
                    // Cleared so the button opens at most once per gesture.
                    mDownPosition = INVALID_POSITION;
                    showDeleteButton(position);
                    // The list gets a copy of the event as a cancel, so it drops the press and any
                    // scroll it had begun for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void showDeleteButton(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        // Header rows come before adapter rows, e.g. with 2 headers, list position 5 is adapter
        // position 3. Header and footer rows get no button.
        final int adapterPosition = position - getHeaderViewsCount();
        if (row == null || adapterPosition < 0 || adapterPosition >= getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return;
        }
        TextView button = new TextView(getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(android.view.Gravity.CENTER);
        button.setText(R.string.baseui_delete);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xFFE53935);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeleteButton();
                if (mListener != null) {
                    mListener.deleteOnCliclListern(adapterPosition);
                }
            }
        });
        // The button takes its natural width and exactly the row's height.
        button.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        mDeletePopup = new PopupWindow(button, button.getMeasuredWidth(), row.getHeight());
        mDeletePopup.setOutsideTouchable(true);
        // A dropdown sits below its anchor, so an upward offset of the row's height puts the popup
        // over the row. The sideways offset makes it end at the row's right edge.
        mDeletePopup.showAsDropDown(row, row.getWidth() - button.getMeasuredWidth(), -row.getHeight());
    }

    private boolean hideDeleteButton() {
        if (mDeletePopup != null && mDeletePopup.isShowing()) {
            mDeletePopup.dismiss();
            mDeletePopup = null;
            return true;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        hideDeleteButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        hideDeleteButton();
        super.onDetachedFromWindow();
    }
}
