/*
 * Binds SecretProtectedFragment's views from an inflated layout and sends their clicks to the
 * fragment's onClick. The constructor looks up each view by id, casts it to the field's declared
 * type and stores it on the target. Four of the views also get a DebouncingOnClickListener, and
 * those four are kept in this object's own fields so unbind can detach them later. unbind may run
 * only once: it clears every field it set on the target, then removes the four listeners.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

public class SecretProtectedFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the binding has already been released.
   */
  private SecretProtectedFragment target;

  private View view7f080378;

  private View view7f080379;

  private View view7f08037b;

  private View view7f080375;

  public SecretProtectedFragment_ViewBinding(final SecretProtectedFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not in source, using the quoted description in its
    // message; castView then throws if the view is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.layout_setting_gusture_pwd, "field 'mLayoutSettingGusturePwd' and method 'onClick'");
    target.mLayoutSettingGusturePwd = Utils.castView(view, R.id.layout_setting_gusture_pwd, "field 'mLayoutSettingGusturePwd'", RelativeLayout.class);
    view7f080378 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_gusture_pwd, "field 'mCheckBoxGusturePwd' and method 'onClick'");
    target.mCheckBoxGusturePwd = Utils.castView(view, R.id.cb_gusture_pwd, "field 'mCheckBoxGusturePwd'", CheckBox.class);
    view7f080379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_gesture_password_reset, "field 'mLayoutSettingGusturePwdReset' and method 'onClick'");
    target.mLayoutSettingGusturePwdReset = Utils.castView(view, R.id.layout_setting_gesture_password_reset, "field 'mLayoutSettingGusturePwdReset'", RelativeLayout.class);
    view7f08037b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // mResetLineView and mlayoutsettingfingerprint get no click listener, so this object keeps no
    // reference to them.
    target.mResetLineView = Utils.findRequiredView(source, R.id.view_gusture_pwd_reset, "field 'mResetLineView'");
    view = Utils.findRequiredView(source, R.id.cb_gusture_fingerprint, "field 'fingerprint' and method 'onClick'");
    target.fingerprint = Utils.castView(view, R.id.cb_gusture_fingerprint, "field 'fingerprint'", CheckBox.class);
    view7f080375 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mlayoutsettingfingerprint = Utils.findRequiredViewAsType(source, R.id.layout_setting_fingerprint, "field 'mlayoutsettingfingerprint'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SecretProtectedFragment target = this.target;
    // A second call fails here rather than dereferencing view fields that the first call already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutSettingGusturePwd = null;
    target.mCheckBoxGusturePwd = null;
    target.mLayoutSettingGusturePwdReset = null;
    target.mResetLineView = null;
    target.fingerprint = null;
    target.mlayoutsettingfingerprint = null;

    // Removing each listener drops the anonymous class that captures target, so the views no
    // longer keep the fragment reachable.
    view7f080378.setOnClickListener(null);
    view7f080378 = null;
    view7f080379.setOnClickListener(null);
    view7f080379 = null;
    view7f08037b.setOnClickListener(null);
    view7f08037b = null;
    view7f080375.setOnClickListener(null);
    view7f080375 = null;
  }
}
