/*
 * Shows mail types by title and marks, with a check image, the one whose title matches the current
 * default. The default is given at construction and can be changed through setDefault, which
 * redraws every row. Rows are recycled through a HoldView kept in each view's tag.
 */
package net.cynefen.ares.mail.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailType;

public class SendItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<MailType> mItems;
    /**
     * Holds the row bound most recently. It is reassigned on every getView call and is only
     * meaningful during that call.
     */
    private HoldView mHoldView;
    private MailType defaults;
    private Activity mContext;

    public SendItemAdapter(Activity context, List<MailType> items, MailType defaults) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mItems = items;
        this.defaults = defaults;
    }

    public void setDefault(MailType type) {
        this.defaults = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHoldView = new HoldView();
            convertView = mLayoutInflater.inflate(R.layout.layout_item_send, null);
            mHoldView.nameTv = convertView.findViewById(R.id.tv_account_name);
            mHoldView.imgAccountSelected = convertView.findViewById(R.id.img_account_selected);
            convertView.setTag(mHoldView);
        } else {
            mHoldView = (HoldView) convertView.getTag();
        }

        mHoldView.nameTv.setText(mItems.get(position).title());
        // Matching is by title rather than identity, and defaults must be non-null because its
        // title is read here. Both branches set visibility because a recycled row may still show
        // the mark from its previous position. INVISIBLE keeps the image's space, so names stay
        // aligned.
        if (mItems.get(position).title().equals(defaults.title())) {
            mHoldView.imgAccountSelected.setVisibility(View.VISIBLE);
        } else {
            mHoldView.imgAccountSelected.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
    private OnItemClickAccountHeadListener mOnItemClickAccountHeadListener;

    public void setOnItemClickAccountHeadListener(OnItemClickAccountHeadListener listener) {
        this.mOnItemClickAccountHeadListener = listener;
    }

    class HoldView {
        TextView nameTv;
        ImageView imgAccountSelected;
    }

    /**
     * Callback carrying the index of the chosen row.
     */
    public interface OnItemClickAccountHeadListener {
        void onItemClick(int index);
    }

}
