/*
 * Binds the account list and add-account button by id when constructed, throwing if either is
 * missing or of another type. unbind clears both fields once and rejects a second call. No
 * listeners are set here; the fragment attaches its own in setListener.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.framework.view.SlideDeleteListView;

public class ChangeAccountFragment_ViewBinding implements Unbinder {
  private ChangeAccountFragment target;

  public ChangeAccountFragment_ViewBinding(ChangeAccountFragment target, View source) {
    this.target = target;

    target.liv_userlist = Utils.findRequiredViewAsType(source, R.id.liv_userlist, "field 'liv_userlist'", SlideDeleteListView.class);
    target.btn_addaccount = Utils.findRequiredViewAsType(source, R.id.btn_addaccount, "field 'btn_addaccount'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChangeAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liv_userlist = null;
    target.btn_addaccount = null;
  }
}
