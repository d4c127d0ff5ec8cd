/*
 * Drives a RecyclerView for one disk folder. load(page) asks DiscProtocol for a page of the
 * folder, parses it into FileList and hands it to the adapter, the first page as a fresh copy.
 * Stopping on the last row loads the next page, and swipe-to-refresh reloads page 1. A row tap
 * opens a sub-folder screen, previews a file found in the download directory, or else toggles its
 * check. The select flags on the adapter's beans are the selection, and every change sends the
 * whole checked list to the listener. Nothing is fetched until the owner calls load.
 */
package net.cynefen.ecloud.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wenld.downloadutils.constant.DownloadConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.http.DiscProtocol;
import net.cynefen.ecloud.ui.adapter.OnItemClickListener;
import net.cynefen.ecloud.ui.adapter.RecyclerViewAdapter;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One disk folder shown in a list, for the disk tab and the folder screen: loads it page by page
 * (scene 3), opens sub-folders on their own screen, previews downloaded files and keeps the
 * files checked for download.
 */
public class DiskFolderList {

    /** Told each time the checked files change. */
    public interface SelectionListener {
        /**
         * Gets a new list each time, holding only beans now in the adapter.
         */
        void onSelectionChanged(ArrayList<FileList.DataBean> selected);
    }

    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final SwipeRefreshLayout mRefresh;
    private final TextView mEmpty;
    private final String mIndexId;
    private final SelectionListener mListener;
    private final RecyclerViewAdapter mAdapter;
    /**
     * mPage is the last page loaded successfully; mTotalPage starts at 1 so no next page is asked
     * for before the first answer.
     */
    private int mPage = 1;
    private int mTotalPage = 1;
    /**
     * Set while a request is pending, so the scroll listener does not start a second one.
     */
    private boolean mLoading;

    public DiskFolderList(Context context, RecyclerView recyclerView, SwipeRefreshLayout refresh, TextView empty,
                          String indexId, SelectionListener listener) {
        mContext = context;
        mRecyclerView = recyclerView;
        mRefresh = refresh;
        mEmpty = empty;
        // A null id becomes an empty string, so the request always gets a string.
        mIndexId = indexId == null ? "" : indexId;
        mListener = listener;
        mAdapter = new RecyclerViewAdapter(context, new ArrayList<FileList.DataBean>(), new RecyclerViewAdapter.Callback() {
            @Override
            public void itemclick(View view) {
                // The check box's view carries its row position as an Integer tag.
                toggle((Integer) view.getTag());
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, List<FileList.DataBean> datas) {
                open(datas.get(position), position);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mLoading
                        && layoutManager.findLastVisibleItemPosition() + 1 == mAdapter.getItemCount()) {
                    // With total_page "3", stopping at the end after page 1 loads page 2; after
                    // page 3 it only shows that there is no more.
                    if (mPage < mTotalPage) {
                        mAdapter.changeMoreStatus(RecyclerViewAdapter.LOADING_MORE);
                        load(mPage + 1);
                    } else {
                        mAdapter.noMoreStatus(RecyclerViewAdapter.NO_LOAD_MORE);
                    }
                }
            }
        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh starts over from page 1.
                load(1);
            }
        });
    }

    public void load(final int page) {
        // The token is read from the default account on every load.
        String diskToken = AccountManager.getInstance(mContext).getDefaultAccount().getDisktoken();
        mLoading = true;
        DiscProtocol.getInstance().getFilelist(diskToken, mIndexId, String.valueOf(page), new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                // The body is decoded as UTF-8 before fastjson parses it.
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // On failure the list already loaded stays; the empty text shows only if nothing
                // is loaded yet.
                mLoading = false;
                mRefresh.setRefreshing(false);
                mEmpty.setVisibility(mAdapter.getFileList().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                mLoading = false;
                mRefresh.setRefreshing(false);
                FileList fileList = JSON.parseObject(response.toJSONString(), FileList.class);
                // A missing data array counts as an empty page.
                List<FileList.DataBean> data = fileList.getData() == null
                        ? new ArrayList<FileList.DataBean>() : fileList.getData();
                // mPage moves only on success, so a failed next-page request is tried again on the
                // next scroll to the end.
                mPage = page;
                // A missing total_page means one page; Integer.parseInt throws on text that is not
                // a number.
                mTotalPage = fileList.getTotal_page() == null ? 1 : Integer.parseInt(fileList.getTotal_page());
                mAdapter.notifyAdapter(page == 1 ? new ArrayList<>(data) : data, page > 1);
                mAdapter.changeMoreStatus(mPage < mTotalPage ? RecyclerViewAdapter.PULLUP_LOAD_MORE
                        : RecyclerViewAdapter.NO_LOAD_MORE);
                mEmpty.setVisibility(mAdapter.getFileList().isEmpty() ? View.VISIBLE : View.GONE);
                // After a first-page load the listener is told again, so it matches the beans now
                // in the list.
                if (page == 1) {
                    notifySelection();
                }
            }
        });
    }

    /** Folders open on their own screen; a file already downloaded opens in the preview. */
    private void open(FileList.DataBean bean, int position) {
        // Folders open on a new screen with their index_id and name as title.
        if ("1".equals(bean.getStorage_type())) {
            ARouter.getInstance().build("/disk/file")
                    .withString("index_id", bean.getIndex_id())
                    .withString("title", bean.getStorage_name())
                    .navigation();
            return;
        }
        // The local copy is looked up by name in the download directory; with no directory there
        // is no local file.
        File local = DownloadConfig.getFileDir() == null ? null : new File(DownloadConfig.getFileDir(), bean.getStorage_name());
        if (local != null && local.isFile()) {
            ARouter.getInstance().build("/disk/preview")
                    .withString("path", local.getAbsolutePath())
                    .withString("name", bean.getStorage_name())
                    .navigation();
        } else {
            // A file with no local copy gets checked or unchecked instead.
            toggle(position);
        }
    }

    private void toggle(int position) {
        // Flips the bean's flag, redraws only that row, then reports the new selection.
        FileList.DataBean bean = mAdapter.getFileList().get(position);
        bean.setSelect(!bean.isSelect());
        mAdapter.notifyItemChanged(position);
        notifySelection();
    }

    public void clearSelection() {
        for (FileList.DataBean bean : mAdapter.getFileList()) {
            bean.setSelect(false);
        }
        // Every row may have changed, so the whole list is redrawn.
        mAdapter.notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        // Collects the checked beans in list order.
        ArrayList<FileList.DataBean> selected = new ArrayList<>();
        for (FileList.DataBean bean : mAdapter.getFileList()) {
            if (bean.isSelect()) {
                selected.add(bean);
            }
        }
        mListener.onSelectionChanged(selected);
    }
}
