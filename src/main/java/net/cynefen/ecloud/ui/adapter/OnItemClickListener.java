package net.cynefen.ecloud.ui.adapter;

import android.view.View;

import net.cynefen.ecloud.bean.FileList;

import java.util.List;

/**
 * A tap on a disk list row, with the list the row belongs to.
 */
public interface OnItemClickListener {
    void onItemClick(View itemView, int position, List<FileList.DataBean> datas);
}
