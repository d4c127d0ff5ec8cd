package net.cynefen.ares.framework.ui.guide.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.cynefen.ares.framework.R;

/**
 * Points at a mail's avatar (the first view on screen with the given id): tapping it opens the
 * sender's contact page.
 */
public class MailListHeadGuide extends TargetGuide {

    private int mTargetViewId = View.NO_ID;

    public void createGuideView(int targetViewId) {
        mTargetViewId = targetViewId;
    }

    public void show(Context context) {
        Activity activity = (Activity) context;
        View target = activity.findViewById(mTargetViewId);
        if (target != null) {
            show(activity, target, null);
        }
    }

    @Override
    protected int getTipRes() {
        return R.string.baseui_guide_mail_list_head;
    }
}
