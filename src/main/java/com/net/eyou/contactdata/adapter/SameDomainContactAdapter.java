/*
 * Feeds a contact list whose rows come from ContactUtil.groupContactsByFirstChar, with a sticky
 * letter header on the first row of each section and an optional checkbox column. setDatas
 * rebuilds the row list and the letter-to-row map, sends the section letters to the owning
 * fragment for its index bar, and then refreshes the list. getView, isGroupHeader and
 * letterToPosition all read that map. The map's positions do not count ListView header views, so
 * isGroupHeader subtracts them and letterToPosition adds them back. In Select mode,
 * setmContactSelector must be called before the first getView, because a row's checked state comes
 * from the selector's selected emails.
 */
package com.net.eyou.contactdata.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.net.eyou.contactdata.ui.fragment.SameDomainContactFragment;
import com.net.eyou.contactdata.ui.fragment.SameDomainContactFragment.WorkMode;
import com.net.eyou.contactdata.ui.interfaces.ContactSelector;
import com.net.eyou.contactdata.ui.view.stickyheaderlistview.StickyHeaderListView;
import com.net.eyou.contactdata.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.swipemenu.SwipeRightLayout;

import org.apache.commons.lang3.CharUtils;

/**
 * Description: 相同域名的联系人列表适配器，展示群组顶部边线,支持选择模式
 */
public class SameDomainContactAdapter extends BaseContactSelectorAdapter implements StickyHeaderListView.StickyHeaderListAdapter {

    /**
     * Receives the index-bar letters on each setDatas. When null, setDatas skips the index update.
     */
    private SameDomainContactFragment mSameDomainContactFragment;
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Show hides the checkbox. Select shows it and colours the row by selection state. getView
     * changes neither for any other value.
     */
    private WorkMode mWorkMode;
    /**
     * Index 0 holds the normal colour and index 1 the highlight colour used for selected rows;
     * mEmailHighLightColor follows the same layout.
     */
    private int[] mNameHighLightColor;
    private int[] mEmailHighLightColor;

    /**
     * Read in getView in Select mode and by every checkbox click, so it must be set before either
     * happens.
     */
    private ContactSelector mContactSelector;
    /**
     * Default account, read once in the constructor. It hides the invite label on the user's own
     * address and is passed to the important and delete calls.
     */
    private Account mAccount;

    private ListView mListView;

    /**
     * Flat row list after grouping; getCount, getItem and getView all index into it.
     */
    private List<ContactInfoWrapper> datas = new ArrayList<>();
    /**
     * Maps a section letter to the adapter position of that section's first row, not counting list
     * header views. It stays null until the first setDatas.
     */
    private Map<Character, Integer> letterPositionMap;
    private ContactManager mContactManager;

    @Override
    public boolean isGroupHeader(int position) {
        // Before setDatas has run, no row counts as a header.
        if (letterPositionMap != null) {
            // ListView positions include header views; with one header view, list position 5 is
            // data row 4.
            int pos = position - mListView.getHeaderViewsCount();
            // Scans every section's start position, so the cost grows with the number of letters.
            return letterPositionMap.values().contains(pos);
        }
        return false;
    }

    @Override
    public int getStickyHeaderViewResorceId(int position) {
        // Every row uses the same letter bar, which is the view drawn as the sticky header.
        return R.id.group_letter_ll;
    }

    public SameDomainContactAdapter(Context context, WorkMode workMode, SameDomainContactFragment sameDomainContactFragment, ListView listView) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        mWorkMode = workMode;
        mSameDomainContactFragment = sameDomainContactFragment;
        mListView = listView;
        mAccount = AccountManager.getInstance(mContext).getDefaultAccount();
        mContactManager = ContactManager.getInstance();

        // Colours are resolved once here, so getView never looks up resources for them.
        mNameHighLightColor = new int[2];
        mNameHighLightColor[0] = context.getResources().getColor(R.color.contact_name_color_normal);
        mNameHighLightColor[1] = context.getResources().getColor(R.color.contact_name_color_highlight);
        mEmailHighLightColor = new int[2];
        mEmailHighLightColor[0] = context.getResources().getColor(R.color.contact_email_color_normal);
        mEmailHighLightColor[1] = context.getResources().getColor(R.color.contact_email_color_highlight);
    }

    /**
     * Works in the opposite direction from isGroupHeader: with 'C' starting at data row 12 and two
     * header views, it returns 14. It returns -1 when the letter has no section. Call only after
     * setDatas, since the map is null before then.
     */
    public int letterToPosition(char letter) {
        Integer integer = letterPositionMap.get(letter);
        return integer == null ? -1 : integer + mListView.getHeaderViewsCount();
    }

    public void setDatas(List<ContactInfoWrapper> contactInfos) {
        // A null list is treated as empty, which gives no sections and clears the index bar.
        if (contactInfos == null) {
            contactInfos = new ArrayList<>();
        }
        datas = ContactUtil.groupContactsByFirstChar(contactInfos);
        letterPositionMap = letterPositionMap(datas);

        // The letters are joined in the map's key order, and toAlphabeticalString then produces
        // the string the index bar shows.
        if (mSameDomainContactFragment != null && letterPositionMap.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Set<Character> keys = letterPositionMap.keySet();
            for (char key : keys) {
                sb.append(key);
            }
            String letters = ContactUtil.toAlphabeticalString(sb.toString());
            mSameDomainContactFragment.updateIndexViewLetters(letters);
        } else if (mSameDomainContactFragment != null) {
            mSameDomainContactFragment.updateIndexViewLetters("");
        }
        // The refresh runs only after both datas and the map are replaced, so getView never pairs
        // new rows with old section positions.
        notifyDataSetChanged();
    }

    private Map<Character, Integer> letterPositionMap(List<ContactInfoWrapper> objects) {
        return ContactUtil.letterPositionMap(objects);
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
        // The id is just the position, so ids are not stable across setDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactInfoWrapper contactInfoWrapper = (ContactInfoWrapper) getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_same_domain_contact, null);
            viewHolder = new ViewHolder();
            viewHolder.convertView = convertView;
            viewHolder.userCb = (CheckBox) viewHolder.convertView
                    .findViewById(R.id.muliple_select_user_item_cb);
            viewHolder.nameTv = viewHolder.convertView.findViewById(R.id.muliple_select_user_name_tv);
            viewHolder.emailTv = (TextView) viewHolder.convertView
                    .findViewById(R.id.muliple_select_user_email_tv);
            viewHolder.topDividerView = viewHolder.convertView.findViewById(R.id.top_divider_view);
            viewHolder.contactImgHead = viewHolder.convertView.findViewById(R.id.contact_img_head);
            viewHolder.tvUsedMailchat = viewHolder.convertView.findViewById(R.id.tv_used_mailchat);
            viewHolder.groupLetterLl = viewHolder.convertView.findViewById(R.id.group_letter_ll);
            viewHolder.groupLetterTv = viewHolder.convertView.findViewById(R.id.group_letter_hint_tv);
            viewHolder.mSwipeRightLayout = viewHolder.convertView.findViewById(R.id.swipe_wrapper);
            viewHolder.mSwipeRightMenuLayout_1 = viewHolder.convertView.findViewById(R.id.swipe_right_menu_1_rl);
            viewHolder.mSwipeRightMenuLayout_2 = viewHolder.convertView.findViewById(R.id.swipe_right_menu_2_rl);
            viewHolder.mSwipeRightMenu_1 = viewHolder.convertView.findViewById(R.id.swipe_right_menu_1_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // This is a recycled row, so every bound value below must be reset for the current
            // contact.
            viewHolder.convertView = convertView;
        }

        viewHolder.nameTv.setText(contactInfoWrapper.getShowName());
        Drawable drawable = CircleImageView.createTextDrawable(contactInfoWrapper.getEmail(), contactInfoWrapper.getDisplayName());
        viewHolder.contactImgHead.setImageDrawable(drawable);
        viewHolder.emailTv.setText(contactInfoWrapper.contactInfo.getEmail());

        // The invite label shows only for contacts who have not used MailChat and whose address is
        // not the account's own.
        if (!contactInfoWrapper.isUsedMailChat()
                && !mAccount.getEmail().equals(contactInfoWrapper.getEmail())) {
            viewHolder.tvUsedMailchat.setVisibility(View.VISIBLE);
            viewHolder.tvUsedMailchat.setText(R.string.invite_to_use);
        } else {
            viewHolder.tvUsedMailchat.setVisibility(View.GONE);
        }

        viewHolder.tvUsedMailchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Text colours are set only in Select mode.
        if (mWorkMode == WorkMode.Show) {
            viewHolder.userCb.setVisibility(View.GONE);
        } else if (mWorkMode == WorkMode.Select) {
            viewHolder.userCb.setVisibility(View.VISIBLE);
            if (mContactSelector.getSelectedMail().contains(contactInfoWrapper.contactInfo.getEmail())) {
                viewHolder.userCb.setChecked(true);
                viewHolder.nameTv.setTextColor(mNameHighLightColor[1]);
                viewHolder.emailTv.setTextColor(mEmailHighLightColor[1]);
            } else {
                viewHolder.userCb.setChecked(false);
                viewHolder.nameTv.setTextColor(mNameHighLightColor[0]);
                viewHolder.emailTv.setTextColor(mEmailHighLightColor[0]);
            }
        }
        // The listener is replaced on every bind so it acts on this row's contact. Toggling does
        // not redraw the row here.
        viewHolder.userCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currGroup = contactInfoWrapper.contactInfo.getEmail();
                mContactSelector.toggleSelect(currGroup);
            }
        });

        // 设置group首字母分组显示
        char firstChar = Character.toTitleCase(contactInfoWrapper.contactInfo.getEmail().charAt(0));
        // Any first character outside A–Z, such as a digit or a non-Latin letter, falls into the
        // '#' section; an address starting with "9" gets '#'. A header appears only if the map
        // uses the same key for that section.
        if (!CharUtils.isAsciiAlphaUpper(firstChar)) {
            firstChar = '#';
        }
        boolean isGroupFirst = false;
        // A row is its section's first row when the map's start position for its letter equals
        // this row's position.
        if (letterPositionMap != null && letterPositionMap.get(firstChar) == position) {
            isGroupFirst = true;
        }
        if (isGroupFirst) {
            viewHolder.groupLetterLl.setVisibility(View.VISIBLE);
            viewHolder.groupLetterTv.setText(firstChar + "");
            // Under a header the top divider is hidden, so only non-first rows draw a separator.
            viewHolder.topDividerView.setVisibility(View.GONE);
        } else {
            viewHolder.groupLetterLl.setVisibility(View.GONE);
            viewHolder.topDividerView.setVisibility(View.VISIBLE);
        }

        // Closed on every bind so that a swipe menu left open on a recycled view does not show up
        // on a different contact.
        viewHolder.mSwipeRightLayout.close();
        // Only leftward drags are allowed, which reveal the right-hand menu.
        viewHolder.mSwipeRightLayout.setmSwipeDetector(new SwipeRightLayout.SwipeDetector() {
            @Override
            public boolean canDragToRight() {
                return false;
            }

            @Override
            public boolean canDragToLeft() {
                return true;
            }

            @Override
            public boolean canSwipe() {
                return true;
            }
        });
        // A tap opens the contact detail screen, passing the email under the key "contact_email".
        viewHolder.mSwipeRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                intent.putExtra("contact_email", contactInfoWrapper.contactInfo.getEmail());
                mContext.startActivity(intent);
            }
        });
        // The label reflects the current flag, and the click below sends its negation.
        if (contactInfoWrapper.isImportant()) {
            viewHolder.mSwipeRightMenu_1.setText(mContext.getString(R.string.mc_contact_cancel_contact_important));
        } else {
            viewHolder.mSwipeRightMenu_1.setText(mContext.getString(R.string.mc_contact_set_contact_important));
        }
        viewHolder.mSwipeRightMenuLayout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is not changed here; new contents must arrive through setDatas.
                mContactManager.setContactImportant(contactInfoWrapper.contactInfo.getEmail(), !contactInfoWrapper.isImportant(), mAccount);
            }
        });
        viewHolder.mSwipeRightMenuLayout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContactManager.deleteContact(contactInfoWrapper.contactInfo.getEmail(), null, mAccount);
            }
        });

        return convertView;
    }

    @Override
    public void setmContactSelector(ContactSelector contactSelector) {
        this.mContactSelector = contactSelector;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<ContactInfoWrapper> getDatas() {
        return datas;
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {

        private View convertView;
        private CircleImageView contactImgHead;
        private TextView nameTv;
        private TextView emailTv;
        private View topDividerView;
        private TextView tvUsedMailchat;
        private CheckBox userCb;

        private SwipeRightLayout mSwipeRightLayout;
        private RelativeLayout mSwipeRightMenuLayout_1;
        private RelativeLayout mSwipeRightMenuLayout_2;
        private TextView mSwipeRightMenu_1;

        private LinearLayout groupLetterLl; // 首字母最上方分组显示
        private TextView groupLetterTv;
    }

}
