/*
 * Lists mail folders by name for a folder picker screen. setDatas expands the given folders
 * through MailHelper, keeps the result as the backing list, hands that same list to the owning
 * activity's filterFolder and then redraws. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag.
 */
package net.cynefen.ares.mail.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.SelectFolderActivity;
import net.cynefen.ares.mail.util.MailHelper;

public class SelectFolderAdapter extends BaseAdapter {
    private List<MailFolder> folders = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private SelectFolderActivity selectFolderActivity;

    public SelectFolderAdapter(SelectFolderActivity selectFolderActivity) {
        this.selectFolderActivity = selectFolderActivity;
        this.layoutInflater = LayoutInflater.from(selectFolderActivity);
    }

    //更新数据集
    public void setDatas(List<MailFolder> folders) {
        // The old list is emptied before the new one replaces it. The parameter is then
        // reassigned, so the activity and the adapter share the expanded list object.
        this.folders.clear();
        folders = MailHelper.getExpandedFolders(folders);
        this.folders = folders;
        this.selectFolderActivity.filterFolder(folders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the data set is reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh inflation builds a holder. Recycled rows already carry one in their tag, so
        // the id lookup happens once per row view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_select_folder, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.folderNameTextView = convertView.findViewById(R.id.folder_name_tv);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        MailFolder mailFolder = folders.get(position);
        holder.folderNameTextView.setText(mailFolder.getName());

        return convertView;
    }

    class ViewHolder {
        TextView folderNameTextView;
    }
}
