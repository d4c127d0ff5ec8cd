/*
 * Draws one filled bar, as wide as the view divided by the pager's page count, at a horizontal
 * spot that follows the pager's scroll position. setViewPager stores the pager, starts at its
 * current page and registers a scroll listener that updates the position and redraws.
 */
package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A bar under a row of equal tabs that slides along as the pager scrolls, marking the current
 * page.
 */
public class SimpleIndicator extends View {

    private static final int COLOR = 0xFF3498DB;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private float mPosition;

    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(COLOR);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position plus offset is fractional while scrolling, e.g. halfway from page 1 to
                // 2 gives 1.5. With 4 pages over 400px, the bar then runs from 150 to 250.
                mPosition = position + positionOffset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without pages there is no bar width to divide out.
        if (mViewPager == null || mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) mViewPager.getAdapter().getCount();
        float left = mPosition * tabWidth;
        canvas.drawRect(left, 0, left + tabWidth, getHeight(), mPaint);
    }
}
