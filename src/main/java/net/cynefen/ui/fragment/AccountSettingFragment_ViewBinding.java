/*
 * Wires the views of an account settings layout to the fragment. The constructor looks up each
 * required view and casts it into the fragment's field. For eleven of those views it also keeps a
 * reference here and installs a click listener that forwards to the fragment's single onClick
 * method. unbind reverses this: it nulls the fragment's view fields and removes each stored
 * listener. It must follow the constructor and can succeed only once per instance.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.framework.view.CircleImageView;

/**
 * Each instance serves one fragment and one view tree; once unbind has run, a new instance is
 * needed to bind again.
 */
public class AccountSettingFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as its already-cleared marker.
   */
  private AccountSettingFragment target;

  /**
   * This and the other View fields below hold the clickable views only so that unbind can detach
   * their listeners.
   */
  private View view2131624539;

  private View view2131624541;

  private View view2131624543;

  private View view2131624545;

  private View view2131624549;

  private View view2131624544;

  private View view2131624554;

  private View view2131624556;

  private View view2131624558;

  private View view2131624559;

  private View view2131624560;

  /**
   * target receives the views and handles their clicks, and source is the root the ids are
   * searched under. A missing id or a view of the wrong class makes a lookup throw, and any fields
   * assigned before that point stay set on the fragment.
   */
  public AccountSettingFragment_ViewBinding(final AccountSettingFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the id is absent; the
    // found view is then cast to the field's declared type.
    view = Utils.findRequiredView(source, R.id.layout_setting_user_avatar, "field 'mLayoutUserAvatar' and method 'onClick'");
    target.mLayoutUserAvatar = Utils.castView(view, R.id.layout_setting_user_avatar, "field 'mLayoutUserAvatar'", RelativeLayout.class);
    view2131624539 = view;
    // The anonymous listener captures target, so while it stays on the view, the view keeps the
    // fragment reachable; unbind removes it for that reason. DebouncingOnClickListener drops
    // clicks that arrive in quick succession before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound view forwards here with itself as p0, so the fragment's one onClick must
        // tell the eleven sources apart by that argument.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_user_name, "field 'mLayoutUserName' and method 'onClick'");
    target.mLayoutUserName = Utils.castView(view, R.id.layout_setting_user_name, "field 'mLayoutUserName'", RelativeLayout.class);
    view2131624541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_send_mail_to_self, "field 'mLayoutSendMailToSelf' and method 'onClick'");
    target.mLayoutSendMailToSelf = Utils.castView(view, R.id.layout_setting_send_mail_to_self, "field 'mLayoutSendMailToSelf'", RelativeLayout.class);
    view2131624545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_server_setting, "field 'mLayoutServerSetting' and method 'onClick'");
    target.mLayoutServerSetting = Utils.castView(view, R.id.layout_setting_server_setting, "field 'mLayoutServerSetting'", RelativeLayout.class);
    view2131624543 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The checkbox is bound apart from the send-to-self row and forwards its own clicks, with
    // itself as p0.
    view = Utils.findRequiredView(source, R.id.cb_send_mail_to_self, "field 'mCheckBoxSendMailToSelf' and method 'onClick'");
    target.mCheckBoxSendMailToSelf = Utils.castView(view, R.id.cb_send_mail_to_self, "field 'mCheckBoxSendMailToSelf'", CheckBox.class);
    view2131624549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_account_avatar, "field 'mUserAvatar' and method 'onClick'");
    target.mUserAvatar = Utils.castView(view, R.id.img_account_avatar, "field 'mUserAvatar'", CircleImageView.class);
    view2131624544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mUserName is looked up with an id from net.cynefen.lcaldav.R rather than the app's R. It only
    // shows text, so it gets no listener.
    target.mUserName = Utils.findRequiredViewAsType(source, net.cynefen.lcaldav.R.id.tv_account_name, "field 'mUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_account_del, "field 'mdel' and method 'onClick'");
    target.mdel = Utils.castView(view, R.id.tv_account_del, "field 'mdel'", TextView.class);
    view2131624554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_pin_setting, "field 'mLayoutSettingPin' and method 'onClick'");
    target.mLayoutSettingPin = Utils.castView(view, R.id.layout_setting_pin_setting, "field 'mLayoutSettingPin'", RelativeLayout.class);
    view2131624556 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only, like mUserName: a typed lookup with no listener, so it has no matching View
    // field here.
    target.mTvPinSetting = Utils.findRequiredViewAsType(source, R.id.tv_pin_setting, "field 'mTvPinSetting'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_setting_mailinfo_acctop_self, "field 'mLayoutAccTopShow' and method 'onClick'");
    target.mLayoutAccTopShow = Utils.castView(view, R.id.layout_setting_mailinfo_acctop_self, "field 'mLayoutAccTopShow'", RelativeLayout.class);
    view2131624558 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_mailinfo_mailinfo_acctop_self, "field 'mCbAccTopShow' and method 'onClick'");
    target.mCbAccTopShow = Utils.castView(view, R.id.cb_mailinfo_mailinfo_acctop_self, "field 'mCbAccTopShow'", CheckBox.class);
    view2131624559 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_server_settingnotification, "field 'mPushSound' and method 'onClick'");
    target.mPushSound = Utils.castView(view, R.id.layout_setting_server_settingnotification, "field 'mPushSound'", RelativeLayout.class);
    view2131624560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A second call throws instead of quietly doing nothing.
   */
  @Override
  public void unbind() {
    AccountSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so from here on this binding counts as spent.
    this.target = null;

    // Nulls all thirteen fields the constructor set, including the two without listeners, so the
    // fragment no longer refers to any bound view.
    target.mLayoutUserAvatar = null;
    target.mLayoutUserName = null;
    target.mLayoutSendMailToSelf = null;
    target.mLayoutServerSetting = null;
    target.mCheckBoxSendMailToSelf = null;
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mdel = null;
    target.mLayoutSettingPin = null;
    target.mTvPinSetting = null;
    target.mLayoutAccTopShow = null;
    target.mCbAccTopShow = null;
    target.mPushSound = null;

    // Each listener is removed before its reference is dropped; the order across views does not
    // matter, since each step touches only its own view.
    view2131624539.setOnClickListener(null);
    view2131624539 = null;
    view2131624541.setOnClickListener(null);
    view2131624541 = null;
    view2131624545.setOnClickListener(null);
    view2131624545 = null;
    view2131624543.setOnClickListener(null);
    view2131624543 = null;
    view2131624549.setOnClickListener(null);
    view2131624549 = null;
    view2131624544.setOnClickListener(null);
    view2131624544 = null;
    view2131624554.setOnClickListener(null);
    view2131624554 = null;
    view2131624556.setOnClickListener(null);
    view2131624556 = null;
    view2131624558.setOnClickListener(null);
    view2131624558 = null;
    view2131624559.setOnClickListener(null);
    view2131624559 = null;
    view2131624560.setOnClickListener(null);
    view2131624560 = null;
  }
}
