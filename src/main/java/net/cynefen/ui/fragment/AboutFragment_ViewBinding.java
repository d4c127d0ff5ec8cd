/*
 * Connects the About fragment to its layout. The constructor looks up each view in the given root
 * by id and stores it in the fragment's field. It gives four of those views click listeners that
 * forward to the fragment's onClick. unbind undoes this by clearing the fields and those
 * listeners, and it may be called once only.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

public class AboutFragment_ViewBinding implements Unbinder {
    private AboutFragment target;
    /**
     * These views are kept so that unbind can remove the click listeners set in the constructor.
     */
    private View view7f090411;
    private View view7f090422;
    private View view7f09080b;
    private View view7f090410;

    public AboutFragment_ViewBinding(final AboutFragment target, View source) {
        this.target = target;

        // The lookup fails with an error quoting the given description when the id is absent or
        // the view has another type. A layout change that breaks a binding therefore shows up when
        // binding, not later.
        target.mLayoutAboutOptions = Utils.findRequiredViewAsType(source, R.id.about_option_layout, "field 'mLayoutAboutOptions'", LinearLayout.class);
        View view;
        // One lookup serves both the field and the click handler, so the description names both.
        view = Utils.findRequiredView(source, R.id.layout_setting_check_new_version, "field 'mLayoutCheckNewVersion' and method 'onClick'");
        target.mLayoutCheckNewVersion = Utils.castView(view, R.id.layout_setting_check_new_version, "field 'mLayoutCheckNewVersion'", RelativeLayout.class);
        this.view7f090411 = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a fast double
        // tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_setting_open_market, "field 'mLayoutOpenMarket' and method 'onClick'");
        target.mLayoutOpenMarket = Utils.castView(view, R.id.layout_setting_open_market, "field 'mLayoutOpenMarket'", RelativeLayout.class);
        this.view7f090422 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_privacy_agreement, "field 'mTextViewPrivacyAgreement' and method 'onClick'");
        target.mTextViewPrivacyAgreement = Utils.castView(view, R.id.tv_privacy_agreement, "field 'mTextViewPrivacyAgreement'", TextView.class);
        this.view7f09080b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTextViewCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'mTextViewCurrentVersion'", TextView.class);
        target.mImgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'mImgLogo'", ImageView.class);
        target.mUpgradeHintTextView = Utils.findRequiredViewAsType(source, R.id.tv_check_version_title, "field 'mUpgradeHintTextView'", TextView.class);
        target.mNewVersionRedPoint = Utils.findRequiredViewAsType(source, R.id.imageView_have_new_version, "field 'mNewVersionRedPoint'", ImageView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressBar'", ProgressBar.class);
        // This row has no field in the fragment, only the click handler, so only the view is kept
        // here.
        view = Utils.findRequiredView(source, R.id.layout_setting_app_options, "method 'onClick'");
        this.view7f090410 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    public void unbind() {
        AboutFragment target = this.target;
        // A second unbind throws here rather than touching the views already cleared. The target
        // is cleared next, which is what makes this check catch a repeat.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mLayoutAboutOptions = null;
        target.mLayoutCheckNewVersion = null;
        target.mLayoutOpenMarket = null;
        target.mTextViewPrivacyAgreement = null;
        target.mTextViewCurrentVersion = null;
        target.mImgLogo = null;
        target.mUpgradeHintTextView = null;
        target.mNewVersionRedPoint = null;
        target.mProgressBar = null;
        // Removing each listener drops its reference to the fragment, which the anonymous
        // listeners capture through the constructor's parameter.
        this.view7f090411.setOnClickListener(null);
        this.view7f090411 = null;
        this.view7f090422.setOnClickListener(null);
        this.view7f090422 = null;
        this.view7f09080b.setOnClickListener(null);
        this.view7f09080b = null;
        this.view7f090410.setOnClickListener(null);
        this.view7f090410 = null;
    }
}
