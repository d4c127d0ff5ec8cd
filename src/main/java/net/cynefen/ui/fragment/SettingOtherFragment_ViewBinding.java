/*
 * Connects SettingOtherFragment to its layout. The constructor looks up each annotated view in the
 * given root and casts it into the matching fragment field. For the seven clickable views, it
 * installs a listener that forwards the click to the fragment's onClick. Each clickable view is
 * also kept in a private field so unbind can later detach its listener. unbind clears the
 * fragment's view fields and those listeners and can succeed only once per binding.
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

public class SettingOtherFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private SettingOtherFragment target;

  /**
   * Held only so unbind can remove the click listener from the same view it was set on.
   */
  private View view2131297322;

  private View view2131297309;

  private View view2131296560;

  private View view2131297310;

  private View view2131297311;

  private View view2131296565;

  private View view2131297317;

  /**
   * Utils.findRequiredView throws if an id is absent from source, and its message names the field
   * and method from the quoted description. A layout missing any of these views therefore fails
   * here rather than at a later null access.
   */
  public SettingOtherFragment_ViewBinding(final SettingOtherFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_setting_mail_sign, "field 'mLayoutSettingmailSign' and method 'onClick'");
    target.mLayoutSettingmailSign = Utils.castView(view, R.id.layout_setting_mail_sign, "field 'mLayoutSettingmailSign'", RelativeLayout.class);
    view2131297311 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's posted
    // reset has run, so a fast double tap calls onClick once. The view passed on is the tapped
    // one, and onClick switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_secret_protected, "field 'mLayoutSettingSecretProtected' and method 'onClick'");
    target.mLayoutSettingSecretProtected = Utils.castView(view, R.id.layout_setting_secret_protected, "field 'mLayoutSettingSecretProtected'", RelativeLayout.class);
    view2131297317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_mail_list_avatar, "field 'mLayoutSettingMailListAvatar' and method 'onClick'");
    target.mLayoutSettingMailListAvatar = Utils.castView(view, R.id.layout_setting_mail_list_avatar, "field 'mLayoutSettingMailListAvatar'", RelativeLayout.class);
    view2131297310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The checkbox gets its own listener as well as its row, so onClick must tell the two ids
    // apart.
    view = Utils.findRequiredView(source, R.id.cb_mail_list_avatar, "field 'mCheckBoxMailListAvatar' and method 'onClick'");
    target.mCheckBoxMailListAvatar = Utils.castView(view, R.id.cb_mail_list_avatar, "field 'mCheckBoxMailListAvatar'", CheckBox.class);
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_upload_sent_mail, "field 'mLayoutSettingBetaUploadSentMail' and method 'onClick'");
    target.mLayoutSettingBetaUploadSentMail = Utils.castView(view, R.id.layout_setting_upload_sent_mail, "field 'mLayoutSettingBetaUploadSentMail'", RelativeLayout.class);
    view2131297322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_upload_sent_mail, "field 'mCheckBoxBetaUploadSentMail' and method 'onClick'");
    target.mCheckBoxBetaUploadSentMail = Utils.castView(view, R.id.cb_upload_sent_mail, "field 'mCheckBoxBetaUploadSentMail'", CheckBox.class);
    view2131296565 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_languages, "field 'mLanguageLayout' and method 'onClick'");
    target.mLanguageLayout = Utils.castView(view, R.id.layout_setting_languages, "field 'mLanguageLayout'", RelativeLayout.class);
    view2131297309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The label needs only a typed lookup; it has no listener and so no field of its own here.
    target.mLanguageTextView = Utils.findRequiredViewAsType(source, R.id.tv_languages, "field 'mLanguageTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingOtherFragment target = this.target;
    // target is cleared before anything else, so a second unbind call throws instead of touching
    // listeners that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields stops the fragment from holding references to the bound views.
    target.mLayoutSettingmailSign = null;
    target.mLayoutSettingSecretProtected = null;
    target.mLayoutSettingMailListAvatar = null;
    target.mCheckBoxMailListAvatar = null;
    target.mLayoutSettingBetaUploadSentMail = null;
    target.mCheckBoxBetaUploadSentMail = null;
    target.mLanguageLayout = null;
    target.mLanguageTextView = null;

    // Removing each listener drops the anonymous class, which holds a reference to the fragment.
    view2131297311.setOnClickListener(null);
    view2131297311 = null;
    view2131297317.setOnClickListener(null);
    view2131297317 = null;
    view2131297310.setOnClickListener(null);
    view2131297310 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131297322.setOnClickListener(null);
    view2131297322 = null;
    view2131296565.setOnClickListener(null);
    view2131296565 = null;
    view2131297309.setOnClickListener(null);
    view2131297309 = null;
  }
}
