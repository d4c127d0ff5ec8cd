/*
 * Adapter for the grouped contact directory. mGroups holds Contenter sections, where index 0 lists
 * domains or groups and index 1 lists UserEntity people. Each group index doubles as its child
 * view type, and no group has a header or footer. In selection mode, user rows show checkboxes
 * ticked from mSelectContacts emails. Otherwise, each row's write icon calls OnWriteClickListener.
 * The two section methods at the end give an alphabetical index over group 1 by sort letter.
 */
package com.net.eyou.contactdata.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.model.DomainEntity;
import com.net.eyou.contactdata.model.GroupEntity;
import com.net.eyou.contactdata.model.UserEntity;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.view.CircleImageView;

/**
 * 联系人分组列表的适配器
 */
public class GroupedListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * These values equal the group indices they render, because getChildViewType returns the group
     * position.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_USER_SELECTABLE = 2;

    private ArrayList<Contenter> mGroups;

    private OnWriteClickListener mOnWriteClickListener;
    private OnIsshowListener mOnIsshowListener;
    /**
     * Email addresses of already-chosen contacts; replaced by reference through
     * setmSelectContacts.
     */
    private List<String> mSelectContacts = new ArrayList<>();
    private boolean isSelectable;
    private boolean isImEnable;

    public GroupedListAdapter(Context context, ArrayList<Contenter> groups) {
        super(context);
        mGroups = groups;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups.
        return null == mGroups ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Object> children = mGroups.get(groupPosition).getData();
        // A group with null data counts as having no children.
        return null == children ? 0 : children.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.adapter_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        // An unknown view type leaves the layout as 0.
        int layout = 0;
        switch (viewType) {
            case TYPE_GROUP:
                layout = R.layout.adapter_group;
                break;
            case TYPE_USER:
                layout = R.layout.adapter_user;
                break;
            case TYPE_USER_SELECTABLE:
                layout = R.layout.adapter_user_select;
                break;
        }
        return layout;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        Contenter entity = mGroups.get(groupPosition);
        holder.setText(R.id.tv_header, entity.getHeader());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
        Contenter entity = mGroups.get(groupPosition);
        holder.setText(R.id.tv_footer, entity.getFooter());
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // Every child bind reports group 1's size, so mGroups needs at least two groups and the
        // listener must be set before binding.
        mOnIsshowListener.OnIsshowClick(mGroups.get(1).getData().size());
        // The switch on the group index renders group 0 as names and group 1 as users; any higher
        // group binds nothing.
        switch (groupPosition) {
            case TYPE_GROUP:
                if (mGroups.get(groupPosition).getData().size() > 0) {
                    Object object = mGroups.get(groupPosition).getData().get(childPosition);
                    if (object instanceof DomainEntity) {
                        DomainEntity entity = (DomainEntity) object;
                        // A domain with no display name shows an empty string, which also clears
                        // text left by a recycled view.
                        if (entity.getDisplay_name() == null)
                            holder.setText(R.id.tv_group_name, "");
                        else {
                            holder.setText(R.id.tv_group_name, entity.getDisplay_name());
                        }
                    } else {
                        // Group 0 entries that are not DomainEntity are cast to GroupEntity.
                        GroupEntity entity = (GroupEntity) object;
                        holder.setText(R.id.tv_group_name, entity.getGroup_name());
                    }
                }
                break;
            case TYPE_USER:
                // The selected flag is cleared and then rebuilt from mSelectContacts on each bind,
                // so the email list decides the checkbox state.
                final UserEntity entity = (UserEntity) mGroups.get(groupPosition).getData().get(childPosition);
                // 对选中状态进行初始化
                entity.setSelected(false);
                if (!isSelectable) {
                    // With no listener set, a tap on the write icon does nothing.
                    holder.get(R.id.iv_user_write).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mOnWriteClickListener) {
                                mOnWriteClickListener.OnWriteClick(holder, groupPosition, childPosition);
                            }
                        }
                    });
                } else {
                    // 设置选择状态(仅为选择用户时执行的操作)
                    if (mSelectContacts.size() > 0) {
                        if (mSelectContacts.contains(entity.getEmail())) {
                            entity.setSelected(true);
                        }
                    }
                    holder.<CheckBox>get(R.id.cb_user_select).setChecked(entity.isSelected());
                }
                holder.setVisible(R.id.tv_catagory, false);
                // The avatar is a text drawable built from getRn, the same value shown as the
                // name.
                holder.<CircleImageView>get(R.id.av_user_avatar).setImageDrawable(CircleImageView.createTextDrawable(null, entity.getRn()));

                holder.setText(R.id.tv_user_name, entity.getRn());
                holder.setText(R.id.tv_user_email, entity.getEmail());
                break;
        }
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // In selection mode, group 1 uses the checkbox layout; otherwise the view type is the
        // group index (0 gives adapter_group, 1 gives adapter_user).
        if (isSelectable && groupPosition == 1) {
            return TYPE_USER_SELECTABLE;
        }
        return groupPosition;
    }

    public void setSelectable(boolean b) {
        isSelectable = b;
    }

    public void setImEnable(boolean imEnable) {
        isImEnable = imEnable;
    }

    public interface OnWriteClickListener {
        void OnWriteClick(BaseViewHolder holder, int groupPosition, int childPosition);
    }

    public void setmOnWriteClickListener(OnWriteClickListener listener) {
        this.mOnWriteClickListener = listener;
    }

    public void setmSelectContacts(List<String> list) {
        this.mSelectContacts = list;
    }

    public interface OnIsshowListener {
        void OnIsshowClick(int a);
    }

    public void setOnIsshowListener(OnIsshowListener l) {
        this.mOnIsshowListener = l;
    }

    //根据position获取分类的首字母的Char ascii值
    public int getSectionForPosition(int position) {
        // Returns the char value of the first sort letter as stored; for example, a letter "B"
        // gives 66.
        return ((UserEntity) mGroups.get(1).getData().get(position)).getSortLetters().charAt(0);
    }

    //根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
    public int getPositionForSection(int section) {
        // Linear scan of group 1 for the first user whose uppercased sort letter equals section;
        // for example, section 66 over users sorted A, A, B returns 2. It returns -1 when the data
        // is null or nothing matches.
        List<Object> list = mGroups.get(1).getData();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                UserEntity userBean = (UserEntity) list.get(i);
                String sortStr = userBean.getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * One section of the list: header and footer text plus its child objects; the two-argument
     * constructor leaves footer null.
     */
    public static class Contenter {
        private String header;
        private String footer;
        private List<Object> data;

        public Contenter(String header, String footer, ArrayList<Object> data) {
            this.header = header;
            this.footer = footer;
            this.data = data;
        }

        public Contenter(String header, ArrayList<Object> data) {
            this.header = header;
            this.data = data;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        public List<Object> getData() {
            return data;
        }

        public void setData(List<Object> data) {
            this.data = data;
        }
    }
}
