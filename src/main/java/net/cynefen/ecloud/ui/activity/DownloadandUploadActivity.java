/*
 * Sets up a two-page pager: page 0 lists downloads and page 1 lists uploads, and the back and tab
 * labels close the screen or switch pages. initData builds the pager adapter on the pager that
 * initView looks up, so initView must run first. Only the download page gets arguments: a "file"
 * list that holds one entry when the "indexid" extra is present and is empty otherwise.
 */
package net.cynefen.ecloud.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wenld.downloadutils.bean.FileInfo;

import java.util.ArrayList;

import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.ui.fragment.DownloadFileFragment;
import net.cynefen.ecloud.ui.fragment.UploadfileFragment;

/**
 * Downloads and uploads on two tabs (route /disk/download, extras "indexid" and "filename": the
 * disk file to list for download).
 */
public class DownloadandUploadActivity extends BaseActivity {
    private ViewPager mPager;

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.disk_downandup;
    }

    @Override
    public void initView() {
        mPager = findViewById(R.id.vp_downandup);
    }

    @Override
    public void initData() {
        // The list is always passed to the download fragment, even when empty, so the fragment
        // gets a "file" argument either way.
        ArrayList<FileList.DataBean> files = new ArrayList<>();
        String indexId = getIntent().getStringExtra("indexid");
        if (indexId != null) {
            FileInfo info = new FileInfo();
            info.setId(indexId);
            info.setFileName(getIntent().getStringExtra("filename"));
            // Wraps the bare record (id and name only) in a disk list entry, so the download page
            // receives the same type that other disk lists send.
            files.add(new FileList.DataBean(info));
        }
        Bundle args = new Bundle();
        args.putSerializable("file", files);
        final Fragment download = new DownloadFileFragment();
        download.setArguments(args);
        final Fragment upload = new UploadfileFragment();
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state; the other page stays started.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Both fragments are created once, outside the adapter, and returned by position:
                // 0 is the download page and any other position is the upload page.
                return position == 0 ? download : upload;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    public void setListener() {
        findViewById(R.id.tv_downandup_back).setOnClickListener(this);
        findViewById(R.id.tv_tab_download).setOnClickListener(this);
        findViewById(R.id.tv_tab_upload).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_downandup_back) {
            finish();
        } else if (id == R.id.tv_tab_download) {
            // Indices 0 and 1 must match the positions used in getItem.
            mPager.setCurrentItem(0);
        } else if (id == R.id.tv_tab_upload) {
            mPager.setCurrentItem(1);
        }
    }
}
