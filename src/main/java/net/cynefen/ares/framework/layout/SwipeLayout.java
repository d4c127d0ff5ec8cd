package net.cynefen.ares.framework.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh whose list may sit deeper than its direct child (e.g. next to an empty view):
 * a pull starts a refresh only when no visible view inside can still scroll up.
 */
public class SwipeLayout extends SwipeRefreshLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (canScrollUp(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
