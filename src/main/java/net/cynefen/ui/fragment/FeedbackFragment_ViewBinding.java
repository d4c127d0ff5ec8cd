package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.framework.imgaddition.PhotoReveal;

/**
 * Binds the three view fields of a FeedbackFragment: the message box, the log-folder button and
 * the picked-images strip. No clicks are bound here; the fragment sets its own listeners.
 */
public class FeedbackFragment_ViewBinding implements Unbinder {
  private FeedbackFragment target;

  public FeedbackFragment_ViewBinding(FeedbackFragment target, View source) {
    this.target = target;

    // The message box's id comes from net.cynefen.lcaldav.R, as in the fragment's @BindView.
    target.mEditText = Utils.findRequiredViewAsType(source, net.cynefen.lcaldav.R.id.editText, "field 'mEditText'", EditText.class);
    target.mOpenfile = Utils.findRequiredViewAsType(source, R.id.btn_openlogfile, "field 'mOpenfile'", Button.class);
    target.mPhotoReveal = Utils.findRequiredViewAsType(source, R.id.ir_image_reveal, "field 'mPhotoReveal'", PhotoReveal.class);
  }

  @Override
  public void unbind() {
    FeedbackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mOpenfile = null;
    target.mPhotoReveal = null;
  }
}
