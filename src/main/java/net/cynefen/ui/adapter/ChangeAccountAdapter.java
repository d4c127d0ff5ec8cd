/*
 * Binds a list of accounts to rows of a list view. Each row shows a text avatar built from the
 * account's email and nickname, then the nickname and the email. The constructor or notifyData
 * supplies the context, the accounts and the email of the current account. getView marks the row
 * whose email equals that email with a dot. notifyData replaces all three inputs and then asks the
 * list to redraw, so the new values are read on the next getView pass.
 */
package net.cynefen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.view.CircleImageView;

public class ChangeAccountAdapter extends BaseAdapter {

    Context context;
    List<Account> mAccounts;
    /**
     * Email of the current account. Each row's email is compared to it with equals, so a null here
     * marks no row.
     */
    String Email;

    public ChangeAccountAdapter(Context context, List<Account> accounts,String Email) {

        this.context = context;
        mAccounts = accounts;
        this.Email = Email;
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are reused. Child views are looked up only when a row is first inflated and are
        // kept in the tag, so later calls only rebind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_change_accountitem, null);
            holder.tv_account_name = convertView.findViewById(R.id.tv_changeaccount_name);
            holder.tv_account_alias = convertView.findViewById(R.id.tv_changeaccount_address);
            holder.im_account_selected = convertView.findViewById(R.id.im_changeaccount_selected);
            holder.tv_changeaccount_photo = convertView.findViewById(R.id.tv_changeaccount_photo);
            holder.im_changeaccount_selecteddot = convertView.findViewById(R.id.im_changeaccount_selecteddot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_changeaccount_photo.setImageDrawable(CircleImageView.createTextDrawable(mAccounts.get(position)
                .getEmail(),mAccounts.get(position).getNickName()));
        holder.tv_account_name.setText(mAccounts.get(position).getNickName());
        holder.tv_account_alias.setText(mAccounts.get(position).getEmail());

        // The check image is hidden in both branches and only the dot differs. The dot must be set
        // in both branches, because a recycled row may still show the dot from an earlier account.
        if (mAccounts.get(position).getEmail().equals(Email)){
            holder.im_account_selected.setVisibility(View.GONE);
            holder.im_changeaccount_selecteddot.setVisibility(View.VISIBLE);
        }else {
            holder.im_account_selected.setVisibility(View.GONE);
            holder.im_changeaccount_selecteddot.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_account_name;
        TextView tv_account_alias;
        ImageView im_account_selected;
        CircleImageView tv_changeaccount_photo;
        ImageView im_changeaccount_selecteddot;
    }

    /**
     * Replaces context, list and current email together and notifies the list, so every row is
     * rebound against the new current email.
     */
    public void notifyData(Context context,
                           List<Account> accounts,String Email) {
        this.context = context;
        this.mAccounts = accounts;
        this.Email = Email;
        notifyDataSetChanged();
    }
}
