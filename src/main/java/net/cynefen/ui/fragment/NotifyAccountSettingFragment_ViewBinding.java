/*
 * Binds NotifyAccountSettingFragment's four views from the inflated layout and routes their clicks
 * to the fragment's onClick. For each id, the constructor looks the view up as a required view,
 * casts it into the matching fragment field, keeps it in a field of its own and attaches a
 * debouncing click listener. unbind undoes all of this once: it clears the fragment fields and
 * detaches every listener, so the views stop referencing the fragment.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

public class NotifyAccountSettingFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the bindings as already cleared.
   */
  private NotifyAccountSettingFragment target;

  /**
   * Views are kept here so unbind can remove the listeners set on them; each of these four fields
   * holds one of the bound views.
   */
  private View view2131296869;

  private View view2131296476;

  private View view2131296870;

  private View view2131296475;

  public NotifyAccountSettingFragment_ViewBinding(final NotifyAccountSettingFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.layout_setting_is_account_new_msg_notify, "field 'mLayoutSettingIsAccountShowNewMsgNotify' and method 'onClick'");
    target.mLayoutSettingIsAccountShowNewMsgNotify = Utils.castView(view, R.id.layout_setting_is_account_new_msg_notify, "field 'mLayoutSettingIsAccountShowNewMsgNotify'", RelativeLayout.class);
    view2131296870 = view;
    // The debouncing listener suppresses rapid repeat clicks and hands the clicked view to
    // onClick, which dispatches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_is_account_new_msg_notify, "field 'mCheckBoxIsAccountShowNewMsgNotify' and method 'onClick'");
    target.mCheckBoxIsAccountShowNewMsgNotify = Utils.castView(view, R.id.cb_is_account_new_msg_notify, "field 'mCheckBoxIsAccountShowNewMsgNotify'", CheckBox.class);
    view2131296475 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_is_account_new_mail_notify, "field 'mLayoutSettingIsAccountShowNewMailNotify' and method 'onClick'");
    target.mLayoutSettingIsAccountShowNewMailNotify = Utils.castView(view, R.id.layout_setting_is_account_new_mail_notify, "field 'mLayoutSettingIsAccountShowNewMailNotify'", RelativeLayout.class);
    view2131296869 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_is_account_show_mail_notify, "field 'mCheckBoxIsAccountShowNewMailNotify' and method 'onClick'");
    target.mCheckBoxIsAccountShowNewMailNotify = Utils.castView(view, R.id.cb_is_account_show_mail_notify, "field 'mCheckBoxIsAccountShowNewMailNotify'", CheckBox.class);
    view2131296476 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    NotifyAccountSettingFragment target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest makes the check above fail on any later call.
    this.target = null;

    target.mLayoutSettingIsAccountShowNewMsgNotify = null;
    target.mCheckBoxIsAccountShowNewMsgNotify = null;
    target.mLayoutSettingIsAccountShowNewMailNotify = null;
    target.mCheckBoxIsAccountShowNewMailNotify = null;

    // Each listener holds the target captured in the constructor, so detaching the listeners
    // releases the fragment from the views.
    view2131296870.setOnClickListener(null);
    view2131296870 = null;
    view2131296475.setOnClickListener(null);
    view2131296475 = null;
    view2131296869.setOnClickListener(null);
    view2131296869 = null;
    view2131296476.setOnClickListener(null);
    view2131296476 = null;
  }
}
