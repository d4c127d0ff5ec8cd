/*
 * A full-screen popup shown at the bottom of the window that holds the passed view, over a
 * translucent mask view added to the activity's decor view. The mask is found by a fixed id, so
 * one mask per window is shared by every popup of this class. show creates the mask only if it is
 * absent, and dismissal hides it rather than removing it, so the next show reuses it.
 */
package net.cynefen.ares.mail.ui.view.popwin;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.cynefen.ares.mail.R;

public class MailDetailPopWin extends PopupWindow {

    protected LayoutInflater layoutInflater;

    private Activity mContext;
    /** 主要的容器部分 */
    private View containerRootView;

    private View maskView;

    public MailDetailPopWin(Activity context, View view) {
        containerRootView = view;
        mContext = context;
        this.layoutInflater = LayoutInflater.from(mContext);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        setAnimationStyle(R.style.bottomPopwinAnimStyle);

        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                // Looked up again by id rather than read from maskView, so dismissal hides the
                // mask even when another instance created it; if none exists, nothing happens.
                View view = findMaskView();
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    public void show() {
        //创建蒙板View
        maskView = findMaskView();
        if (maskView == null) {
            maskView = new View(mContext);
            maskView.setId(R.id.mail_detail_popwin_mask_view);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            maskView.setLayoutParams(layoutParams);
            maskView.setBackgroundColor(mContext.getResources().getColor(R.color.translucent));

            //add mask view
            ViewGroup rootContainer = (ViewGroup) mContext.getWindow().getDecorView();
            rootContainer.addView(maskView);
        }
        maskView.setVisibility(View.VISIBLE);

        // The passed view only supplies the window token here; Gravity.BOTTOM with zero offsets
        // places the popup at the bottom edge.
        showAtLocation(containerRootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 查找蒙板View
     * @return 蒙板View
     */
    private View findMaskView() {
        ViewGroup rootContainer = (ViewGroup) mContext.getWindow().getDecorView();
        View maskView = rootContainer.findViewById(R.id.mail_detail_popwin_mask_view);

        return maskView;
    }
}
