/*
 * Binds SettingFragment's views from an inflated layout and sends their clicks to its onClick. The
 * constructor looks up each id in source and stores the view on the target, casting it to the
 * field's type. Six views get a DebouncingOnClickListener, and each of those is also kept in a
 * field here so unbind can detach it. unbind clears every field it set on the fragment, then
 * removes the six listeners, and throws if the binding was already released.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.framework.view.CircleImageView;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private SettingFragment target;

  private View view7f0801ce;

  private View view7f0801f1;

  private View view7f0801cc;

  private View view7f0801e3;

  private View view7f0801f3;

  private View view7f0801d3;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks up the view and casts it in one call, throwing with the quoted
    // description when the id is missing or the type does not match.
    target.mAccountHeadIv = Utils.findRequiredViewAsType(source, R.id.img_setting_account_head, "field 'mAccountHeadIv'", CircleImageView.class);
    target.mNickNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_account_nickname, "field 'mNickNameTextView'", TextView.class);
    target.mEmailTextView = Utils.findRequiredViewAsType(source, R.id.tv_account_email, "field 'mEmailTextView'", TextView.class);
    // For views that need both a field and a listener, the view is found once, cast for the field
    // and kept uncast for listener removal.
    view = Utils.findRequiredView(source, R.id.layout_setting_clean_cache, "field 'mLayoutSettingCleanCache' and method 'onClick'");
    target.mLayoutSettingCleanCache = Utils.castView(view, R.id.layout_setting_clean_cache, "field 'mLayoutSettingCleanCache'", RelativeLayout.class);
    view7f0801f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'mCacheSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_setting_feedback, "field 'mLayoutSettingFeedback' and method 'onClick'");
    target.mLayoutSettingFeedback = Utils.castView(view, R.id.layout_setting_feedback, "field 'mLayoutSettingFeedback'", RelativeLayout.class);
    view7f0801ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_about, "field 'mLayoutSettingAbout' and method 'onClick'");
    target.mLayoutSettingAbout = Utils.castView(view, R.id.layout_setting_about, "field 'mLayoutSettingAbout'", RelativeLayout.class);
    view7f0801cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_other, "field 'mLayoutSettingOther' and method 'onClick'");
    target.mLayoutSettingOther = Utils.castView(view, R.id.layout_setting_other, "field 'mLayoutSettingOther'", RelativeLayout.class);
    view7f0801f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_new_msg_account, "field 'mLayoutsettingaccount' and method 'onClick'");
    target.mLayoutsettingaccount = Utils.castView(view, R.id.layout_setting_new_msg_account, "field 'mLayoutsettingaccount'", RelativeLayout.class);
    view7f0801e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mPhoto = Utils.findRequiredViewAsType(source, R.id.img_setting_account_pic, "field 'mPhoto'", CircleImageView.class);
    // include_view keeps the plain View type, so it is found without a cast.
    target.include_view = Utils.findRequiredView(source, R.id.include_view, "field 'include_view'");
    // layout_setting_account has no field on the fragment; it is looked up only to receive clicks,
    // and view7f0801d3 keeps it so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.layout_setting_account, "method 'onClick'");
    view7f0801d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind call fails at the check above.
    this.target = null;

    target.mAccountHeadIv = null;
    target.mNickNameTextView = null;
    target.mEmailTextView = null;
    target.mLayoutSettingCleanCache = null;
    target.mCacheSize = null;
    target.mLayoutSettingFeedback = null;
    target.mLayoutSettingAbout = null;
    target.mLayoutSettingOther = null;
    target.mLayoutsettingaccount = null;
    target.mPhoto = null;
    target.include_view = null;

    // Listeners are removed after the fragment's fields are cleared, so the views drop their
    // references to the fragment through the anonymous listeners.
    view7f0801f1.setOnClickListener(null);
    view7f0801f1 = null;
    view7f0801ce.setOnClickListener(null);
    view7f0801ce = null;
    view7f0801cc.setOnClickListener(null);
    view7f0801cc = null;
    view7f0801f3.setOnClickListener(null);
    view7f0801f3 = null;
    view7f0801e3.setOnClickListener(null);
    view7f0801e3 = null;
    view7f0801d3.setOnClickListener(null);
    view7f0801d3 = null;
  }
}
