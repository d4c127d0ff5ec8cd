/*
 * Stand-in for easy-adapter's ViewHolder (com.lxj.easyadapter, shipped with XPopup, not served
 * here): finds the row's views by id.
 */
package com.lxj.easyadapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewOrNull(int id) {
        return (T) itemView.findViewById(id);
    }

    public <T extends View> T getView(int id) {
        T view = getViewOrNull(id);
        if (view == null) {
            throw new IllegalArgumentException("No view with id " + id + " in the row");
        }
        return view;
    }

    public ViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }
}
