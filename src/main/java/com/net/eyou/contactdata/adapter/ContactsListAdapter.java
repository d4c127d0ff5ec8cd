/*
 * RecyclerView adapter for the contacts home list, which shows three sections in a row: entry rows
 * labelled from list, then recent contacts, then recommended contacts, all from recentContacts.
 * With L = list.size() and R = the recent count, positions [0, L) are entry rows, [L, L+R) are
 * recent rows and positions from L+R on are recommended rows. For example, with 2 entries, 3
 * recent and 4 recommended there are 9 rows: position 1 is an entry, 2 is the first recent contact
 * and 5 is recommended index 0. Entry rows open a directory or the cloud contacts screen. Contact
 * rows open mail compose through ARouter or ContactInfoActivity, and the first row of each contact
 * section shows a heading.
 */
package com.net.eyou.contactdata.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.cloudcontact.ui.CloudContactActivity;
import com.net.eyou.contactdata.database.RecentContacts;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.net.eyou.contactdata.ui.activity.GroupedListActivity;
import com.net.eyou.contactdata.ui.activity.SearhCnoocContactActivity;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;

import org.apache.commons.lang3.StringUtils;

/**
 * 通讯录
 */
public class ContactsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    OnItemClickListener mOnItemClickListener;
    LayoutInflater mInflater;
    Context context;
    /**
     * Labels of the entry rows; the label equal to the company-contacts string opens the
     * enterprise directory.
     */
    List<String> list;
    RecentContacts recentContacts;
    private AccountManager mAccountManager;
    private Account mAccount;
    /**
     * Re-read from resources on every bind and compared against the row label both at bind time
     * and on click.
     */
    private String conentTitle;
    /**
     * Extra keys passed to the "/mail/compose" route for the recipient address and display name.
     */
    public static String MAIL_TO_ADDRESS = "toaddress";
    public static String MAIL_TO_NAME = "mailname";
    /**
     * TYPE_GROUP marks entry rows and TYPE_USER marks contact rows; only getItemViewType chooses
     * between them.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_USER = 1;

    /**
     * context is cast to Activity when an entry row is clicked, so it must be an Activity for
     * those clicks to work.
     */
    public ContactsListAdapter(Context context, List<String> list, RecentContacts recentContacts) {
        this.context = context;
        this.list = list;
        // A null argument is replaced with a fresh RecentContacts, so the field is never null in
        // later methods.
        if (recentContacts != null) {
            this.recentContacts = recentContacts;
        } else {
            this.recentContacts = new RecentContacts();
        }
        this.mInflater = LayoutInflater.from(context);
        // The default account is read once here; its CardDAV setting later decides whether the
        // personal-contacts row opens anything.
        mAccountManager = AccountManager.getInstance(context);
        mAccount = mAccountManager.getDefaultAccount();


    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_GROUP;
        // Any position past the last entry index is a contact row; with 2 entries, position 1
        // gives TYPE_GROUP and position 2 gives TYPE_USER.
        if (position > list.size() - 1) {
            viewType = TYPE_USER;
        }
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type has its own layout and holder class, and onBindViewHolder dispatches on
        // the holder class.
        if (viewType == TYPE_GROUP) {
            View view = mInflater.inflate(R.layout.adapter_contactitem, parent, false);
            return new RecyclerViewViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.adapter_contactlistitem, parent, false);
            return new RecyclerViewViewHolderUser(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RecyclerViewViewHolder){
            RecyclerViewViewHolder viewViewHolder =(RecyclerViewViewHolder)holder;
            viewViewHolder.contactlist_item_group.setText(list.get(position));
            conentTitle=context.getString(R.string.mc_contact_company);
            // Only the row whose label equals the company title gets the enterprise icon; every
            // other entry row gets the recent-contacts icon.
            if (list.get(position).equals(conentTitle)) {
                viewViewHolder.contactlist_item_photo.setImageResource(R.mipmap.enterprisecontactsicon);
            } else {
                viewViewHolder.contactlist_item_photo.setImageResource(R.mipmap.recentcontacticon);
            }
            viewViewHolder.contactlist_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.get(position).equals(conentTitle)) {
                        // The "cnooc" channel opens a contact search screen; any other channel
                        // opens the grouped directory list.
                        String channel = SystemTool.getChannel(context);
                        if (channel.equals("cnooc")) {
                            SearhCnoocContactActivity.actionShow((Activity) context);
                        } else {
                            GroupedListActivity.actionShow((Activity) context);
                        }
                    } else if(StringUtils.isBlank(mAccount.getConfig().getCarddav())){
                        ToastUtil.showToast(context,"暂未配置个人通讯录功能");
                    }else{
                        CloudContactActivity.actionShow((Activity) context);
                    }
                }
            });
        }else if(holder instanceof RecyclerViewViewHolderUser){

            RecyclerViewViewHolderUser viewHolder = (RecyclerViewViewHolderUser)holder;
            viewHolder.iv_recent_write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows at or after L+R are recommended. For example, with L=2 and R=3,
                    // position 7 maps to recommended index 2.
                    if (position >= (list.size() + recentContacts.getRecent_contacts().size())) {
                        int id = position - (list.size() + recentContacts.getRecent_contacts().size());
                        ARouter.getInstance().build("/mail/compose")
                                .withString(MAIL_TO_ADDRESS, recentContacts.getRecommended_contacts().get(id).getEi())
                                .withString(MAIL_TO_NAME, recentContacts.getRecommended_contacts().get(id).getName())
                                .navigation();
                    } else {
                        // Recent rows map to index position minus L; for example, position 3 with
                        // L=2 is recent index 1.
                        int id = position - list.size();
                        ARouter.getInstance().build("/mail/compose")
                                .withString(MAIL_TO_ADDRESS, recentContacts.getRecent_contacts().get(id).getEi())
                                .withString(MAIL_TO_NAME, recentContacts.getRecent_contacts().get(id).getName())
                                .navigation();
                    }
                }
            });
            // The chat icon is hidden on every contact row; only the write icon and the row itself
            // react to taps.
            viewHolder. iv_recent_chat.setVisibility(View.GONE);
            viewHolder.contactlist_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches pass the contact's email and name plus type "list"; only the
                    // source list and the index differ.
                    Intent intent = new Intent(context, ContactInfoActivity.class);
                    if (position >= (list.size() + recentContacts.getRecent_contacts().size())) {
                        int id = position - (list.size() + recentContacts.getRecent_contacts().size());
                        intent.putExtra("contact_email", recentContacts.getRecommended_contacts().get(id).getEi());
                        intent.putExtra("contact_name", recentContacts.getRecommended_contacts().get(id).getName());
                        intent.putExtra("type", "list");
                    } else {
                        int id = position - list.size();
                        intent.putExtra("contact_email", recentContacts.getRecent_contacts().get(id).getEi());
                        intent.putExtra("contact_name", recentContacts.getRecent_contacts().get(id).getName());
                        intent.putExtra("type", "list");
                    }
                    context.startActivity(intent);
                }
            });

            if(position >=(list.size() + recentContacts.getRecent_contacts().size())){
                int id = position - (list.size() + recentContacts.getRecent_contacts().size());
                // Only the first recommended row (position L+R) shows the "usually" heading; other
                // rows hide it, because recycled views may still show it from an earlier bind.
                if (position == (list.size() + recentContacts.getRecent_contacts().size())) {
                    viewHolder.tv_recent_contact.setVisibility(View.VISIBLE);
                    viewHolder.tv_recent_contact.setText(R.string.mc_contact_usually);
                } else {
                    viewHolder.tv_recent_contact.setVisibility(View.GONE);
                }
                // The avatar is a text drawable built from the email, not from the name.
                viewHolder.tv_recent_name.setText(recentContacts.getRecommended_contacts().get(id).getName());
                viewHolder.tv_recent_email.setText(recentContacts.getRecommended_contacts().get(id).getEi());
                viewHolder.av_recent_avatar.setImageDrawable(CircleImageView.createTextDrawable(null, recentContacts.getRecommended_contacts().get(id).getEi()));
            }else{
                int i = position - list.size();
                // Only position L, the first recent row, shows the "recent" heading.
                if (position == list.size()) {
                    viewHolder.tv_recent_contact.setVisibility(View.VISIBLE);
                    viewHolder.tv_recent_contact.setText(R.string.mc_contact_recent);
                } else {
                    viewHolder.tv_recent_contact.setVisibility(View.GONE);
                }
                viewHolder.tv_recent_name.setText(recentContacts.getRecent_contacts().get(i).getName());
                viewHolder.tv_recent_email.setText(recentContacts.getRecent_contacts().get(i).getEi());
                viewHolder.av_recent_avatar.setImageDrawable(CircleImageView.createTextDrawable(null, recentContacts.getRecent_contacts().get(i).getEi()));
            }

        }

    }

    @Override
    public int getItemCount() {
        // The total is the sum of the three section sizes, which gives the position ranges used
        // throughout onBindViewHolder.
        return list.size() + recentContacts.getRecent_contacts().size() + recentContacts.getRecommended_contacts().size();
    }

    /**
     * Holder for entry rows: a clickable layout, an icon and the label text.
     */
    public class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contactlist_layout;
        ImageView contactlist_item_photo;
        TextView contactlist_item_group;

        public RecyclerViewViewHolder(View itemView) {
            super(itemView);
             contactlist_layout = itemView.findViewById(R.id.contactlist_layout);
             contactlist_item_photo = itemView.findViewById(R.id.contactlist_item_photo);
             contactlist_item_group = itemView.findViewById(R.id.contactlist_item_group);
        }
    }

    /**
     * Holder for contact rows; lin_top is looked up but not used in binding here.
     */
    public class RecyclerViewViewHolderUser extends RecyclerView.ViewHolder {
        TextView tv_recent_contact;
        CircleImageView av_recent_avatar;
        TextView tv_recent_name;
        TextView tv_recent_email;
        ImageView iv_recent_chat;
        ImageView iv_recent_write;
        LinearLayout lin_top;
        RelativeLayout contactlist_rel;
        public RecyclerViewViewHolderUser(View itemView){
            super(itemView);
             tv_recent_contact  = itemView.findViewById(R.id.tv_recent_contact);
             av_recent_avatar = itemView.findViewById(R.id.av_recent_avatar);
             tv_recent_name = itemView.findViewById(R.id.tv_recent_name);
             tv_recent_email = itemView.findViewById(R.id.tv_recent_email);
             iv_recent_chat = itemView.findViewById(R.id.iv_recent_chat);
             iv_recent_write = itemView.findViewById(R.id.iv_recent_write);
             lin_top = itemView.findViewById(R.id.lin_top);
             contactlist_rel = itemView.findViewById(R.id.contactlist_rel);
        }
    }
    /**
     * Stores a listener; no code in this class calls it.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    interface OnItemClickListener {
        void onItemClick(View view, int position, List<String> list);
    }

}
