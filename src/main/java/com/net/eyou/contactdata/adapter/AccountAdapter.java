/*
 * Shows a list of StructEvent items as rows of one CheckedTextView each: the row text is the
 * item's name, and the check mark is on when getIs_default() returns 1. A tap on the text reports
 * the row's position to the one listener given through setOnItemClickAccountHeadListener; until
 * one is set, taps do nothing. The list passed to the constructor is used directly, not copied.
 */
package com.net.eyou.contactdata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.net.eyou.contactdata.R;

import java.util.List;

import net.cynefen.ares.account.StructEvent;

/**
 * 搜索范围弹出框的列表：每行一个通讯录类型（StructEvent），当前默认的一项打勾。
 */
public class AccountAdapter extends BaseAdapter {

    public interface OnItemClickAccountHeadListener {
        void onItemClick(int position);
    }

    private final LayoutInflater mInflater;
    private final List<StructEvent> mItems;
    private OnItemClickAccountHeadListener mListener;

    public AccountAdapter(Context context, List<StructEvent> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public void setOnItemClickAccountHeadListener(OnItemClickAccountHeadListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text, check state and click listener until all three are
        // set again below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_struct_account, parent, false);
        }
        CheckedTextView nameView = convertView.findViewById(R.id.tv_struct_name);
        StructEvent item = mItems.get(position);
        nameView.setText(item.getName());
        nameView.setChecked(item.getIs_default() == 1);
        // Rebinding replaces the listener, so a recycled row reports its new position, not the one
        // it first showed.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
