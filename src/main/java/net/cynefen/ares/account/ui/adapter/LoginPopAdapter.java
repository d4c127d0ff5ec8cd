/*
 * Backs the saved-login-address list of a ListView. getView binds each address to a reused row and
 * wires that row's delete icon to a confirmation dialog. Confirming removes the address from
 * AccountManager's saved store and from the list, then refreshes the rows. When the list becomes
 * empty it fires the callback so the host can react.
 */
package net.cynefen.ares.account.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.R;
import net.cynefen.ares.framework.view.MessageDialog;

/**
 * 登录帐号列表
 *
 */
public class LoginPopAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so deletions made in getView also shrink the caller's list.
     */
    private List<String> emailList;
    callBack callback;


    public LoginPopAdapter(Context context, List<String> list, callBack callBack) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.emailList = list;
        this.callback = callBack;
    }

    public int getCount() {
        return this.emailList.size();
    }

    public Object getItem(int position) {
        return this.emailList.get(position);
    }

    /**
     * Every row reports id 0, so callers must use the position or getItem to know which address
     * was chosen.
     */
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when the ListView has none to recycle; the holder stored in the
        // tag spares findViewById calls on reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.item_account_list, null);
            holder = new ViewHolder();
            holder.loginAccount = view.findViewById(R.id.tv_accountlist_text);
            holder.delLoginaccount = view.findViewById(R.id.img_accountlist_del);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.loginAccount.setText(emailList.get(position));
        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.delLoginaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast requires the adapter's context to be a FragmentActivity; any other
                // Context type throws ClassCastException here.
                new MessageDialog.Builder((FragmentActivity) context)
                        .setTitle("")
                        .setMessage("是否删除该帐号")
                        // 确定按钮文本
                        .setConfirm(context.getString(R.string.sure))
                        .setCancel(context.getString(R.string.dialog_cancel))
                        // 设置点击按钮后不关闭对话框
                        .setAutoDismiss(false)
                        .setCancelable(false)
                        .setListener(new MessageDialog.OnListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                // The address is deleted from persisted storage first and then
                                // from the in-memory list at the same position, so both drop the
                                // same entry.
                                AccountManager.removeSavedEmail(context, emailList.get(position));
                                emailList.remove(position);
                                notifyDataSetChanged();
                                // Only the delete that empties the list triggers the callback:
                                // with two addresses, the first delete just refreshes and the
                                // second fires onRemoveClick.
                                if (emailList.size() == 0) {
                                    callback.onRemoveClick();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });
        return view;
    }

    //自定义控件集合
    private class ViewHolder {

        TextView loginAccount;
        ImageView delLoginaccount;
    }

    /**
     * 回调
     */
    public interface callBack {
        void onRemoveClick();
    }
}
