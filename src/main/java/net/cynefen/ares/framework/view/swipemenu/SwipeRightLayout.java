/*
 * Drags the last child sideways through translationX, while earlier children tagged with gravity
 * stay in place as menus. Touch handling is split in two: onInterceptTouchEvent records the down
 * and takes the gesture once a move is sideways beyond the touch slop, and onTouchEvent then
 * tracks the offset and settles it on release. mOffset holds the target of a settle rather than
 * the current translation, so isOpen reflects the destination. SwipeRecyclerView calls isOpen and
 * smoothClose to close other rows.
 */
package net.cynefen.ares.framework.view.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose content can be dragged sideways to uncover menus behind it. The last child is
 * the content; an earlier child with layout_gravity start/left is the left menu (uncovered by
 * dragging right), one with end/right the right menu (uncovered by dragging left). Released past
 * half a menu's width the row stays open; a drag to the right past half the row runs the
 * SwipeLeftMenuAction and closes the row. Tapping an open row closes it.
 */
public class SwipeRightLayout extends FrameLayout {

    /**
     * Duration in milliseconds of every settle animation.
     */
    private static final long SETTLE_MS = 200;

    /** Asked before each drag. */
    public interface SwipeDetector {
        boolean canSwipe();

        boolean canDragToLeft();

        boolean canDragToRight();
    }

    public interface SwipeLeftMenuAction {
        void longDragAction();
    }

    private final int mTouchSlop;
    private SwipeDetector mSwipeDetector;
    private SwipeLeftMenuAction mSwipeLeftMenuAction;
    private float mDownX;
    private float mDownY;
    /**
     * mOffset at the down, so a drag that starts on an open row continues from its open position
     * rather than from zero.
     */
    private float mStartOffset;
    /**
     * Target translation of the content: positive uncovers the left menu, negative the right one.
     */
    private float mOffset;
    private boolean mDragging;

    public SwipeRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmSwipeDetector(SwipeDetector swipeDetector) {
        mSwipeDetector = swipeDetector;
    }

    public void setmSwipeLeftMenuAction(SwipeLeftMenuAction swipeLeftMenuAction) {
        mSwipeLeftMenuAction = swipeLeftMenuAction;
    }

    /** Closes the row at once, e.g. when a recycled row is bound again. */
    public void close() {
        View content = getContent();
        if (content != null) {
            content.animate().cancel();
            content.setTranslationX(0);
        }
        // Clears the offset and the drag flag as well as the translation, so isOpen reports closed
        // at once.
        mOffset = 0;
        mDragging = false;
    }

    boolean isOpen() {
        // Reads the settle target, so it turns false as soon as a close starts and true as soon as
        // an open starts.
        return mOffset != 0;
    }

    void smoothClose() {
        settleTo(0);
    }

    private View getContent() {
        // The content is the topmost child; with no children, every method that needs it does
        // nothing.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getMenuWidth(int side) {
        // Stops before the last child, so the content never counts as a menu; the first matching
        // child wins, and 0 means that side has no menu.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            // Absolute gravity maps start and end to left and right by layout direction, so in
            // right-to-left layouts start is the right side.
            if (gravity != LayoutParams.UNSPECIFIED_GRAVITY && child.getVisibility() != GONE
                    && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK) == side) {
                return child.getWidth();
            }
        }
        return 0;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartOffset = mOffset;
        mDragging = false;
    }

    private boolean startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Needs both the slop and a mostly horizontal move, so vertical scrolls reach the list;
        // once dragging starts, the parent may not intercept for the rest of the gesture.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && (mSwipeDetector == null || mSwipeDetector.canSwipe())) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    private boolean onContent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        // The touch point is shifted back by the translation because getLeft/getRight ignore
        // translationX; e.g. content 0..500 moved by -200 gives 450 for a touch at 250 (on the
        // content) and 550 for a touch at 350 (off it).
        float x = ev.getX() - content.getTranslationX();
        return x >= content.getLeft() && x < content.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // A tap on the content of an open row closes it instead of reaching the content.
                return isOpen() && onContent(ev);
            case MotionEvent.ACTION_MOVE:
                // After this returns true, later events go to onTouchEvent, so this only decides
                // up to the first sideways move.
                return mDragging || startDragIfSideways(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Passed to FrameLayout so that press state and click handling start as usual;
                // returning true keeps the gesture here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startDragIfSideways(ev)) {
                    // stop the press from turning into a click or long click
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    setOffset(mStartOffset + ev.getX() - mDownX);
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    settle();
                    return true;
                }
                // A tap on an open row without a drag closes it and swallows the click.
                if (isOpen()) {
                    settleTo(0);
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void setOffset(float offset) {
        View content = getContent();
        if (content == null) {
            return;
        }
        boolean toRight = mSwipeDetector == null || mSwipeDetector.canDragToRight();
        boolean toLeft = mSwipeDetector == null || mSwipeDetector.canDragToLeft();
        // Right limit: zero when dragging right is refused, the full row width when a long-drag
        // action is set, otherwise the left menu's width; the left limit is minus the right menu's
        // width.
        float max = !toRight ? 0 : mSwipeLeftMenuAction != null ? getWidth() : getMenuWidth(Gravity.LEFT);
        float min = toLeft ? -getMenuWidth(Gravity.RIGHT) : 0;
        mOffset = Math.max(min, Math.min(max, offset));
        content.setTranslationX(mOffset);
    }

    private void settle() {
        if (mOffset > 0) {
            // Beyond half the row, e.g. 540 px on a 1080 px row, runs the action and closes;
            // otherwise the row snaps open only when past half the left menu, e.g. from 61 px for
            // a 120 px menu.
            if (mSwipeLeftMenuAction != null && mOffset > getWidth() / 2f) {
                mSwipeLeftMenuAction.longDragAction();
                settleTo(0);
            } else {
                int left = getMenuWidth(Gravity.LEFT);
                settleTo(mOffset > left / 2f ? left : 0);
            }
        } else {
            int right = getMenuWidth(Gravity.RIGHT);
            // An offset of exactly 0 also lands here and settles to 0.
            settleTo(-mOffset > right / 2f ? -right : 0);
        }
    }

    private void settleTo(float offset) {
        // The target is set before animating, so isOpen and the next drag's start offset see the
        // destination at once.
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            // A new translationX animation replaces any one still running on the content.
            content.animate().translationX(offset).setDuration(SETTLE_MS).start();
        }
    }
}
