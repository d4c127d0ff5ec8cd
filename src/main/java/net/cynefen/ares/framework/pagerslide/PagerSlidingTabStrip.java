/*
 * A row of equal-width tabs, one per page of a ViewPager and titled by its adapter, with a colored
 * line drawn under them. setViewPager builds the tabs and listens to the pager. Each scroll stores
 * a fractional page position and redraws, and onDraw turns that position into the line's place.
 * Page events are also passed on to an optional listener.
 */
package net.cynefen.ares.framework.pagerslide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles, with a line under the
 * current tab that follows the pager's scrolling. Tapping a tab opens its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private final Paint mIndicatorPaint = new Paint();
    private int mIndicatorHeight;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    private float mPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout does not call onDraw by default; without this the indicator would never be
        // drawn.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(0xFF3498DB);
        // Default line height of 2 dip, e.g. 6 px at density 3.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Tabs from an earlier pager are cleared first, so tab count always matches the current
        // adapter.
        removeAllViews();
        // With no adapter there are no tabs, and onDraw draws nothing.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 makes every tab the same width, which is what onDraw assumes.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Sets the line under the current page before any scrolling happens.
        mPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fractional: halfway from page 1 to page 2 gives 1.5.
                mPosition = position + positionOffset;
                invalidate();
                // Forwarded after the strip has updated, so the delegate sees the same page state
                // as the indicator.
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /** Height in px. */
    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    /** Also told of the pager's page changes. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // One delegate at a time; a new one replaces the old.
        mDelegate = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // With a width of 600 px and 3 tabs, each tab is 200 px; at position 1.5 the line runs
        // from 300 to 500 px.
        float tabWidth = getWidth() / (float) getChildCount();
        float left = mPosition * tabWidth;
        canvas.drawRect(left, getHeight() - mIndicatorHeight, left + tabWidth, getHeight(), mIndicatorPaint);
    }
}
