/*
 * Stand-in for XPopup's VerticalRecyclerView (com.lxj.xpopup, not served here): a vertical list
 * with a one-pixel divider between rows in the light or dark divider colour.
 */
package com.lxj.xpopup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.R;

/**
 * Lays rows out vertically, reserving one pixel under each row for a divider; setupDivider sets
 * its colour, removing the decoration first so it's added once.
 */
public class VerticalRecyclerView extends RecyclerView {
    private final Paint dividerPaint = new Paint();
    private final ItemDecoration divider = new ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 1);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, dividerPaint);
            }
        }
    };

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setupDivider(boolean isDark) {
        dividerPaint.setColor(getResources().getColor(isDark ? R.color._xpopup_list_dark_divider : R.color._xpopup_list_divider));
        removeItemDecoration(divider);
        addItemDecoration(divider);
    }
}
