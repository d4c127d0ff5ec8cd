/*
 * Shows the download list. onCreateView inflates the layout and then calls initData, which creates
 * the adapter and fills it from the "file" argument and the local FileInfo database. It next calls
 * initListener, which wires the adapter's row buttons, and registers a broadcast receiver for
 * download progress actions. updateUI gives each list item an entry in the adapter's file-info map
 * before binding. The receiver then updates those entries and redraws single rows through
 * updateUIbyPostion. The receiver is unregistered in onDestroyView.
 */
package net.cynefen.ecloud.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wenld.downloadutils.DownloadUtils;
import com.wenld.downloadutils.bean.FileInfo;
import com.wenld.downloadutils.bean.FileInfoDao;
import com.wenld.downloadutils.db.FileInfoDB;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.swipemenu.SwipeRecyclerView;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.bean.download.OtherMessage;
import net.cynefen.ecloud.ui.adapter.DownListAdapter;

/**
 *  下载列表
 */
public class DownloadFileFragment extends BaseFragment  {
    /**
     * Hosts the adapter rows; updateUIbyPostion casts its layout manager to LinearLayoutManager,
     * so it must stay a linear one.
     */
    RecyclerView liv_downlist_ing;
    SwipeRecyclerView liv_downlist_over;

    List<FileInfo> aallList=new ArrayList<>();
    /**
     * Replaced in initData by the list passed under the "file" argument; each item's index id keys
     * the adapter's file-info map.
     */
    List<FileList.DataBean> mDatas =new ArrayList<FileList.DataBean>();
    DownListAdapter adapter;
    String filename;
    String downlistid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.disk_downlist, container, false);
        liv_downlist_ing=v.findViewById(R.id.liv_downlist_ing);
        liv_downlist_over=v.findViewById(R.id.liv_downlist_over);

        // initData must run before initListener, because it creates the adapter that initListener
        // dereferences.
        initData();

        initListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WAIT_DownLoad");
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_PAUSE");
        filter.addAction("ACTION_FAILE");
        // The permission argument restricts delivery to broadcasters holding
        // "net.cynefen.disksend".
        getActivity().registerReceiver(mReceiver, filter, "net.cynefen.disksend", null);
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.disk_downlist;
    }

    private void initListener() {
        adapter.setLoderListener(new DownListAdapter.IDownLoderListener() {

            @Override
            public void start(String url, String name, String fileid, final int position) {
                final OtherMessage otherMessage = new OtherMessage();
                otherMessage.setPostion(position);
                otherMessage.setId("1");
            }

            @Override
            public void stop(String fileid, int position) {
                DownloadUtils.stopById(fileid);
            }

            @Override
            public void reload(String fileid, int position) {
                final OtherMessage otherMessage = new OtherMessage();
                otherMessage.setPostion(position);
                otherMessage.setId("1");
            }

            @Override
            public void delete(String fileid, int position) {
                // Packs the row position with the file id for DownloadUtils.delete; the receiver
                // expects an OtherMessage carrying a position in each broadcast's "other_Message"
                // extra.
                final OtherMessage otherMessage = new OtherMessage();
                otherMessage.setPostion(position);
                otherMessage.setId("1");

                DownloadUtils.delete(fileid,otherMessage);
            }
        });
    }


    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {
        // getArguments returns null when no arguments were set, in which case the getSerializable
        // call below throws; callers must supply a "file" entry.
        Bundle bundle= this.getArguments();

        //查完成下载表中的内容 更新UI
        FileInfoDB dbFormbase=new FileInfoDB();
        // Loads every FileInfo row whose Over flag is true; this list only feeds the toast that
        // follows.
        aallList= (List<FileInfo>) dbFormbase.getQueryBuilder().where(FileInfoDao.Properties.Over.eq(true)).list();
        ToastUtil.showToast(getActivity(),aallList.toString());

        //查正在下载列表
        adapter = new net.cynefen.ecloud.ui.adapter.DownListAdapter(getActivity());
        liv_downlist_ing.setLayoutManager(new LinearLayoutManager(getActivity()));
        liv_downlist_ing.setAdapter(adapter);


        mDatas.clear();
        mDatas= (List<FileList.DataBean>) bundle.getSerializable("file");

        // A null or empty argument list leaves the adapter attached with no data bound.
        if(mDatas==null||mDatas.size()==0){
            return;
        }else {
            // With more than one entry, each entry whose storage type is "1" gets ".zip" appended,
            // so "photos" becomes "photos.zip"; a single entry keeps its name.
            if (mDatas.size() > 1) {//文件夹
                for (int i = 0; i < mDatas.size(); i++) {
                    if(mDatas.get(i).getStorage_type().equals("1")){
                        mDatas.get(i).setStorage_name(mDatas.get(i).getStorage_name() + ".zip");
                    }
                }
                updateUI();
            } else {//文件
                updateUI();
            }
        }
    }

    @Override
    public void setListener() {

    }
    /**
     * Every handled broadcast must carry an OtherMessage under "other_Message", since its position
     * selects the row to redraw. WAIT, FINISH and PAUSE replace the map entry with the received
     * FileInfo. UPDATE only changes the finished count on an existing entry.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OtherMessage otherMessage = (OtherMessage) intent.getSerializableExtra("other_Message");
            if ("ACTION_WAIT_DownLoad".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (fileInfo == null) {
                } else {
                    adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
                    updateUIbyPostion(fileInfo, otherMessage.getPostion());
                }
            } else if ("ACTION_UPDATE".equals(intent.getAction())) {
                // Ids not already in the adapter's map are ignored, because the lookup returns
                // null.
                int finished = intent.getIntExtra("finished", 0);
                String id = intent.getStringExtra("id");
                FileInfo fileInfo = (FileInfo) adapter.getFileInfoMap().get(id);
                if (fileInfo != null) {
                    fileInfo.setFinished(finished);
                    updateUIbyPostion(fileInfo, otherMessage.getPostion());
                }
            } else if ("ACTION_FINISH".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (fileInfo != null) {
                    adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
                    updateUIbyPostion(fileInfo, otherMessage.getPostion());
                }
            } else if ("ACTION_PAUSE".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (fileInfo == null) {
                } else {
                    adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
                    updateUIbyPostion(fileInfo, otherMessage.getPostion());
                }
            } else if ("ACTION_FAILE".equals(intent.getAction())) {
            }
        }
    };
    @Override
    public void onDestroyView() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch keeps that from breaking teardown.
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void decodeArguments() {

    }
    /**
     * Each item is matched by index id against the database. A stored record is reused with its
     * saved progress; otherwise a placeholder with an empty url, the id and the display name is
     * added. Either way every row has a map entry before the whole list is bound.
     */
    private void updateUI() {
        for (int i = 0; i < mDatas.size(); i++) {
            FileInfo fileInfo ;
            FileInfoDB fileInfoDB = new FileInfoDB();
            List<FileInfo> fileInfos = fileInfoDB.getQueryBuilder().where(FileInfoDao.Properties.Id.eq(mDatas.get(i).getIndex_id())).list();
            if (fileInfos != null && fileInfos.size() > 0) {
                fileInfo = fileInfos.get(0);
                adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
            }else{ //数据库没有存
                fileInfo = new FileInfo();
                fileInfo.setUrl("");
                fileInfo.setId(mDatas.get(i).getIndex_id());
                fileInfo.setFileName(mDatas.get(i).getStorage_name());
                adapter.getFileInfoMap().put(fileInfo.getId(), fileInfo);
            }
        }
        bindList(mDatas);
    }
    /**
     * The parameter shadows the field; the adapter receives whichever list is passed in, and every
     * row is redrawn.
     */
    public void bindList( List<FileList.DataBean> mDatas) {
        adapter.setData(mDatas);
        adapter.notifyDataSetChanged();
    }
    /**
     * Refreshes one row's progress without rebinding the whole list.
     */
    public void updateUIbyPostion(FileInfo fileInfo, int postion) {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) liv_downlist_ing
                .getLayoutManager();
        // start holds the last visible position and end holds the first visible one, so the check
        // keeps postion within that range. For example, with first 2 and last 6, postion 4 passes
        // (4-2>=0, 6-4>=0), while postion 8 fails and nothing is redrawn.
        int start = mLayoutManager.findLastVisibleItemPosition();
        int end = mLayoutManager.findFirstVisibleItemPosition();

        if (postion - end >= 0 && start - postion >= 0) {
            // An attached view has its progress drawn straight into its holder; if the view is in
            // range but not attached, the code falls back to notifyItemChanged.
            View convertView = mLayoutManager.findViewByPosition(postion);
            if (convertView != null) {
                // The cast assumes every holder in this list is a DownListAdapter.Holder.
                net.cynefen.ecloud.ui.adapter.DownListAdapter.Holder holder=(net.cynefen.ecloud.ui.adapter.DownListAdapter.Holder)
                        liv_downlist_ing.getChildViewHolder(convertView);
                if (holder == null)
                    return;
                if (fileInfo == null)
                    return;
                net.cynefen.ecloud.ui.adapter.DownListAdapter.bindProgress(holder, fileInfo);
            } else {
                adapter.notifyItemChanged(postion);
            }
        }


    }

}
