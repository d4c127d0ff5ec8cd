/*
 * Binds a notification-settings fragment to its layout and clears that binding later. The
 * constructor finds each required view under source, casts it where the fragment keeps a field,
 * and puts a debouncing click listener on the four checkboxes and the sound row that forwards to
 * target.onClick. The views that got listeners are kept in fields so unbind can detach them. Call
 * unbind only once; a second call throws IllegalStateException.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

/**
 * Looks up the fragment's checkboxes, sound label and account list from its root view, and sends
 * clicks on the four checkboxes and the sound row to target.onClick.
 */
public class NotifySettingFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private NotifySettingFragment target;

  /**
   * This field and the next four hold the views that got click listeners, kept only so unbind can
   * remove those listeners.
   */
  private View view2131297310;

  private View view2131297313;

  private View view2131297314;

  private View view2131297315;

  private View viewSelectNotifySound;

  public NotifySettingFragment_ViewBinding(final NotifySettingFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, so the error raised when this id is
    // missing says what could not be bound.
    view = Utils.findRequiredView(source, R.id.cb_is_new_msg_notify, "field 'mCheckBoxIsNewMsgNotify' and method 'onClick'");
    target.mCheckBoxIsNewMsgNotify = Utils.castView(view, R.id.cb_is_new_msg_notify, "field 'mCheckBoxIsNewMsgNotify'", CheckBox.class);
    view2131297310 = view;
    // All five listeners forward to the same onClick, so the fragment must tell the views apart
    // from the view it receives; the debouncing base drops quick repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_is_show_mail_notify, "field 'mCheckBoxIsShowNewMailNotify' and method 'onClick'");
    target.mCheckBoxIsShowNewMailNotify = Utils.castView(view, R.id.cb_is_show_mail_notify, "field 'mCheckBoxIsShowNewMailNotify'", CheckBox.class);
    view2131297313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_is_new_notify_sound, "field 'mCheckBoxIsSoundNotify' and method 'onClick'");
    target.mCheckBoxIsSoundNotify = Utils.castView(view, R.id.cb_is_new_notify_sound, "field 'mCheckBoxIsSoundNotify'", CheckBox.class);
    view2131297314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_is_new_notify_vibrate, "field 'mCheckBoxIsVibrateNotify' and method 'onClick'");
    target.mCheckBoxIsVibrateNotify = Utils.castView(view, R.id.cb_is_new_notify_vibrate, "field 'mCheckBoxIsVibrateNotify'", CheckBox.class);
    view2131297315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The sound row has only a click handler and no fragment field, so only the listener is set up
    // here.
    view = Utils.findRequiredView(source, R.id.layout_setting_select_notify_sound, "method 'onClick'");
    viewSelectNotifySound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The label and the list get no listeners, so unbind only has to null their fields.
    target.mTextViewSelectNotifySound = Utils.findRequiredViewAsType(source, R.id.tv_select_notify_sound, "field 'mTextViewSelectNotifySound'", TextView.class);
    target.mListViewSettingAccountNotify = Utils.findRequiredViewAsType(source, R.id.lv_setting_account_notify, "field 'mListViewSettingAccountNotify'", ListView.class);
  }

  @Override
  public void unbind() {
    NotifySettingFragment target = this.target;
    // Guards against a second unbind, which would otherwise null the fields again and call methods
    // on views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field and listener cleanup that follows.
    this.target = null;

    target.mCheckBoxIsNewMsgNotify = null;
    target.mCheckBoxIsShowNewMailNotify = null;
    target.mCheckBoxIsSoundNotify = null;
    target.mCheckBoxIsVibrateNotify = null;
    target.mTextViewSelectNotifySound = null;
    target.mListViewSettingAccountNotify = null;

    // Removing each listener drops the view's reference to the fragment held by the anonymous
    // listener.
    view2131297310.setOnClickListener(null);
    view2131297310 = null;
    view2131297313.setOnClickListener(null);
    view2131297313 = null;
    view2131297314.setOnClickListener(null);
    view2131297314 = null;
    view2131297315.setOnClickListener(null);
    view2131297315 = null;
    viewSelectNotifySound.setOnClickListener(null);
    viewSelectNotifySound = null;
  }
}
