/*
 * Builds a guide around one target view with the tip text from getTipRes, then shows it. The guide
 * is kept so that dismiss can close the last one shown; dismiss before any show does nothing.
 */
package net.cynefen.ares.framework.ui.guide.component;

import android.app.Activity;
import android.view.View;

import net.cynefen.ares.framework.view.guideview.GuideBuilder;

/**
 * A tip pointing at one view, with the text named by the subclass.
 */
public abstract class TargetGuide {

    private GuideBuilder.Guide mGuide;

    /**
     * String resource id of the tip, resolved against the activity on each show.
     */
    protected abstract int getTipRes();

    public void show(Activity activity, View target, GuideBuilder.OnVisibilityChangedListener listener) {
        mGuide = new GuideBuilder()
                .setTargetView(target)
                .setTip(activity.getString(getTipRes()))
                .setOnVisibilityChangedListener(listener)
                .createGuide();
        mGuide.show(activity);
    }

    public void dismiss() {
        if (mGuide != null) {
            mGuide.dismiss();
        }
    }
}
