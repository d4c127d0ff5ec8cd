/*
 * Wraps an activity's content in a frame driven by a ViewDragHelper. attachToActivity moves the
 * decor's first child inside this frame, and the touch overrides hand events to the helper.
 * DragCallback turns each drag into a left offset and a scroll fraction, which onLayout and
 * onViewReleased also read. Listeners hear of edge touches, of crossing the threshold, of every
 * position change and of the finish. A release settles the content either at full width, where
 * onViewPositionChanged finishes the activity, or back at zero; computeScroll keeps that settle
 * moving frame by frame.
 */
package net.cynefen.ares.framework.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content so that dragging it from the left edge to the right closes the
 * activity. Released past a third of the width (or flung), the content slides out and the
 * activity finishes, unless the finish indicator says no; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Fraction of the width beyond which a release closes and onScrollOverThreshold fires. The
     * release test is strict (>) while the listener test is not (>=), so exactly 0.3 notifies but
     * does not close by itself.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();

        void onfinish();
    }

    /** Asked when a swipe would close the screen; false keeps it open. */
    public interface SwipeFinishIndicator {
        boolean canFinish();
    }

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mListeners = new ArrayList<>();
    private SwipeFinishIndicator mFinishIndicator;
    private Activity mActivity;
    private View mContentView;
    /**
     * Last left edge set by the drag; onLayout reapplies it, so a relayout during a drag does not
     * snap the content back to zero.
     */
    private int mContentLeft;
    /**
     * left / width, kept within 0..1 by the clamp; e.g. 324 px on a 1080 px view gives 0.3.
     */
    private float mScrollPercent;
    /**
     * Limits onScrollOverThreshold to once per crossing; it is reset when the fraction drops below
     * the threshold and on each new edge capture.
     */
    private boolean mOverThreshold;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only drags that begin at the left edge are tracked, and tryCaptureView checks the edge
        // again for the specific pointer.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void setFinishIndicator(SwipeFinishIndicator finishIndicator) {
        mFinishIndicator = finishIndicator;
    }

    /** Moves the activity's window content into this layout; call after setContentView. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContentView = decor.getChildAt(0);
        // The content must leave the decor before addView, because a view can have only one
        // parent; this layout then takes its place in the decor.
        decor.removeView(mContentView);
        addView(mContentView);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without attached content the helper is never consulted, so the children get every event.
        return mContentView != null && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mContentView == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the release.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mContentView != null && mContentLeft != 0) {
            // offsetLeftAndRight moves by a delta, so the difference from the freshly laid-out
            // left is passed; e.g. left 0 after layout and mContentLeft 300 shifts the content by
            // 300.
            mContentView.offsetLeftAndRight(mContentLeft - mContentView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each frame of a settle; true means the view is still moving, so another frame is
        // requested.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void finishActivity() {
        for (SwipeListener listener : mListeners) {
            listener.onfinish();
        }
        // Skips finish when the activity is already finishing; the zero transition drops the
        // window animation because the content has already slid off screen.
        if (!mActivity.isFinishing()) {
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean edge = child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            if (edge) {
                mOverThreshold = false;
                for (SwipeListener listener : mListeners) {
                    listener.onEdgeTouch(ViewDragHelper.EDGE_LEFT);
                }
            }
            return edge;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper treat horizontal movement as a drag and size its
            // settle durations.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left within 0..width: the content cannot move left of its start or beyond
            // fully off screen.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            // The zero-width check avoids dividing by zero before layout.
            mScrollPercent = changedView.getWidth() == 0 ? 0 : left / (float) changedView.getWidth();
            if (mScrollPercent < SCROLL_THRESHOLD) {
                mOverThreshold = false;
            } else if (!mOverThreshold) {
                mOverThreshold = true;
                for (SwipeListener listener : mListeners) {
                    listener.onScrollOverThreshold();
                }
            }
            for (SwipeListener listener : mListeners) {
                listener.onScrollStateChange(mDragHelper.getViewDragState(), mScrollPercent);
            }
            // Finishing happens here rather than in onViewReleased, so the activity closes only
            // once the settle has carried the content to full width.
            if (mScrollPercent >= 1 && (mFinishIndicator == null || mFinishIndicator.canFinish())) {
                finishActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A rightward fling faster than the helper's minimum velocity closes even below the
            // threshold; e.g. a release at 0.2 with a fast fling still closes.
            boolean close = xvel > mDragHelper.getMinVelocity() || mScrollPercent > SCROLL_THRESHOLD;
            if (close && mFinishIndicator != null && !mFinishIndicator.canFinish()) {
                close = false;
            }
            // settleCapturedViewAt starts the animation that computeScroll continues; invalidate
            // triggers its first frame.
            mDragHelper.settleCapturedViewAt(close ? releasedChild.getWidth() : 0, 0);
            invalidate();
        }
    }
}
