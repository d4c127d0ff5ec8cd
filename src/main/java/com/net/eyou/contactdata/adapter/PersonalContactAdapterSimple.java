/*
 * Binds a simpler, read-only contact list. setDatas groups contacts by first character through
 * ContactUtil, builds the letter-to-index map and refreshes the list. getView fills in the name,
 * avatar and email, shows a letter bar on each group's first row and, in Select mode, a checkbox
 * driven by the ContactSelector. Unlike PersonalContactAdapter, it has no fragment index view, no
 * sticky-header hook and no row or menu actions, and its swipe layout never moves.
 */
package com.net.eyou.contactdata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.ui.fragment.PersonalContactFragment.WorkMode;
import com.net.eyou.contactdata.ui.interfaces.ContactSelector;
import com.net.eyou.contactdata.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.swipemenu.SwipeRightLayout;

import org.apache.commons.lang3.CharUtils;

/**
 * 通讯录基本信息adapter
 * 需要控制1：点击checkbox事件
 * 需要控制2：划到字母第一个时，出个背景为字母的item
 */
public class PersonalContactAdapterSimple extends BaseAdapter{
    private LayoutInflater layoutInflater;
    /**
     * Grouped order produced by ContactUtil; it stays empty until setDatas runs.
     */
    private List<ContactInfoWrapper> datas = new ArrayList<ContactInfoWrapper>();
    private ContactSelector mContactSelector;
    /**
     * Holds the normal color at index 0 and the highlight color at index 1, used for unselected
     * and selected rows in Select mode; mEmailHighLightColor has the same layout.
     */
    private int[] mNameHighLightColor;
    private int[] mEmailHighLightColor;
    private WorkMode mWorkMode;
    private Context context;
    /**
     * First data index for each group letter; it is null until setDatas runs, so letterToPosition
     * must wait for it.
     */
    private Map<Character, Integer> letterPositionMap;
    /**
     * Kept only for its header-view count, which turns data indexes into ListView positions.
     */
    private ListView mListView;

    public PersonalContactAdapterSimple(Context context, WorkMode workMode, ListView listView) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.mWorkMode = workMode;
        this.mListView = listView;
        mNameHighLightColor = new int[] {
                context.getResources().getColor(R.color.contact_name_color_normal),
                context.getResources().getColor(R.color.contact_name_color_highlight) };
        mEmailHighLightColor = new int[] {
                context.getResources().getColor(R.color.contact_email_color_normal),
                context.getResources().getColor(R.color.contact_email_color_highlight) };
    }

    /**
     * With two list headers, a letter whose group starts at data index 3 maps to position 5; a
     * letter with no group gives -1.
     */
    public int letterToPosition(char c) {
        Integer i = letterPositionMap.get(c);
        return i == null ? -1 : i + mListView.getHeaderViewsCount();
    }

    public void setDatas(List<ContactInfoWrapper> datas) {
        // A null list is treated as empty, which empties the view.
        if (datas == null) {
            datas = new ArrayList<ContactInfoWrapper>();
        }
        // The map is derived from the grouped list, so it must be built after it; notify comes
        // last so the redraw sees both.
        this.datas = groupContacts(datas);
        this.letterPositionMap = letterPositionMap(this.datas);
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
        // The row index doubles as the id, so ids shift after each setDatas.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ContactInfoWrapper contactInfoWrapper = (ContactInfoWrapper) getItem(position);
        final ViewHolder holder;
        // Lookups are done once per new row and cached in the tag; recycled rows have every state
        // reset below.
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
            holder.groupLetterLl = (LinearLayout) holder.convertView
                    .findViewById(R.id.group_letter_ll);
            holder.groupLetterTv = (TextView) holder.convertView
                    .findViewById(R.id.group_letter_hint_tv);
            holder.swipeRightLayout = holder.convertView.findViewById(R.id.swipe_wrapper);
            holder.tvUsedMailchat = holder.convertView.findViewById(R.id.tv_used_mailchat);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            holder.convertView = view;
        }
        holder.nameTv.setText(contactInfoWrapper.getShowName());
        holder.contactImgHead.setImageDrawable(CircleImageView.createTextDrawable(contactInfoWrapper.getEmail(),contactInfoWrapper.getDisplayName()));
        holder.emailTv.setText(contactInfoWrapper.contactInfo.getEmail());
        // This indicator in the shared row layout is hidden on every bind, recycled or not.
        holder.tvUsedMailchat.setVisibility(View.GONE);


        if (mWorkMode == WorkMode.Show) {
            holder.userCb.setVisibility(View.GONE);
        } else if (mWorkMode == WorkMode.Select) {
            holder.userCb.setVisibility(View.VISIBLE);
            // Requires setmContactSelector to have been called; a row is selected when its email
            // is in the selector's set, and it then shows a checked box and the index 1 colors.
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

        // The listener is rebound each time so a recycled checkbox toggles the email of the
        // contact now shown; the row's look updates on its next bind.
        holder.userCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = contactInfoWrapper.contactInfo.getEmail();
                mContactSelector.toggleSelect(email);
            }
        });

        // group by letter
        char firstLetter = Character.toTitleCase(contactInfoWrapper.contactInfo.getEmail().charAt(0));
        if (!CharUtils.isAsciiAlphaUpper(firstLetter)) {
            // default CATEGORY_TITLE is '#' for not a-z character
            firstLetter = '#';
        }
        // if it's the first position of a sort letter
        if (letterPositionMap != null && letterPositionMap.get(firstLetter) == position) {
            // Showing the letter bar hides the top divider, so a group's first row has no extra
            // line above it.
            holder.groupLetterLl.setVisibility(View.VISIBLE);
            holder.groupLetterTv.setText("" + firstLetter);
            holder.topDividerView.setVisibility(View.GONE);
        } else {
            holder.groupLetterLl.setVisibility(View.GONE);
            holder.topDividerView.setVisibility(View.VISIBLE);
        }

        // 侧滑布局
        holder.swipeRightLayout.setmSwipeDetector(new SwipeRightLayout.SwipeDetector() {
            // All three checks return false, so the shared layout's swipe menu never opens in this
            // list.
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
        return view;
    }

    /**
     * Set this before rows are bound in Select mode or a checkbox is clicked, since both call the
     * selector directly.
     */
    public void setmContactSelector(ContactSelector contactSelector) {
        mContactSelector = contactSelector;
    }

    /**
     * Holds the child views of one row, looked up once and kept as that row's tag.
     */
    static class ViewHolder {
        View convertView;
        CheckBox userCb;
        TextView nameTv;
        TextView emailTv;
        View topDividerView;
        CircleImageView contactImgHead;
        LinearLayout groupLetterLl;
        TextView groupLetterTv;
        SwipeRightLayout swipeRightLayout;
        TextView tvUsedMailchat;
    }

    /**
     * Exposes the grouped list in display order, the same instance that getView reads.
     */
    public List<ContactInfoWrapper> getDatas() {
        return datas;
    }
}
