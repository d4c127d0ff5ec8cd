/*
 * Lists FileList entries as rows followed by one footer row reporting load-more state. Folders,
 * whose storage type is "1", get a folder icon, no size and no check box. Other entries get a
 * download icon when their status is "3" or a combined icon otherwise, plus a formatted size and a
 * check box drawn from isSelect. Taps on a row's first child go to the OnItemClickListener with
 * the tapped position and the list, while check box taps go through the adapter's own onClick to
 * the Callback given at construction, with the box's tag holding its row position. Data changes
 * come through notifyAdapter, AddHeaderItem and AddFooterItem, and footer state through
 * changeMoreStatus or noMoreStatus, each redrawing the full list.
 */
package net.cynefen.ecloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.util.DateUtils;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.utils.BytetoKbUtils;

/**
 * Acts as the one click listener for every row's check box, so no handler object is made per bind.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;


    Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Receives every check box tap through onClick, so it must be non-null before any box is
     * tapped.
     */
    Callback callback;
    int mEditMode = MYLIVE_MODE_CHECK;
    private static final int MYLIVE_MODE_CHECK = 0;
    List<FileList.DataBean> list;
    LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private int mLoadMoreStatus = 0;


    public RecyclerViewAdapter(Context context, List<FileList.DataBean> list, Callback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public void onClick(View v) {
        callback.itemclick(v);
    }


    /**
     * With isAddMore false the adapter swaps in the given list object; with true it appends the
     * entries to the current list, which may be the caller's list from the constructor.
     */
    public void notifyAdapter(List<FileList.DataBean> list, boolean isAddMore) {
        if (!isAddMore) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 当前正在展示的数据
     */
    public List<FileList.DataBean> getFileList() {
        // Returns the live list, creating and keeping an empty one when it is null.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
            return new RecyclerViewViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerViewViewHolder) {
            final RecyclerViewViewHolder recyclerViewViewHolder = (RecyclerViewViewHolder) holder;
            // Each branch sets both the icon and the size text, since recycled rows would
            // otherwise show an earlier entry's values.
            if (list.get(position).getStorage_type().equals("1")) {
                recyclerViewViewHolder.im_main_photo.setImageResource(R.mipmap.icon_list_folder);
                recyclerViewViewHolder.tv_main_size.setText("");
            } else {
                if (list.get(position).getStstus().equals("3")) {
                    recyclerViewViewHolder.im_main_photo.setImageResource(R.mipmap.disk_down);
                } else {
                    recyclerViewViewHolder.im_main_photo.setImageResource(R.mipmap.disk_upanddown);
                }
                // file_size must be a decimal byte count that fits a long, or parseLong throws.
                recyclerViewViewHolder.tv_main_size.setText(BytetoKbUtils.getNetFileSizeDescription(Long.parseLong(list.get(position).getFile_size())));
            }

            recyclerViewViewHolder.tv_main_name.setText(list.get(position).getStorage_name());
            recyclerViewViewHolder.tv_main_time.setText(DateUtils.stampToDate(list.get(position).getCreate_time()));
            // The row root must be a RelativeLayout whose first child is the tap target, so child
            // order in recyclerview_item matters.
            RelativeLayout siteLayout = (RelativeLayout) recyclerViewViewHolder.itemView;
            View mainLayout = siteLayout.getChildAt(0);
            if (mOnItemClickListener != null) {
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taken at tap time rather than from the bind, so it matches where the row
                        // now sits.
                        int position = recyclerViewViewHolder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(recyclerViewViewHolder.itemView, position, list);
                    }
                });

            }
            recyclerViewViewHolder.mCheckBox.setOnClickListener(this);
            // Reset on every bind so a recycled box reports this row's position, not the one it
            // was last bound to.
            recyclerViewViewHolder.mCheckBox.setTag(position);
            // Folders cannot be checked; a file's box is made visible again because a reused row
            // may last have shown a folder.
            if (list.get(position).getStorage_type().equals("1")) {
                recyclerViewViewHolder.mCheckBox.setVisibility(View.GONE);
            } else {
                recyclerViewViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                if (list.get(position).isSelect()) {

                    recyclerViewViewHolder.mCheckBox.setImageResource(R.mipmap.check);
                } else {
                    recyclerViewViewHolder.mCheckBox.setImageResource(R.mipmap.nocheck);
                }
            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Status values other than the three constants leave the footer text as it was.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mTvLoadText.setText(R.string.list_load_more);
                    break;
                case LOADING_MORE:
                    footerHolder.mTvLoadText.setText(R.string.list_loading_more);
                    break;
                case NO_LOAD_MORE:
                    footerHolder.mTvLoadText.setText(R.string.list_load_over);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The final position is the footer: two entries give a count of 3, positions 0 and 1 are
        // items and 2 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public int getItemCount() {
        return list.size() + 1;
    }


    public class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
        ImageView mCheckBox;
        ImageView im_main_photo;
        TextView tv_main_name;
        TextView tv_main_time;
        TextView tv_main_size;
        TextView tv_main_more;

        public RecyclerViewViewHolder(@NonNull View itemView) {
            super(itemView);
            im_main_photo = itemView.findViewById(R.id.im_main_photo);
            tv_main_name = itemView.findViewById(R.id.tv_main_name);
            tv_main_time = itemView.findViewById(R.id.tv_main_time);

            mCheckBox = itemView.findViewById(R.id.check_box_select);
            tv_main_size = itemView.findViewById(R.id.tv_main_size);
        }
    }

    // 设置点击事件
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public void setEditMode(int state) {
        mEditMode = state;
        notifyDataSetChanged();
    }

    // 添加新的数据到Headerview处
    public void AddHeaderItem(List<FileList.DataBean> list) {
        this.list.addAll(0, list);
        notifyDataSetChanged();
    }

    // 添加新的数据到Footerview出
    public void AddFooterItem(List<FileList.DataBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        LinearLayout mLoadLayout;

        public FooterViewHolder(@NonNull View footerView) {
            super(footerView);
            mTvLoadText = footerView.findViewById(R.id.tvLoadText);
            mLoadLayout = footerView.findViewById(R.id.loadLayout);
        }
    }


    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    public void noMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the owner to react to check box taps.
     */
    public interface Callback {
        void itemclick(View view);
    }
}
