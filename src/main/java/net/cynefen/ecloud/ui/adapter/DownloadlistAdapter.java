/*
 * Lists downloaded files held as FileInfo records, showing each one's name, finish-time text and
 * finished byte count as a size. Each row is a swipe layout. A left drag reveals a delete button
 * that removes the file from the download directory, then drops its download record and list entry
 * and redraws the list. A tap on the row asks OpenFileTypeUtil to open that file's folder path.
 * The adapter edits the list passed to its constructor in place, so the caller's list loses
 * deleted entries too.
 */
package net.cynefen.ecloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wenld.downloadutils.DownloadUtils;
import com.wenld.downloadutils.bean.FileInfo;
import com.wenld.downloadutils.constant.DownloadConfig;

import java.util.List;

import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.swipemenu.SwipeRightLayout;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.utils.BytetoKbUtils;

public class DownloadlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Held by reference and shrunk by deletions; getItemCount reads its size directly, with no
     * footer row.
     */
    List<FileInfo> list;
    LayoutInflater mInflater;

    public DownloadlistAdapter(Context context, List<FileInfo> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.disk_downlistitem, parent, false);
        return new DownloadlistViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DownloadlistViewholder) {
            final DownloadlistViewholder viewholder = (DownloadlistViewholder) holder;
            viewholder.tv_diskdownlistitem_name.setText(list.get(position).getFileName());
            viewholder.tv_diskdownlistitem_time.setText(list.get(position).getOvertime());
            // The finished count is turned into text and parsed back as a long, so its decimal
            // text must fit a long or parseLong throws.
            viewholder.tv_diskdownlistitem_size.setText(BytetoKbUtils.getNetFileSizeDescription(Long.parseLong(list.get(position).getFinished() + "")));
            // The handler keeps the position from this bind; notifyDataSetChanged after a removal
            // rebinds every row, which gives each handler its new position.
            viewholder.swipe_right_menu_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = DownloadConfig.getFileDir() + "/" + list.get(position).getFileName();
                    // The disk file is deleted first, and only when that succeeds are the download
                    // record and list entry removed, so a failed delete leaves the row as it was.
                    if (OpenFileTypeUtil.delete(path, context)) {
                        ToastUtil.showToast(context, "删除成功");
                        // Runs before list.remove, while position still points at this entry.
                        DownloadUtils.delete(list.get(position), position);
                        list.remove(position);
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(context, "删除失败");
                    }
                }
            });
            // Rows are recycled, so a view left swiped open by another entry is closed before it
            // shows this one.
            viewholder.swipe_wrapper.close();
            viewholder.swipe_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = DownloadConfig.getFileDir() + "/" + list.get(position).getFileName();
                    OpenFileTypeUtil.openAssignFolder(path, context);
                }
            });
            // Only a leftward drag is allowed, which is the direction that exposes the delete
            // button.
            viewholder.swipe_wrapper.setmSwipeDetector(new SwipeRightLayout.SwipeDetector() {
                @Override
                public boolean canDragToLeft() {
                    return true;
                }

                @Override
                public boolean canDragToRight() {
                    return false;
                }

                @Override
                public boolean canSwipe() {
                    return true;
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DownloadlistViewholder extends RecyclerView.ViewHolder {
        TextView tv_diskdownlistitem_name;
        TextView tv_diskdownlistitem_time;
        TextView tv_diskdownlistitem_size;
        RelativeLayout swipe_right_menu_del;
        SwipeRightLayout swipe_wrapper;

        public DownloadlistViewholder(@NonNull View itemView) {
            super(itemView);
            swipe_wrapper = itemView.findViewById(R.id.swipe_downlistitem);
            tv_diskdownlistitem_name = itemView.findViewById(R.id.tv_diskdownlistitem_name);
            tv_diskdownlistitem_time = itemView.findViewById(R.id.tv_diskdownlistitem_time);
            tv_diskdownlistitem_size = itemView.findViewById(R.id.tv_diskdownlistitem_size);
            swipe_right_menu_del = itemView.findViewById(R.id.swipe_right_menu_del);
        }
    }
}
