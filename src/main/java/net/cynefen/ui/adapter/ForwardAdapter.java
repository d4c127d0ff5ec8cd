/*
 * Feeds a pinned-section list view in which position 0 is a header row and every later position is
 * an entry row. Both kinds use one layout: getView shows the header block and hides the entry
 * block and divider at position 0, and does the reverse elsewhere. The held list only sets the row
 * count, and no row reads its elements. setForwardConversations replaces the list and triggers a
 * redraw. A new adapter starts with an empty list and so shows no rows.
 */
package net.cynefen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.PinnedSectionListView;

public class ForwardAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * View type of the header row; getItemViewType returns it only for position 0, and ITEM for
     * every other position.
     */
    public static final int SECTION = 1;
    public static final int ITEM = 0;

    /**
     * Raw list whose size alone is used, through getCount.
     */
    private List mForwardConversations;
    private Context mContext;
    private Account mAccount;

    public ForwardAdapter(Context context, Account account){
        this.mContext = context;
        this.mAccount = account;
        mForwardConversations = new ArrayList();
    }
   @Override
    public int getCount() {
        return mForwardConversations.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        return position==0?SECTION:ITEM;
    }
    @Override
    public boolean isItemViewTypePinned(int position) {
        return position==SECTION;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_forword, null);
            holder.forwordRecentLayout=convertView.findViewById(R.id.ly_forword_recent);
            holder.forwordLayout=convertView.findViewById(R.id.ly_forword);
            holder.forwardHeadImg= convertView.findViewById(R.id.img_forward_head);
            holder.forwardName= convertView.findViewById(R.id.tv_forward_name);
            holder.forwordLineView= convertView.findViewById(R.id.view_forword_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch sets all three views, so a row's look depends only on its position and
        // never on the row it was recycled from.
        if(position==0){
            holder.forwordRecentLayout.setVisibility(View.VISIBLE);
            holder.forwordLayout.setVisibility(View.GONE);
            holder.forwordLineView.setVisibility(View.GONE);
        }else{
            holder.forwordRecentLayout.setVisibility(View.GONE);
            holder.forwordLayout.setVisibility(View.VISIBLE);
            holder.forwordLineView.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    /**
     * Replaces the list and redraws. A null list would make the next getCount throw.
     */
    public void setForwardConversations(List forwardConversations) {
        this.mForwardConversations=forwardConversations;
        notifyDataSetChanged();
    }

    class ViewHolder {
        LinearLayout forwordLayout;
        LinearLayout forwordRecentLayout;
        CircleImageView forwardHeadImg;
        TextView forwardName;
        View forwordLineView;
    }

}
