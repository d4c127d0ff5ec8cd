// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang, not served here): a RecyclerView
// adapter over groups, each an optional header, its children and an optional footer, laid out
// flat in that order.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    private static final int KIND_HEADER = 0;
    private static final int KIND_CHILD = 1;
    private static final int KIND_FOOTER = 2;
    /** View types are kind * KIND_SPAN + the type the subclass gives, so headers, children and footers never share a type. */
    private static final int KIND_SPAN = 1 << 20;

    protected Context mContext;
    private OnChildClickListener mOnChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return 0;
    }

    public int getFooterViewType(int groupPosition) {
        return 0;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return 0;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    /** {kind, groupPosition, childPosition} of a flat position; -1 child for header and footer. */
    private int[] locate(int position) {
        int groups = getGroupCount();
        for (int g = 0; g < groups; g++) {
            if (hasHeader(g)) {
                if (position == 0) {
                    return new int[]{KIND_HEADER, g, -1};
                }
                position--;
            }
            int children = getChildrenCount(g);
            if (position < children) {
                return new int[]{KIND_CHILD, g, position};
            }
            position -= children;
            if (hasFooter(g)) {
                if (position == 0) {
                    return new int[]{KIND_FOOTER, g, -1};
                }
                position--;
            }
        }
        throw new IndexOutOfBoundsException("position beyond the grouped items");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += getChildrenCount(g) + (hasHeader(g) ? 1 : 0) + (hasFooter(g) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        switch (at[0]) {
            case KIND_HEADER:
                return KIND_HEADER * KIND_SPAN + getHeaderViewType(at[1]);
            case KIND_FOOTER:
                return KIND_FOOTER * KIND_SPAN + getFooterViewType(at[1]);
            default:
                return KIND_CHILD * KIND_SPAN + getChildViewType(at[1], at[2]);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The kind is decoded from the view type here, so every type a subclass returns must lie
        // in 0 to 2^20 − 1; a header type of 2^20 would give 0 * 2^20 + 2^20 = 2^20 and decode as
        // a child of type 0. The library instead picks the layout from the item's position and
        // accepts any type.
        int kind = viewType / KIND_SPAN;
        int type = viewType % KIND_SPAN;
        int layout = kind == KIND_HEADER ? getHeaderLayout(type)
                : kind == KIND_FOOTER ? getFooterLayout(type) : getChildLayout(type);
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[0] == KIND_HEADER) {
            onBindHeaderViewHolder(holder, at[1]);
        } else if (at[0] == KIND_FOOTER) {
            onBindFooterViewHolder(holder, at[1]);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    if (mOnChildClickListener != null && current != RecyclerView.NO_POSITION) {
                        int[] now = locate(current);
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, now[1], now[2]);
                    }
                }
            });
            onBindChildViewHolder(holder, at[1], at[2]);
        }
    }
}
