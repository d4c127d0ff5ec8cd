/*
 * Shows one disk folder, chosen by the "index_id" extra, through DiskFolderList and keeps the list
 * of files checked there. The download label is visible only while at least one file is checked.
 * Tapping it routes the checked list to "/disk/downloadlist" and clears the checks. initView
 * creates both mFolder and mDownload, so it must run before initData and setListener, which use
 * them.
 */
package net.cynefen.ecloud.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.ui.DiskFolderList;

/**
 * A disk folder (route /disk/file, extras "index_id" and "title"). Checked files can be sent to
 * the download list.
 */
public class FileActivity extends BaseActivity {
    private TextView mDownload;
    private DiskFolderList mFolder;
    /**
     * Starts empty and is replaced by the list the folder reports on each selection change.
     */
    private ArrayList<FileList.DataBean> mSelected = new ArrayList<>();

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.disk_file;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_diskfile_title)).setText(getIntent().getStringExtra("title"));
        mDownload = findViewById(R.id.tv_diskfile_download);
        RecyclerView list = findViewById(R.id.disk_file_list);
        SwipeRefreshLayout refresh = findViewById(R.id.disk_file_refresh);
        TextView empty = findViewById(R.id.disk_file_empty);
        mFolder = new DiskFolderList(this, list, refresh, empty, getIntent().getStringExtra("index_id"),
                new DiskFolderList.SelectionListener() {
                    @Override
                    public void onSelectionChanged(ArrayList<FileList.DataBean> selected) {
                        mSelected = selected;
                        // GONE rather than INVISIBLE, so the label takes no space while nothing is
                        // checked.
                        mDownload.setVisibility(selected.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    public void initData() {
        mFolder.load(1);
    }

    @Override
    public void setListener() {
        findViewById(R.id.tv_diskfile_back).setOnClickListener(this);
        mDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_diskfile_back) {
            finish();
        } else if (v.getId() == R.id.tv_diskfile_download) {
            // The checked files go out as the "file" extra before clearSelection runs, so the
            // download list receives them while they are still checked.
            ARouter.getInstance().build("/disk/downloadlist").withSerializable("file", mSelected).navigation();
            mFolder.clearSelection();
        }
    }
}
