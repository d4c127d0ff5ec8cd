/*
 * ListView adapter for file picker rows. Check state is not kept in the rows but in the static
 * MarkedItemList, keyed by location. getView reads that state on every bind. chooseFile changes
 * it, redraws all rows, and tells the NotifyItemChecked listener. selection_type decides which
 * entries can be checked, and selection_mode decides whether a new check adds to the others or
 * replaces them.
 */
package net.cynefen.filepicker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.cynefen.filepicker.NotifyItemChecked;
import net.cynefen.filepicker.R;
import net.cynefen.filepicker.model.FileListItem;
import net.cynefen.filepicker.model.FilePickerParam;
import net.cynefen.filepicker.model.MarkedItemList;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The rows of a picker list, each with a check box when that kind of entry can be picked.
 */
public class FileListAdapter extends BaseAdapter {
    /**
     * The caller's list itself; changes the caller makes show after notifyDataSetChanged.
     */
    private final ArrayList<FileListItem> listItem;
    private final Context context;
    private final FilePickerParam properties;
    private NotifyItemChecked notifyItemChecked;

    public FileListAdapter(ArrayList<FileListItem> listItem, Context context, FilePickerParam properties) {
        this.listItem = listItem;
        this.context = context;
        this.properties = properties;
    }

    public void setNotifyItemCheckedListener(NotifyItemChecked notifyItemChecked) {
        this.notifyItemChecked = notifyItemChecked;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public FileListItem getItem(int i) {
        return listItem.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses a recycled row when one is given; its child views are still looked up on
            // every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_file_list_item, parent, false);
        }
        final FileListItem item = listItem.get(position);
        TextView name = convertView.findViewById(R.id.fname);
        TextView info = convertView.findViewById(R.id.ftype);
        ImageView type = convertView.findViewById(R.id.image_type);
        CheckBox mark = convertView.findViewById(R.id.file_mark);
        name.setText(item.getFilename());
        type.setImageResource(item.isDirectory() ? R.mipmap.icon_list_folder : R.mipmap.disk_upanddown);
        // Shows the modification time as a short date and time in the device's locale.
        info.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(item.getTime())));
        // Removes any change listener before setChecked, so restoring a recycled box's state fires
        // no callback.
        mark.setOnCheckedChangeListener(null);
        // INVISIBLE rather than GONE keeps the box's space, so names stay aligned across rows.
        mark.setVisibility(canPick(item) ? View.VISIBLE : View.INVISIBLE);
        mark.setChecked(MarkedItemList.hasItem(item.getLocation()));
        // A click listener rather than a change listener: the tap goes through chooseFile, and the
        // redraw that follows sets the box from MarkedItemList.
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile(item);
            }
        });
        return convertView;
    }

    private boolean canPick(FileListItem item) {
        // The "..." entry leads up a folder and can never be checked.
        if ("...".equals(item.getFilename())) {
            return false;
        }
        // FILE_SELECT allows only files, DIR_SELECT only folders, and FILE_AND_DIR_SELECT both.
        return item.isDirectory() ? properties.selection_type != FilePickerParam.FILE_SELECT
                : properties.selection_type != FilePickerParam.DIR_SELECT;
    }

    /** Checks the entry, or unchecks it when it is checked; in single mode it replaces the last. */
    public void chooseFile(FileListItem item) {
        // Repeats the check so that callers other than the check box cannot mark an entry that
        // cannot be picked.
        if (!canPick(item)) {
            return;
        }
        if (MarkedItemList.hasItem(item.getLocation())) {
            MarkedItemList.removeSelectedItem(item.getLocation());
        } else if (properties.selection_mode == FilePickerParam.MULTI_MODE) {
            MarkedItemList.addSelectedItem(item);
        } else {
            // Single mode clears every other check before adding this entry.
            MarkedItemList.addSingleFile(item);
        }
        // Redraws the whole list, because in single mode another row's check may have gone.
        notifyDataSetChanged();
        if (notifyItemChecked != null) {
            notifyItemChecked.notifyCheckBoxIsClicked();
        }
    }
}
