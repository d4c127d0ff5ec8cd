/*
 * A horizontally scrolling row of tappable steps built from BreadcrumbItem objects. Every change
 * to the item list calls refresh, which rebuilds all the TextViews and scrolls to the end. A tap
 * on an earlier step goes through navigateBack, which cuts the list back to that step, redraws and
 * reports the step to the callback.
 */
package com.pelvora.common.breadcrumbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line trail of steps ("a > b > c"). Tapping an earlier step drops the steps after it and
 * tells the callback.
 */
public class BreadcrumbsView extends HorizontalScrollView {
    private static final int COLOR_STEP = 0xFF2F80ED;
    private static final int COLOR_LAST = 0xFF222222;

    private final LinearLayout mRow;
    /**
     * The source of truth for the row; the views in mRow are rebuilt from it on every refresh.
     */
    private final List<BreadcrumbItem> mItems = new ArrayList<>();
    private DefaultBreadcrumbsCallback mCallback;

    public BreadcrumbsView(Context context) {
        this(context, null);
    }

    public BreadcrumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    public void setCallback(DefaultBreadcrumbsCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns the live list itself. Changing it directly does not redraw the row until the next
     * addItem, removeAllItem or tap.
     */
    public List<BreadcrumbItem> getItems() {
        return mItems;
    }

    public void addItem(BreadcrumbItem item) {
        mItems.add(item);
        refresh();
    }

    public void removeAllItem() {
        mItems.clear();
        refresh();
    }

    private void refresh() {
        mRow.removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            final int position = i;
            TextView step = new TextView(getContext());
            step.setPadding(padding, padding, padding, padding);
            List<String> labels = mItems.get(i).getItems();
            // Only the first label of an item is shown, and an item with no labels shows an empty
            // step.
            String label = labels.isEmpty() ? "" : labels.get(0);
            boolean last = i == mItems.size() - 1;
            step.setText(last ? label : label + "  >");
            step.setTextColor(last ? COLOR_LAST : COLOR_STEP);
            // The last step is the current one, so it gets no click listener and no " >" suffix.
            if (!last) {
                step.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateBack(position);
                    }
                });
            }
            mRow.addView(step);
        }
        // Posted so that the scroll runs after the new steps are laid out; scrolling right away
        // would use the old width and might not reach the last step.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    private void navigateBack(int position) {
        // Drops every step after the tapped one. For example, with a, b, c, d, tapping b at
        // position 1 leaves a, b.
        while (mItems.size() > position + 1) {
            mItems.remove(mItems.size() - 1);
        }
        refresh();
        if (mCallback != null) {
            // The callback runs after the redraw and receives the step that is now last.
            mCallback.onNavigateBack(mItems.get(position), position);
        }
    }
}
