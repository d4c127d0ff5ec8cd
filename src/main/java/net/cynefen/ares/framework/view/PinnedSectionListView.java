/*
 * Draws a copy of the current section's row over the top of the list after the normal children are
 * drawn. dispatchDraw finds the nearest pinned position at or above the first visible row.
 * getPinnedView builds or reuses a view for that position through the adapter and lays it out at
 * the list's inner width. If the next visible pinned row comes close enough, it pushes the copy
 * upward. The cached view and its position are reset whenever the adapter changes.
 */
package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row of the rows on screen drawn at its top once that section
 * row has scrolled away; the next section row pushes it up. Section rows are the rows whose view
 * type the adapter reports as pinned.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private PinnedSectionListAdapter mPinnedAdapter;
    private View mPinnedView;
    private int mPinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter without the pinned interface turns pinning off, and the cached view from the
        // old adapter is dropped.
        mPinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    /** Position as the list counts it, header rows included. */
    private boolean isPinned(int position) {
        int type = getAdapter().getItemViewType(position);
        // Negative view types, which ListView uses for rows such as headers and footers, never
        // count as pinned.
        return type >= 0 && mPinnedAdapter.isItemViewTypePinned(type);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        // No copy is needed when there is no section row above, or when the section row is itself
        // the first row and fully in view.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        View pinned = getPinnedView(section);
        int offset = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(first + i)) {
                int top = getChildAt(i).getTop();
                // The copy is pushed up by as much as the next section row overlaps it, e.g. a
                // 40px copy and a next row with top 25 give an offset of -15.
                if (top < offset + pinned.getHeight()) {
                    offset = top - pinned.getHeight();
                }
                break;
            }
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), offset);
        pinned.draw(canvas);
        canvas.restoreToCount(save);
    }

    private View getPinnedView(int section) {
        // The adapter view is rebuilt only when the section changes, with the old view passed in
        // for reuse, but it is measured and laid out on every call.
        if (mPinnedView == null || mPinnedPosition != section) {
            mPinnedView = getAdapter().getView(section, mPinnedView, this);
            mPinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
        return mPinnedView;
    }
}
