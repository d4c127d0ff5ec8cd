/*
 * Feeds a ListView of contacts grouped by first character, showing a letter bar on the first row
 * of each group and giving StickyHeaderListView a sticky-header hook. setDatas regroups the list
 * through ContactUtil, rebuilds the letter-to-index map, sends the available letters to the owning
 * PersonalContactFragment's index view, and refreshes the list. letterToPosition and isGroupHeader
 * convert between data indexes and ListView positions using the list's header-view count. getView
 * binds each row and wires its actions: composing a mail through the "/mail/compose" route,
 * opening ContactInfoActivity, toggling selection through the ContactSelector in Select mode, and
 * marking a contact important or deleting it through ContactManager for the default account.
 */
package com.net.eyou.contactdata.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.net.eyou.contactdata.ui.fragment.PersonalContactFragment;
import com.net.eyou.contactdata.ui.fragment.PersonalContactFragment.WorkMode;
import com.net.eyou.contactdata.ui.interfaces.ContactSelector;
import com.net.eyou.contactdata.ui.view.stickyheaderlistview.StickyHeaderListView;
import com.net.eyou.contactdata.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.swipemenu.SwipeRightLayout;

import org.apache.commons.lang3.CharUtils;

public class PersonalContactAdapter extends BaseAdapter implements StickyHeaderListView.StickyHeaderListAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Holds the grouped contacts returned by ContactUtil; it starts empty, so getCount is 0 until
     * setDatas runs.
     */
    private List<ContactInfoWrapper> datas = new ArrayList<ContactInfoWrapper>();
    private ContactSelector mContactSelector;
    /**
     * Index 0 holds the normal color and index 1 the highlight color; Select mode uses them for
     * unselected and selected rows, and mEmailHighLightColor follows the same layout.
     */
    private int[] mNameHighLightColor;
    private int[] mEmailHighLightColor;
    /**
     * Show hides the checkbox; Select shows it, colors each row by selection state and makes the
     * row itself unclickable.
     */
    private WorkMode mWorkMode;
    private PersonalContactFragment mPersonalContactFragment;
    private String workmode;
    private Context mContext;
    private ContactManager mContactManager;
    /**
     * Read once in the constructor, so the swipe-menu importance and delete calls always act on
     * the account that was default when the adapter was built.
     */
    private Account mAccount;
    /**
     * Maps each group character to the data index of that group's first contact; it is null until
     * setDatas runs.
     */
    private Map<Character, Integer> letterPositionMap;
    /**
     * Used only for its header-view count, which offsets data indexes to ListView positions.
     */
    private ListView mListView;

    /**
     * Extra keys under which the mail icon passes the contact's name and address to the compose
     * route.
     */
    public static String MAIL_TO_NAME = "mailname";
    public static String MAIL_TO_ADDRESS = "toaddress";
    /**
     * Resolves both color pairs once here, so getView does not query resources for every row.
     */
    public PersonalContactAdapter(Context context, WorkMode workMode,PersonalContactFragment mPersonalContactFragment,ListView listView,String workmode) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        mWorkMode = workMode;
        this.mPersonalContactFragment = mPersonalContactFragment;
        mListView = listView;
        this.workmode = workmode;
        mContactManager = ContactManager.getInstance();
        mAccount = AccountManager.getInstance(context).getDefaultAccount();
        mNameHighLightColor = new int[] {
                context.getResources().getColor(R.color.contact_name_color_normal),
                context.getResources().getColor(R.color.contact_name_color_highlight) };
        mEmailHighLightColor = new int[] {
                context.getResources().getColor(R.color.contact_email_color_normal),
                context.getResources().getColor(R.color.contact_email_color_highlight) };
    }

    @Override
    public boolean isGroupHeader(int position) {
        // Before setDatas no row is a header. The list position is shifted back by the header-view
        // count: with one list header, position 5 is data index 4, and it is a header if some
        // letter maps to 4.
        if (letterPositionMap != null) {
            int pos = position - mListView.getHeaderViewsCount();
            return letterPositionMap.values().contains(pos);
        }
        return false;
    }

    @Override
    public int getStickyHeaderViewResorceId(int ViewType) {
        return R.id.group_letter_ll;
    }

    /**
     * Inverse of isGroupHeader: a 'B' group starting at data index 4 with one list header gives 5,
     * and a letter with no group gives -1. It reads letterPositionMap directly, so call it only
     * after setDatas.
     */
    public int letterToPosition(char c) {
        Integer i = letterPositionMap.get(c);
        return i == null ? -1 : i + mListView.getHeaderViewsCount();
    }

    public void setDatas(List<ContactInfoWrapper> datas) {
        // A null list is treated as empty, which clears the rows and sends the index view an empty
        // string.
        if (datas == null) {
            datas = new ArrayList<ContactInfoWrapper>();
        }
        // Grouping must come first, because the map is built from the grouped order and getView
        // compares its indexes with positions in this list.
        this.datas = groupContacts(datas);
        this.letterPositionMap = letterPositionMap(this.datas);
        PersonalContactFragment baseContactFragment = mPersonalContactFragment;
        if (baseContactFragment != null) {
            Map<Character, Integer> letterPositionMap = this.letterPositionMap;
            // Letters are gathered from the map keys and arranged by
            // ContactUtil.toAlphabeticalString before the fragment's index view receives them.
            if (letterPositionMap.size() > 0) {
                StringBuilder letters = new StringBuilder();
                for (Character letter : letterPositionMap.keySet()) {
                    letters.append(letter);
                }
                String arrangedLetters = ContactUtil.toAlphabeticalString(letters.toString());
                baseContactFragment.updateIndexViewLetters(arrangedLetters);
            } else {
                baseContactFragment.updateIndexViewLetters("");
            }
        }
        // Notify only after datas and the map are both updated, so the redraw sees them in
        // agreement.
        notifyDataSetChanged();
    }

    private List<ContactInfoWrapper> groupContacts(List<ContactInfoWrapper> contactInfos){
        return ContactUtil.groupContactsByFirstChar(contactInfos);
    }

    private Map<Character, Integer> letterPositionMap(List<ContactInfoWrapper> groupedContacts) {
        return ContactUtil.letterPositionMap(groupedContacts);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row indexes, so they change whenever setDatas regroups.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ContactInfoWrapper contactInfoWrapper = (ContactInfoWrapper) getItem(position);
        final ViewHolder holder;
        // New rows inflate the layout and cache each child lookup in a ViewHolder tag; recycled
        // rows reuse that holder, so every view state below must be set on both paths.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_personal_contact, null);
            holder = new ViewHolder();
            holder.convertView = view;
            holder.userCb = (CheckBox) holder.convertView
                    .findViewById(R.id.muliple_select_user_item_cb);
            holder.nameTv = (TextView) holder.convertView
                    .findViewById(R.id.muliple_select_user_name_tv);
            holder.emailTv = (TextView) holder.convertView
                    .findViewById(R.id.muliple_select_user_email_tv);
            holder.topDividerView = holder.convertView.findViewById(R.id.top_divider_view);
            holder.contactImgHead = (CircleImageView)holder.convertView
                    .findViewById(R.id.contact_img_head);
            holder.icnoMail = (ImageView)holder.convertView
                    .findViewById(R.id.icon_mail);
            holder.groupLetterLl = (LinearLayout) holder.convertView
                    .findViewById(R.id.group_letter_ll);
            holder.groupLetterTv = (TextView) holder.convertView
                    .findViewById(R.id.group_letter_hint_tv);
            holder.mSwipeRightLayout = holder.convertView.findViewById(R.id.swipe_wrapper);
            holder.mSwipeRightMenuLayout_1 = holder.convertView.findViewById(R.id.swipe_right_menu_1_rl);
            holder.mSwipeRightMenuLayout_2 = holder.convertView.findViewById(R.id.swipe_right_menu_2_rl);
            holder.mSwipeRightMenu_1 = holder.convertView.findViewById(R.id.swipe_right_menu_1_tv);
            holder.departmentTv = holder.convertView.findViewById(R.id.muliple_select_user_department_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            holder.convertView = view;
        }
        holder.nameTv.setText(contactInfoWrapper.getShowName());
        holder.contactImgHead.setImageDrawable(CircleImageView.createTextDrawable(contactInfoWrapper.getEmail(),contactInfoWrapper.getDisplayName()));
        holder.emailTv.setText(contactInfoWrapper.contactInfo.getEmail());
        // The department shows only when it is longer than one character, wrapped as "  ( name )";
        // the channel check below then decides the final visibility.
        if (contactInfoWrapper.getShowDepartment() != null && contactInfoWrapper.getShowDepartment().length() > 1) {
            holder.departmentTv.setVisibility(View.VISIBLE);
            holder.departmentTv.setText("  ( " + contactInfoWrapper.getShowDepartment() + " )");
        }
        else
            holder.departmentTv.setVisibility(View.GONE);
        // For one build channel the department is always hidden; for any other channel the same
        // length rule applies.
        if (SystemTool.getChannel(mContext).equals("cnooc")) {
            holder.departmentTv.setVisibility(View.GONE);
        } else {
            holder.departmentTv.setVisibility(contactInfoWrapper.getShowDepartment() != null && contactInfoWrapper.getShowDepartment().length() > 1 ? View.VISIBLE : View.GONE);
        }
        // Listeners are replaced on every bind, so a recycled row acts on the contact it now shows
        // rather than the one it was created for.
        holder.icnoMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/mail/compose").withString(MAIL_TO_ADDRESS ,contactInfoWrapper.contactInfo.getEmail())
                        .withString(MAIL_TO_NAME ,contactInfoWrapper.contactInfo.getName())
                        .navigation();
            }
        });

        // In Select mode mContactSelector must already be set, and a row counts as selected when
        // its email is in the selector's selected set.
        if (mWorkMode == WorkMode.Show) {
            holder.userCb.setVisibility(View.GONE);
        } else if (mWorkMode == WorkMode.Select) {
            holder.userCb.setVisibility(View.VISIBLE);
            if (mContactSelector.getSelectedMail().contains(contactInfoWrapper.contactInfo.getEmail())) {
                holder.userCb.setChecked(true);
                holder.nameTv.setTextColor(mNameHighLightColor[1]);
                holder.emailTv.setTextColor(mEmailHighLightColor[1]);
            } else {
                holder.userCb.setChecked(false);
                holder.nameTv.setTextColor(mNameHighLightColor[0]);
                holder.emailTv.setTextColor(mEmailHighLightColor[0]);
            }
        }
        // The click only toggles the email in the selector; the checkbox and colors shown are
        // recomputed from the selector the next time the row is bound.
        holder.userCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = contactInfoWrapper.contactInfo.getEmail();
                mContactSelector.toggleSelect(email);
            }
        });

        // group by letter
        char firstLetter = Character.toTitleCase(contactInfoWrapper.contactInfo.getEmail().charAt(0));
        // The letter is the email's first character, title-cased: "bob@…" gives 'B', while "9am@…"
        // or a non-ASCII first character fails the A–Z test and becomes '#'. The header shows only
        // on the row whose index the map stores for that letter.
        if (!CharUtils.isAsciiAlphaUpper(firstLetter)) {
            // default CATEGORY_TITLE is '#' for not a-z character
            firstLetter = '#';
        }
        // if it's the first position of a sort letter
        if (letterPositionMap != null && letterPositionMap.get(firstLetter) == position) {
            // On the first row of a group the letter bar takes the place of the top divider.
            holder.groupLetterLl.setVisibility(View.VISIBLE);
            holder.groupLetterTv.setText("" + firstLetter);
            holder.topDividerView.setVisibility(View.GONE);
        } else {
            holder.groupLetterLl.setVisibility(View.GONE);
            holder.topDividerView.setVisibility(View.VISIBLE);
        }
        // A recycled row may still be open from a previous contact, so it is closed before
        // rebinding; the detector then refuses every swipe direction.
        holder.mSwipeRightLayout.close();
        holder.mSwipeRightLayout.setmSwipeDetector(new SwipeRightLayout.SwipeDetector() {
            @Override
            public boolean canSwipe() {
                return false;
            }

            @Override
            public boolean canDragToRight() {
                return false;
            }

            @Override
            public boolean canDragToLeft() {
                return false;
            }

        });
        // Tapping the row opens the contact details, passing the email and name as extras.
        holder.mSwipeRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                intent.putExtra("contact_email", contactInfoWrapper.contactInfo.getEmail());
                intent.putExtra("contact_name", contactInfoWrapper.contactInfo.getName());
                mContext.startActivity(intent);
            }
        });
        // This must follow setOnClickListener, which makes the view clickable again; in Select
        // mode it stops rows from opening the details.
        if (mWorkMode == WorkMode.Select) {
            holder.mSwipeRightLayout.setClickable(false);
        }

        // The first menu label reflects the current importance flag, and its click asks
        // ContactManager to set the opposite value for the default account.
        if(contactInfoWrapper.isImportant()){
            holder.mSwipeRightMenu_1.setText(mContext.getString(R.string.mc_contact_cancel_contact_important));
        }else{
            holder.mSwipeRightMenu_1.setText(mContext.getString(R.string.mc_contact_set_contact_important));
        }
        holder.mSwipeRightMenuLayout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactInfoWrapper.isImportant();
                mContactManager.setContactImportant(contactInfoWrapper.contactInfo.getEmail(),!contactInfoWrapper.isImportant(),mAccount);
            }
        });

        // The second menu deletes the contact by email for the default account; it does not change
        // the adapter's own list.
        holder.mSwipeRightMenuLayout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContactManager.deleteContact(contactInfoWrapper.contactInfo.getEmail(),null,mAccount);
            }
        });
        return view;
    }

    /**
     * Call this before rows are bound in Select mode or any checkbox is clicked, since both call
     * the selector directly.
     */
    public void setmContactSelector(ContactSelector contactSelector) {
        mContactSelector = contactSelector;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        View convertView;
        CheckBox userCb;
        TextView nameTv;
        TextView emailTv;
        View topDividerView;
        CircleImageView contactImgHead;
        ImageView icnoMail;
        LinearLayout groupLetterLl;
        TextView groupLetterTv;
        SwipeRightLayout mSwipeRightLayout;
        RelativeLayout mSwipeRightMenuLayout_1;
        RelativeLayout mSwipeRightMenuLayout_2;
        TextView mSwipeRightMenu_1;
        TextView departmentTv;
        TextView tvUsedMailchat;
    }

    /**
     * Returns the grouped list itself, in display order, not a copy.
     */
    public List<ContactInfoWrapper> getDatas() {
        return datas;
    }
}
