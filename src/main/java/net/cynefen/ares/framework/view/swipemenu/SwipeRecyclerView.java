/*
 * Closes swipe rows from the list's side. On each touch down it closes every open SwipeRightLayout
 * except the one in the touched row, and when the user starts scrolling it closes them all. Each
 * visible child is searched depth first, so the swipe layout may sit anywhere inside a row.
 */
package net.cynefen.ares.framework.view.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView of SwipeRightLayout rows that keeps at most the touched row open: touching
 * another row or scrolling the list closes the open ones.
 */
public class SwipeRecyclerView extends RecyclerView {

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Done before the normal intercept, so it happens on every down whether or not the
            // list later takes the gesture; findChildViewUnder gives null over empty space, which
            // closes every row.
            closeOpenRows(findChildViewUnder(e.getX(), e.getY()));
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            closeOpenRows(null);
        }
    }

    private void closeOpenRows(View keep) {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Compares top-level row views, so the kept row's swipe layout is spared even when it
            // is nested deeper.
            if (row != keep) {
                SwipeRightLayout swipe = findSwipeLayout(row);
                if (swipe != null && swipe.isOpen()) {
                    swipe.smoothClose();
                }
            }
        }
    }

    private static SwipeRightLayout findSwipeLayout(View view) {
        if (view instanceof SwipeRightLayout) {
            return (SwipeRightLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeRightLayout found = findSwipeLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
