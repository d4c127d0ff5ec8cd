/*
 * Shows network-disk downloads in two lists: finished ones, read from FileInfoDB where Over is
 * true, and in-progress ones, taken from the "file" intent extra or else from DownloadUtils'
 * records minus the finished ones. Row buttons in the in-progress list call DownloadUtils with an
 * OtherMessage holding the row position, and broadcasts carrying that message back update the
 * matching row's progress. A finished download rebuilds both lists. initData uses the views found
 * in initView, and getinglist must create the adapter before initListener attaches to it.
 */
package net.cynefen.ecloud.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wenld.downloadutils.DownloadUtils;
import com.wenld.downloadutils.bean.FileInfo;
import com.wenld.downloadutils.bean.FileInfoDao;
import com.wenld.downloadutils.db.FileInfoDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.swipemenu.SwipeRecyclerView;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.bean.download.OtherMessage;
import net.cynefen.ecloud.http.HttpUrls;
import net.cynefen.ecloud.ui.adapter.DownListAdapter;
import net.cynefen.ecloud.ui.adapter.DownloadlistAdapter;

public class DownloadActivity extends BaseActivity {
    private LinearLayoutManager linearLayoutManager;
    /**
     * Finished downloads, reloaded from the database on every getinglist call.
     */
    private List<FileInfo> overlList = new ArrayList<>();
    /**
     * In-progress records, used only when there is no intent data to show.
     */
    private List<FileInfo> ingList = new ArrayList<>();
    /**
     * Rows of the in-progress adapter; replaced by the intent extra, so it may be null.
     */
    private List<FileList.DataBean> mDatas = new ArrayList<>();
    private String filename;
    private String downlistid;
    private RecyclerView liv_downlist_ing;
    private SwipeRecyclerView liv_downlist_over;
    private DownListAdapter adapter;
    private DownloadlistAdapter adapterover;
    private ImageView tv_diskdownload_back;
    private TextView tv_downlist_success;
    private Account mAccount;
    private AccountManager mAccountManager;

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {

        return R.layout.disk_downlist;
    }


    @Override
    public void initView() {
        liv_downlist_ing = findViewById(R.id.liv_downlist_ing);
        liv_downlist_over = findViewById(R.id.liv_downlist_over);
        tv_diskdownload_back = findViewById(R.id.tv_diskdownload_back);
        tv_downlist_success = findViewById(R.id.tv_downlist_success);
        tv_diskdownload_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        mAccountManager = AccountManager.getInstance(this);
        mAccount = mAccountManager.getDefaultAccount();
        tv_downlist_success.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(this);
        mDatas.clear();
        // Replaces the list just cleared; it is null when there is no "file" extra, which
        // getinglist checks.
        mDatas = (List<FileList.DataBean>) getIntent().getSerializableExtra("file");

        // Creates the adapter, so it must come before initListener, which calls into that adapter.
        getinglist(true);
        initListener();
        liv_downlist_over.setLayoutManager(linearLayoutManager);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_PAUSE");
        filter.addAction("ACTION_FAILE");
        filter.addAction("ACTION_WAIT_DownLoad");
        // Only broadcasters holding the "net.cynefen.disksend" permission reach this receiver. It is
        // unregistered in onDestroy.
        registerReceiver(mReceiver, filter, "net.cynefen.disksend", null);
    }


    private void initListener() {
        adapter.setLoderListener(new DownListAdapter.IDownLoderListener() {
            @Override
            public void start(String id, String url, String file_name, int position) {
                OtherMessage message = new OtherMessage();
                message.setPostion(position);
                message.setId("1");
                // URL comes from scene 13 with "?is_cdn=0" added to the id on the disk base URL,
                // and the disk token and email go with the request; the position in OtherMessage
                // lets the receiver find this row again.
                DownloadUtils.startDownload(DownloadActivity.this, id, HttpUrls.getRequestUrl(13, id + "?is_cdn=0", HttpUrls.getDiskUrl()), file_name, message, mAccount.getDisktoken(), mAccount.getEmail());
            }

            @Override
            public void stop(String url, int position) {
                DownloadUtils.stopById(url);
            }

            @Override
            public void reload(String url, int position) {
                OtherMessage message = new OtherMessage();
                message.setPostion(position);
                message.setId("1");
                // Restarts by url with the same kind of position message and the disk token.
                DownloadUtils.ReDownLoadById(DownloadActivity.this, url, message, mAccount.getDisktoken());
            }

            @Override
            public void delete(String url, int position) {
                OtherMessage message = new OtherMessage();
                message.setPostion(position);
                message.setId("1");
                DownloadUtils.delete(url, message);
            }
        });
    }


    /**
     * 获取进行中的列表
     */
    private void getinglist(Boolean flag) {
        overlList = new FileInfoDB().getQueryBuilder().where(FileInfoDao.Properties.Over.eq(true)).list();
        if ( mDatas != null ) {
            for ( int i = 0; i < overlList.size(); i++ ) {
                for ( int j = 0; j < mDatas.size(); j++ ) {
                    // Items are matched by index id: matches get status "3", and with flag false
                    // (after a finish) they are also removed from mDatas.
                    if ( overlList.get(i).getId().equals(mDatas.get(j).getIndex_id()) ) {
                        mDatas.get(j).setStstus("3");
                        if ( flag == false ) {
                            mDatas.remove(j);
                        }
                    }
                }
            }
        }


        getoverlist();


        // A new adapter on each call starts with an empty file-info map and no listener, which is
        // why the ACTION_FINISH path calls initListener again.
        adapter = new DownListAdapter(DownloadActivity.this);
        liv_downlist_ing.setLayoutManager(new LinearLayoutManager(this));
        liv_downlist_ing.setAdapter(adapter);
        if ( mDatas != null && mDatas.size() != 0 ) {
            updateUI();
        } else {
            // Fallback when there is no intent data or all of it was removed as finished.
            ingList = DownloadUtils.getAllFileInfos();
            for ( int i = 0; i < ingList.size(); i++ ) {
                for ( int j = 0; j < overlList.size(); j++ ) {
                    if ( overlList.get(j).getId().equals(ingList.get(i).getId()) ) {
                        ingList.remove(i);
                        // Stepping back re-checks the same index after a removal; example: ingList
                        // [A, B] with A finished removes A at i 0, i goes to -1 then 0, so B is
                        // checked next.
                        i--;
                        break;
                    }
                }
            }
            if ( ingList != null || ingList.size() != 0 ) {
                mDatas = new ArrayList<>();
                for ( FileInfo fileInfo : ingList ) {
                    mDatas.add(new FileList.DataBean(fileInfo));
                }
                updateUI();
            }

        }
    }

    private String getdate() {
        // Fourteen-digit timestamp, year down to seconds, in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }

    /**
     * 获取已完成列表
     */
    private void getoverlist() {
        // The finished header is shown only when finished items exist.
        if ( (overlList.size() == 0) ) {
            tv_downlist_success.setVisibility(View.GONE);
        } else {
            tv_downlist_success.setVisibility(View.VISIBLE);
            adapterover = new DownloadlistAdapter(this, overlList);
            liv_downlist_over.setAdapter(adapterover);
        }
    }

    @Override
    public void setListener() {
    }

    /**
     * Registered in initData with a permission and unregistered in onDestroy.
     */
    BroadcastReceiver mReceiver = new MyBroadcastReceiver();
    boolean flag = false;

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example if initData did not run; catching it still lets super.onDestroy
        // run.
        try {
            unregisterReceiver(mReceiver);
        } catch ( Exception e ) {
        }
        super.onDestroy();
    }


    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once for every action; the branches that update a row use its position, so
            // senders must include this extra.
            OtherMessage otherMessage = (OtherMessage) intent.getSerializableExtra("other_Message");
            if ( "ACTION_WAIT_DownLoad".equals(intent.getAction()) ) {
                //等待下载
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if ( fileInfo != null ) {
                    // Storing the record lets later ACTION_UPDATE broadcasts for the same id find
                    // it.
                    adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
                    updateUIbyPostion(fileInfo, otherMessage.getPostion());
                }
            } else if ( "ACTION_UPDATE".equals(intent.getAction()) ) {
                //更新进度
                int finished = intent.getIntExtra("finished", 0);
                String id = intent.getStringExtra("id");
                // Progress arrives as a bare id and count; only ids already in the map are
                // updated, and others are ignored.
                FileInfo fileInfo = (FileInfo) adapter.getFileInfoMap().get(id);
                if ( fileInfo != null ) {
                    fileInfo.setFinished(finished);
                    updateUIbyPostion(fileInfo, otherMessage.getPostion());
                }
            } else if ( "ACTION_FINISH".equals(intent.getAction()) ) {
                //下载完成
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if ( fileInfo != null ) {
                    adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
                    updateUIbyPostion(fileInfo, otherMessage.getPostion());
                    ToastUtil.showToast(DownloadActivity.this, "文件下载完成");
                    // Rebuilds the lists with flag false so the finished item leaves the
                    // in-progress data; the new adapter gets the row buttons' listener again.
                    getinglist(false);
                    initListener();
                }
            } else if ( "ACTION_PAUSE".equals(intent.getAction()) ) {
                //停止下载
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if ( fileInfo != null ) {
                    adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
                    updateUIbyPostion(fileInfo, otherMessage.getPostion());
                }
            } else if ( "ACTION_FAILE".equals(intent.getAction()) ) {
                //下载失败
            }
        }
    }

    private void updateUI() {

        for ( FileList.DataBean next : mDatas ) {
            // Looks up the saved record by index id; the first match is used.
            List<FileInfo> fileInfos = new FileInfoDB().getQueryBuilder().where(FileInfoDao.Properties.Id.eq(next.getIndex_id())).list();
            if ( fileInfos != null && fileInfos.size() > 0 ) {
                FileInfo fileInfo = fileInfos.get(0);
                adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
            } else {
                // With no saved record, a placeholder with empty url, the id and the storage name
                // lets the row be drawn before any download starts.
                FileInfo fileInfo = new FileInfo();
                fileInfo.setUrl("");
                fileInfo.setId(next.getIndex_id());
                fileInfo.setFileName(next.getStorage_name());
                adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
            }
        }
        // The map is keyed by id, so a repeated id keeps the last record put.
        bindList(mDatas);
    }


    public void bindList(List<FileList.DataBean> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    public void updateUIbyPostion(FileInfo mFileInfo, int postion) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) liv_downlist_ing.getLayoutManager());
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int nowposition = postion;
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        //判断显示范围
        if ( nowposition - firstPosition >= 0 && lastPosition - nowposition >= 0 ) {
            View visibleChild = layoutManager.findViewByPosition(nowposition);
            if ( visibleChild != null ) {

                DownListAdapter.Holder mHolder = (DownListAdapter.Holder) liv_downlist_ing.getChildViewHolder(visibleChild);
                if ( mHolder == null )
                    return;
                if ( mFileInfo == null )
                    return;
                // Updates the visible holder's progress in place, without rebinding the whole row.
                DownListAdapter.bindProgress(mHolder, mFileInfo);
            } else {
                // In range but with no view yet, only that one row is rebound through the adapter.
                adapter.notifyItemChanged(postion);

            }
        }
    }

}
