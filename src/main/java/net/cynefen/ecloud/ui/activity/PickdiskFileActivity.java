/*
 * Lets the user pick files from the cloud disk, one folder at a time, and returns them to the
 * calling screen either as downloaded local files or as share-link text. Each folder opens a new
 * instance of this screen, and all instances share the selection through three singleton lists of
 * ids, sizes and names, which the top-level instance reads when Save is pressed. getFolderList
 * loads page 1 and builds the adapter; scrolling to the end loads further pages into the same
 * adapter. On Save, a total of 5 MB or less is downloaded through downloadProgress and
 * createFileWithByte, while a larger total goes through addShares. Every path that returns a
 * result or reports a failure clears the shared lists.
 */
package net.cynefen.ecloud.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.tencent.mars.xlog.Log;
import com.wenld.downloadutils.DownloadUtils;
import com.wenld.downloadutils.constant.DownloadConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.JSONUtils;
import net.cynefen.ares.framework.util.LoadingAlertDialog;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ecloud.Instance.PickedDiskFileIds;
import net.cynefen.ecloud.Instance.PickedDiskFileNames;
import net.cynefen.ecloud.Instance.PickedDiskFileSizes;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.http.DiscProtocol;
import net.cynefen.ecloud.http.HttpUrls;
import net.cynefen.ecloud.http.ProgressResponseBody;
import net.cynefen.ecloud.ui.adapter.OnItemClickListener;
import net.cynefen.ecloud.ui.adapter.PickFileRecyclerViewAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class PickdiskFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result extra holding a String array of local file paths, set by createFileWithByte after a
     * download is written.
     */
    public static final String REQUEST_CODE_DISKFILE_PICKER = "diskfile_chooses";
	/**
	 * Result extra holding the share text built by addShares.
	 */
	public static final String REQUEST_CODE_DISKFILE_PICKER_PATH = "diskfile_chooses_path";
    private ImageView tv_pickdiskfile_back;
    private TextView tv_pickdiskfile_save;
    private RecyclerView disk_pickfile_recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private String diskToken;
    private AccountManager mAccountManager;
    private Account mAccount;
    private PickFileRecyclerViewAdapter adapter;
    private List<FileList.DataBean> list;
    private List<FileList.DataBean> lists;
    /**
     * Set while a next page is being requested so that further scroll-end events do not start
     * another load.
     */
    private boolean isRefresh = false;
    /**
     * Page number of the last page requested; the first load always asks for page 1.
     */
    private int page = 1;
    /**
     * Total page count as the text of "total_page" from the first-page response, parsed again on
     * each scroll-end check.
     */
    private String allpage;
    private Handler handler = new Handler();
    private SwipeRefreshLayout pickfile_swipeLayout;
    private LinearLayout lin_diskfile_background;
    private TextView tv_diskfile_warn;
    /**
     * Disk index id of the folder shown, taken from the "indexid" extra; getFolderList sends it as
     * an empty string when it is null.
     */
    private String indexid = "0";
    /**
     * Shared selected-file ids, kept at the same positions as diskfilenamelist so that an index
     * found in one is valid in the other.
     */
    List disfilekList;
    List<Long> diskfilesizelist;
    List<String> diskfilenamelist;
    /**
     * Comma-joined ids for a multi-file download; it is emptied before each build because the
     * buffer is reused across Save clicks.
     */
    StringBuffer downloadid;
    String downloadfilename = "";
    Long disksize = 0L;
    Map<String, String> maps;
    private LoadingAlertDialog dialog;
    /**
     * True for the top-level picker, which shows Save and owns the selection; folder screens
     * opened from an item are started with false.
     */
    Boolean flag = true;
    /**
     * Records whether writing the downloaded file failed, so the finally block in
     * createFileWithByte can choose between an error toast and returning the path.
     */
    private Boolean isCatch = false;
	
	// 返回的结果
	StringBuffer sharetext;

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.disk_pickfile;
    }

    @Override
    public void initView() {
        lin_diskfile_background = findViewById(R.id.lin_pickdiskfile_background);
        tv_diskfile_warn = findViewById(R.id.tv_pickdiskfile_warn);
        tv_pickdiskfile_back = findViewById(R.id.tv_pickdiskfile_back);
        tv_pickdiskfile_back.setOnClickListener(this);
        tv_pickdiskfile_save = findViewById(R.id.tv_pickdiskfile_save);
        tv_pickdiskfile_save.setOnClickListener(this);
        disk_pickfile_recyclerView = findViewById(R.id.disk_pickfile_recyclerView);
        pickfile_swipeLayout = findViewById(R.id.pickfile_swipeLayout);

    }

    /**
     * Runs after initView, so the views it configures are already bound; it reads the launch
     * extras, attaches the shared selection lists, starts the first load and wires refresh and
     * paging.
     */
    @Override
    public void initData() {
        mAccountManager = AccountManager.getInstance(this);
        mAccount = mAccountManager.getDefaultAccount();
        lin_diskfile_background.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(this);
        disk_pickfile_recyclerView.setLayoutManager(linearLayoutManager);
        downloadid = new StringBuffer();
		
		// Header of the share text; addShares appends three CRLF-terminated lines per file: name,
		// link and access code.
		sharetext = new StringBuffer("[链接分享]\r\n");
		
        Intent getintent = getIntent();
        indexid = getintent.getStringExtra("indexid");
        flag = getintent.getBooleanExtra("flag", true);
        // Only the top-level screen offers Save, so a selection made inside subfolders is returned
        // from the screen that opened them.
        if (flag) {
            tv_pickdiskfile_save.setVisibility(View.VISIBLE);
        } else {
            tv_pickdiskfile_save.setVisibility(View.GONE);
        }
        // These singletons outlive each screen, which is how selections made in several folder
        // screens add up to one result.
        disfilekList = PickedDiskFileIds.getInstance();
        diskfilesizelist = PickedDiskFileSizes.getInstance();
        diskfilenamelist = PickedDiskFileNames.getInstance();
        diskToken = mAccount.getDisktoken();
        getFolderList(diskToken);
        pickfile_swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After one second the refresh reloads from page 1; getFolderList then builds a
                // new adapter, dropping any pages appended by scrolling.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pickfile_swipeLayout.setRefreshing(false);
                        isRefresh = false;
                        page = 1;
                        getFolderList(diskToken);
                    }
                }, 1000);
            }
        });
        // Paging runs in two steps: onScrolled records the last visible position, and
        // onScrollStateChanged acts when scrolling stops on the final adapter row.
        disk_pickfile_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // adapter is created by getFolderList only when the first page has entries; the
                // check needs lastVisibleItem + 1 to equal the item count, so it fires only at the
                // end of the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1) == adapter.getItemCount() && !isRefresh) {
                    isRefresh = true;
                    page = page + 1;
                    // With a total of 3 pages, page goes from 3 to 4 here, 3 < 4 holds and the
                    // footer shows the no-more state; isRefresh is left true in that branch, so
                    // later scroll-ends do nothing until a refresh resets it.
                    if (Integer.parseInt(allpage) < page) {
                        adapter.noMoreStatus(2);
                    } else {
                        adapter.changeMoreStatus(1);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A one-second delay precedes each page request; the new page is
                                // appended to the current adapter instead of replacing the list.
                                lists = new ArrayList<>();
                                DiscProtocol.getInstance().getFilelist(diskToken, indexid, "" + page, new VmailCallBack<JSONObject>() {
                                    @Override
                                    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                                        return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        super.onError(call, e, id);
                                    }

                                    @Override
                                    public void onResponse(JSONObject response, int id) {
                                        // Only "data" is read for later pages; the page total
                                        // comes from the first load.
                                        String string = response.get("data").toString();
                                        Gson gson = new Gson();
                                        lists = gson.fromJson(string, new com.google.common.reflect.TypeToken<List<FileList.DataBean>>() {
                                        }.getType());
                                        adapter.AddFooterItem(lists);
                                        adapter.changeMoreStatus(0);
                                        isRefresh = false;
                                    }
                                });
                            }
                        }, 1000);

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Needs the LinearLayoutManager set in initData; the cast would fail with any
                // other layout manager.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; Save decides, from the summed sizes of the shared selection,
        // whether to download the files or create share links.
        int id = v.getId();
        if (id == R.id.tv_pickdiskfile_back) {
            finish();
            // Only the top-level screen clears the selection on Back, so leaving a subfolder keeps
            // what was picked there.
            if (flag) {
                PickedDiskFileSizes.clean();
                PickedDiskFileIds.clean();
                PickedDiskFileNames.clean();

            }
        } else if (id == R.id.tv_pickdiskfile_save) {
            try {
                if (diskfilesizelist == null || diskfilesizelist.size() == 0) {
                    ToastUtil.showToast(PickdiskFileActivity.this, "请选择文件");
                } else {
                    // The total is reset and summed again on every click, because the selection
                    // may have changed since the last click.
                    disksize = 0L;
                    for (int j = 0; j < diskfilesizelist.size(); j++) {
                        disksize = disksize + diskfilesizelist.get(j);
                    }
                    // Above 5 MB in total (5 * 1024 * 1024 = 5242880 bytes), share links are
                    // created instead of downloading. For example, files of 3 MB and 4 MB together
                    // exceed the limit and go through addShares.
                    if (disksize > (5 * 1024 * 1024)) {
                        addShares(disfilekList, diskfilenamelist);
                    } else {
                        // For ids "a" and "b" the loop builds "a,b," with a trailing comma, and
                        // the download is saved under one zip name.
                        if (disfilekList.size() > 1) {// 多选 下载后的名字
                            StringBuffer strINdex = new StringBuffer("");
                            downloadid.setLength(0);
                            for (int i = 0; i < disfilekList.size(); i++) {
                                strINdex.append(disfilekList.get(i) + ",");
                                downloadid.append(disfilekList.get(i) + ",");
                            }
                            String s = strINdex.toString().substring(0, strINdex.toString().length() - 1);
                            // The name carries a 14-digit timestamp from getdate, so batch
                            // downloads made in different seconds get different names.
                            downloadfilename = " [批量下载] " + getdate() + ".zip";
                            downloadProgress(downloadid.toString(), downloadfilename);
                        } else {
                            // A single file keeps its disk name, taken from the position in the
                            // name list that matches the id.
                            downloadProgress((String) disfilekList.get(0), diskfilenamelist.get(0));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Formats the current time as yyyyMMddHHmmss, 14 digits, for batch download file names.
     */
    private String getdate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * Sends one share request per selected id, all at once, and counts answers so the screen
     * finishes only once every request has either succeeded or failed.
     */
    public void addShares(List disfilekList, final List disfileknameList) {
        // A one-element array so the anonymous callbacks can decrement the shared count; a list of
        // 3 ids finishes on the third answer.
        final int[] waiting = {disfilekList.size()};
        for (int i = 0; i < disfilekList.size(); i++) {
            // Name and id are read by the same index i, so the names list must stay aligned with
            // the ids list.
            final Object name = disfileknameList.get(i);
            DiscProtocol.getInstance().postaddshare(diskToken, disfilekList.get(i) + "", "", "1", "0", new VmailCallBack<JSONObject>() {
                @Override
                public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                    return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    // A file whose link failed is left out; the others are still returned.
                    if (--waiting[0] == 0) {
                        PickedDiskFileSizes.clean();
                        PickedDiskFileIds.clean();
                        PickedDiskFileNames.clean();
                        setResult(RESULT_OK, new Intent().putExtra(REQUEST_CODE_DISKFILE_PICKER_PATH, sharetext.toString()));
                        finish();
                    }
                }

                @Override
                public void onResponse(JSONObject response, int id) {
                    // The "data" value is parsed into key/value pairs, from which short_url and
                    // access_code are read.
                    String shareid = response.get("data").toString();
                    maps = JSONUtils.parseKeyAndValueToMap(shareid);
	
					sharetext.append("文件名称：").append(name).append("\r\n");
					// The link is the disk base URL followed by the returned short_url; if a key
					// is missing, the text "null" is appended in its place.
					sharetext.append("下载链接：").append(HttpUrls.getDiskUrl() + maps.get("short_url")).append("\r\n");
					sharetext.append("提取码：").append(maps.get("access_code") + "").append("\r\n");
                    Log.i("1", "1 :" + sharetext.length());

                    // The result is returned from the last answer to arrive, with each callback
                    // appending its own file's block to sharetext. The name is taken per request
                    // before the call, as the lists are cleared when the screen finishes.
                    if (--waiting[0] == 0) {
                        PickedDiskFileSizes.clean();
                        PickedDiskFileIds.clean();
                        PickedDiskFileNames.clean();
						// 返回构造的文本
						Intent it = new Intent();
						it.putExtra(REQUEST_CODE_DISKFILE_PICKER_PATH, sharetext.toString());
						setResult(RESULT_OK, it);
						finish();
                    }
                }
            });

        }
    }

    /**
     * Requests share data for the given string with the disk token and parses the "data" field of
     * the answer into a map, which this method does not keep.
     */
    private void getLastShare(String sharestring) {
        DiscProtocol.getInstance().getlastshare(diskToken, sharestring, new VmailCallBack<JSONObject>() {

            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                String shareid = response.get("data").toString();
                JSONUtils.parseKeyAndValueToMap(shareid);
            }
        });
    }

    /**
     * Shows a loading dialog, then downloads the given id or comma-joined ids asynchronously; the
     * bytes are passed to createFileWithByte, which dismisses the dialog and finishes the screen,
     * or onFailure dismisses it.
     */
    private void downloadProgress(String fileids, final String name) throws IOException {
        //创建下载进度条dialog
        dialog = new LoadingAlertDialog(PickdiskFileActivity.this);
        dialog.show("正在添加");

        //初始化下载的URL对象
        String url = HttpUrls.getRequestUrl(13, fileids + "?is_cdn=0", HttpUrls.getDiskUrl());
        // The disk token goes in an OAuth-style Authorization header, with the token in double
        // quotes.
        Request request = new Request.Builder().url(url)//地址
                .header("Authorization", "oauth oauth_token=\"" + diskToken + "\"")
                .build();//创建Request 对象

        //封装一个拦截器回调接口
        ProgressResponseBody.ProgressListener progressListener = new ProgressResponseBody.ProgressListener() {

            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // Percent is computed in long arithmetic: 512000 bytes of 1024000 logs 50%.
                Log.d("log", "下载进度：" + bytesRead * 100 / contentLength + "%");
            }

        };
        //构造拦截器

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // As a network interceptor, it wraps each response body so that reading it reports
                // progress to the listener above.
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        };
        //创建一个OkHttpClient并设置拦截器
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addNetworkInterceptor(interceptor).build();

        //创建一个接口回调
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is closed and routed to onFailure with the status code, so the
                // dialog is dismissed and the selection cleared as for a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                //下载文件放在子线程
                //保存文件到内存
                byte[] file_byte = response.body().bytes();
                //保存文件到本地
                createFileWithByte(file_byte, name);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread; it clears the shared selection, so the user
                // must pick again after a failed download.
                Log.e("下载文件失败", "{" + e.getMessage() + "}");
                ToastUtil.showToast(PickdiskFileActivity.this, "文件下载失败");
                PickedDiskFileSizes.clean();
                PickedDiskFileIds.clean();
                PickedDiskFileNames.clean();
                dialog.dismiss();
            }
        };

        //发起okhttp的请求
        client.newCall(request).enqueue(callback);
    }

    /*
     * 将文件保存到本地指定目录
     */
    private void createFileWithByte(byte[] bytes, String filename) {
        //创建保存文件夹
        if (StringUtils.isBlank(DownloadConfig.getFileDir())) {
            // Called when DownloadConfig has no directory yet, before the save path is built from
            // it.
            DownloadUtils.initData(this);
        }
        // Files are saved in a maildownload subfolder, created on first use with any missing
        // parents.
        String dirPath = DownloadConfig.getFileDir() + "/maildownload/";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.e("Downloadecloudfile", "getFilePath: " + dirPath);

        // Reset before each write, so a failure from an earlier call does not affect this one.
        isCatch = false;
        ByteArrayInputStream input = null;
        OutputStream output = null;
        try {
            //创建文件输出流
            File target = new File(dirPath, filename);
            // Both paths are made canonical before comparing, so a name such as "../x" resolves
            // outside the folder, fails the prefix check and is reported as a write error.
            if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                throw new IOException("invalid file name: " + filename);
            }
            // FileOutputStream replaces any existing file of the same name, so saving a file twice
            // overwrites the first copy.
            output = new FileOutputStream(target);
            //利用字节数组，创建字节输入流
            input = new ByteArrayInputStream(bytes);
            //将字节写入文件
            byte[] buffer = new byte[1024];
            int n = 0;
            // Copies the in-memory bytes in 1024-byte chunks until read returns -1.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isCatch = true;
            Log.e("下载写入文件失败", "{" + e.getMessage() + "}");
        } catch (IOException e) {
            e.printStackTrace();
            isCatch = true;
            Log.e("下载写入文件失败", "{" + e.getMessage() + "}");
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs whether or not the write succeeded: the selection is cleared and the dialog
            // dismissed on both paths.
            PickedDiskFileSizes.clean();
            PickedDiskFileIds.clean();
            PickedDiskFileNames.clean();

            //关闭下载进度框
            dialog.dismiss();
            // This method runs on the OkHttp callback thread, so the error toast is posted to the
            // UI thread.
            if (isCatch) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(PickdiskFileActivity.this, "写入文件错误");
                    }
                });
            } else {
                //通知调用activity，下载完成方法
                String[] paths = {DownloadConfig.getFileDir() + "/maildownload/" + filename};
                // The returned path is the same file as target, built from the config directory,
                // the maildownload folder and the file name.
                Intent it = new Intent();
                it.putExtra(REQUEST_CODE_DISKFILE_PICKER, paths);
                setResult(RESULT_OK, it);
                finish();
            }

        }

    }

    /**
     * Loads page 1 of the folder, records the page total, and either shows the empty message or
     * builds a new adapter whose item clicks open folders or toggle file selection.
     */
    private void getFolderList(String disktoken) {
        // A null folder id is sent as an empty string.
        DiscProtocol.getInstance().getFilelist(disktoken, indexid == null ? "" : indexid, "1", new VmailCallBack<JSONObject>() {

            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // total_page is kept as text and compared against page when scrolling reaches the
                // end.
                allpage = response.get("total_page").toString();
                String string = response.get("data").toString();
                Gson gson = new Gson();
                list = gson.fromJson(string, new TypeToken<List<FileList.DataBean>>() {
                }.getType());
                // An empty folder shows the message and creates no adapter, so the scroll listener
                // has no adapter to check.
                if (list.size() == 0) {
                    lin_diskfile_background.setVisibility(View.VISIBLE);
                    tv_diskfile_warn.setText("还没有文件哦");
                } else {
                    lin_diskfile_background.setVisibility(View.GONE);
                    adapter = new PickFileRecyclerViewAdapter(PickdiskFileActivity.this, list);
                    disk_pickfile_recyclerView.setAdapter(adapter);
                    // Marks as selected each entry whose index id is already in the shared
                    // selection, so picks made earlier, or in other folder screens, still show as
                    // chosen.
                    for (int i = 0; i < disfilekList.size(); i++) {
                        for (int c = 0; c < list.size(); c++) {
                            if (disfilekList.get(i).equals(list.get(c).getIndex_id())) {
                                list.get(c).setSelect(true);
                            }
                        }
                    }
                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position, List<FileList.DataBean> datas) {
                            // Storage type "1" is handled as a folder: it opens a new screen for
                            // that folder with flag false, so no Save button appears there.
                            if (datas.get(position).getStorage_type().equals("1")) {
                                Intent intent = new Intent(PickdiskFileActivity.this, PickdiskFileActivity.class);
                                intent.putExtra("indexid", datas.get(position).getIndex_id());
                                intent.putExtra("flag", false);

                                startActivity(intent);
                            } else {
                                if (!datas.get(position).isSelect()) {

                                    datas.get(position).setSelect(true);
                                    // Id, size and name are appended together, so the three shared
                                    // lists grow in step.
                                    disfilekList.add(datas.get(position).getIndex_id());
                                    diskfilesizelist.add(Long.valueOf(datas.get(position).getFile_size()));
                                    downloadfilename = datas.get(position).getStorage_name();
                                    diskfilenamelist.add(datas.get(position).getStorage_name());
                                } else {
                                    datas.get(position).setSelect(false);
                                    // The position is looked up before the id is removed, so the
                                    // matching name can be removed at that same index.
                                    int idx = disfilekList.indexOf(datas.get(position).getIndex_id());
                                    disfilekList.remove(datas.get(position).getIndex_id());
                                    // Sizes are removed by value, which removes the first equal
                                    // size; since only the sum of sizes is used, the total stays
                                    // correct even if another file of that size is the entry
                                    // removed.
                                    diskfilesizelist.remove(Long.valueOf(datas.get(position).getFile_size()));
                                    if (idx >= 0) {
                                        diskfilenamelist.remove(idx);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }
}
