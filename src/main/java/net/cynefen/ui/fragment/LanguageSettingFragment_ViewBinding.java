/*
 * Fills the fragment's three radio-button fields from the inflated view by id and clears them
 * again on unbind. Each lookup fails when its view is absent or is not a RadioButton.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

public class LanguageSettingFragment_ViewBinding implements Unbinder {
  private LanguageSettingFragment target;

  public LanguageSettingFragment_ViewBinding(LanguageSettingFragment target, View source) {
    this.target = target;

    target.mAutoRadio = Utils.findRequiredViewAsType(source, R.id.radio_auto, "field 'mAutoRadio'", RadioButton.class);
    target.mEnglishRadio = Utils.findRequiredViewAsType(source, R.id.radio_english, "field 'mEnglishRadio'", RadioButton.class);
    target.mChineseRadio = Utils.findRequiredViewAsType(source, R.id.radio_chinese, "field 'mChineseRadio'", RadioButton.class);
  }

  @Override
  public void unbind() {
    LanguageSettingFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutoRadio = null;
    target.mEnglishRadio = null;
    target.mChineseRadio = null;
  }
}
