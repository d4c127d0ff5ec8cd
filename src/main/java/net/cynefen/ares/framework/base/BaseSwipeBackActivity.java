package net.cynefen.ares.framework.base;

import androidx.appcompat.app.AppCompatActivity;

import net.cynefen.ares.framework.view.swipeback.SwipeBackLayout;

/**
 * Base of the screens that close when their content is dragged off to the right. Subclasses set
 * their own layout, then call setSwipeBack.
 */
public abstract class BaseSwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout mSwipeBackLayout;

    /** Call after setContentView. */
    protected void setSwipeBack() {
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
            mSwipeBackLayout.attachToActivity(this);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    protected void setFinishIndicator(SwipeBackLayout.SwipeFinishIndicator finishIndicator) {
        mSwipeBackLayout.setFinishIndicator(finishIndicator);
    }
}
