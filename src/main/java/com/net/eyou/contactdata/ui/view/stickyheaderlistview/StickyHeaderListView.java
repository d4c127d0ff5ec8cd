/*
 * A ListView that, after drawing its rows, paints on top of them the title view of the group
 * containing the first visible row. It finds that group by walking back to the nearest position
 * the adapter marks as a group header and renders a detached copy of that row. It draws only the
 * title region, shifted up while the next group's first row overlaps it. The adapter, or the
 * adapter wrapped behind list header views, must implement StickyHeaderListAdapter, and otherwise
 * nothing is pinned.
 */
package com.net.eyou.contactdata.ui.view.stickyheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：滚动时把当前分组的标题（首行里 id 为 getStickyHeaderViewResorceId 的视图）钉在列表顶部，
 * 下一个分组的首行顶上来时把它推上去。
 */
public class StickyHeaderListView extends ListView {

    public interface StickyHeaderListAdapter {
        /** position 是列表位置（含 header view） */
        boolean isGroupHeader(int position);

        int getStickyHeaderViewResorceId(int viewType);
    }

    private View mPinnedRow;
    /**
     * Adapter position of the row held in mPinnedRow; -1 means nothing has been pinned yet.
     */
    private int mPinnedPosition = -1;

    public StickyHeaderListView(Context context) {
        super(context);
    }

    public StickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows may have new data after a layout pass, so the pinned copy is rebuilt.
        mPinnedRow = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        Object raw = adapter;
        // The list wraps the adapter when header or footer views are added, so the interface is
        // looked for on the inner adapter. Positions below still use the outer adapter, so they
        // count the list's header views.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            raw = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(raw instanceof StickyHeaderListAdapter) || getChildCount() == 0) {
            return;
        }
        StickyHeaderListAdapter sticky = (StickyHeaderListAdapter) raw;
        int first = getFirstVisiblePosition();
        int headerPos = first;
        // Walks back from the first visible row to its group's header. For example, with one list
        // header view, first visible position 5 and a group header at 3, headerPos ends at 3. If
        // the walk falls below the header views, there is no group above and nothing is drawn.
        while (headerPos >= getHeaderViewsCount() && !sticky.isGroupHeader(headerPos)) {
            headerPos--;
        }
        if (headerPos < getHeaderViewsCount() || headerPos >= adapter.getCount()) {
            return;
        }
        // The row holding the group title is rebuilt only when the group changes.
        if (headerPos != mPinnedPosition || mPinnedRow == null) {
            // Passing null as the convertView gives a fresh view that belongs to no row on screen.
            // It is measured to the list's inner width with unconstrained height and laid out at
            // the origin so it can be drawn by hand.
            mPinnedRow = adapter.getView(headerPos, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            mPinnedRow.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedRow.layout(0, 0, mPinnedRow.getMeasuredWidth(), mPinnedRow.getMeasuredHeight());
            mPinnedPosition = headerPos;
        }
        View title = mPinnedRow.findViewById(sticky.getStickyHeaderViewResorceId(adapter.getItemViewType(headerPos)));
        if (title == null || title.getVisibility() != VISIBLE) {
            return;
        }
        int offset = 0;
        int next = first + 1;
        // Only when the row right below the first visible one starts a new group is the pinned
        // title pushed up. Child 1 is that row on screen. For example, with a 40px title and the
        // next row's top at 25, offset is -15; with the top at 60 it is clamped to 0.
        if (next < adapter.getCount() && sticky.isGroupHeader(next) && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            offset = Math.min(0, nextTop - title.getHeight());
        }
        int save = canvas.save();
        // Moves the canvas so that the title's own left and top land at the list's left padding
        // and at offset. The clip then keeps the rest of the copied row from being painted.
        canvas.translate(getPaddingLeft() - title.getLeft(), offset - title.getTop());
        canvas.clipRect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom());
        mPinnedRow.draw(canvas);
        canvas.restoreToCount(save);
    }
}
