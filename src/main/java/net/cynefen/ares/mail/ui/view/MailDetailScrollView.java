/*
 * A NonLockingScrollView that forwards each scroll offset change to one optional listener, so the
 * screen that owns it can react to scrolling.
 */
package net.cynefen.ares.mail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MailDetailScrollView extends NonLockingScrollView {


    public MailDetailScrollView(Context context) {
        super(context);
    }

    public MailDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Receives this view with the new and old horizontal and vertical scroll offsets.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    private ScrollViewListener mScrollViewListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handles the change first, then the listener is notified.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public ScrollViewListener getmScrollViewListener() {
        return mScrollViewListener;
    }

    /**
     * Only one listener is kept; a new call replaces it, and null stops the callbacks.
     */
    public void setmScrollViewListener(ScrollViewListener mScrollViewListener) {
        this.mScrollViewListener = mScrollViewListener;
    }

}
