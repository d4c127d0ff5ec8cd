/*
 * Browses a CardDAV contacts server in two levels: first the address-book folders, then the vCards
 * inside a chosen folder, which are parsed into UserEntity rows. Network calls run on plain worker
 * threads. These threads write to shared fields (list, datalist, userEntityList, UserPath,
 * filepath), then post a Message whose "value" string tells the handler which main-thread update
 * to run. Each update builds a new CloudContactAdapter and calls initdata, which wires the row
 * listeners. Breadcrumb back-navigation, swipe-to-refresh and the ADD_FILE, ADD_USER and EDIT_USER
 * broadcasts all start reloads. onCreateView has to run first, because it builds the views, the
 * dialog and the receivers these paths use.
 */
package com.net.eyou.contactdata.cloudcontact.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelvora.common.breadcrumbs.BreadcrumbItem;
import com.pelvora.common.breadcrumbs.BreadcrumbsView;
import com.pelvora.common.breadcrumbs.DefaultBreadcrumbsCallback;
import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.cloudcontact.network.ProtocolWebDAV;
import com.net.eyou.contactdata.cloudcontact.util.CompareName;
import com.net.eyou.contactdata.cloudcontact.util.VCardImporter;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.tencent.mars.xlog.Log;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.layout.SwipeLayout;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.ToastUtil;

public class CloudContactFragment extends Fragment {

    /**
     * Keys carried under "value" in handler messages. GETLIST means a folder listing is ready,
     * GETLISTDATA means contact rows are ready, NULLLIST means an empty or failed listing, and
     * NOSERVER means a 403 reply.
     */
    private static String GETLIST = "GETLIST";
    private static String GETLISTDATA = "GETLISTDATA";
    private static String NULLLIST = "NULLLIST";
    private static String NOSERVER = "NOSERVER";
    private static String TAG = "CloudContactFragment";
    public static String CLOUDFRAFMENT = "CLOUD_FRAGMENT";
    /**
     * Action of the broadcast this fragment sends after a listing. Its extra "Cloud_contct" holds
     * a server path, and "Cloud_contct_type" says whether the path is the folder root ("file") or
     * an open book ("user").
     */
    public static String CLOUDFRAFMENTWITHDATA = "CLOUD_FRAGMENT_DATA";
    private View contentview;
    private Account mAccount;
    private AccountManager mAccountManager;
    private RecyclerView mgrouplist;
    private BreadcrumbsView mbreadcrumbs;
    public MaterialDialog mMaterialProgressDialog;
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;
    private SwipeLayout cloudcontact_swipeLayout;
    private CloudContactAdapter adapter;
    /**
     * list holds the address-book folders with the home entry removed. listbefore holds the
     * intermediate discovery results. datalist holds the vCard resources of the open book.
     * userEntityList holds the parsed contacts, and write, delete and checkbox positions index
     * into it.
     */
    private List<DavResource> list;
    private List<DavResource> listbefore;
    private List<DavResource> datalist;
    private List<UserEntity> userEntityList;
    private CloudContactAdapter.OnCheckBoxClickListener callback;
    private NetWorkReceiver networkReceiver;
    private boolean isNetwork;
    private View emptyView;
    /**
     * Read when the contact adapter is built, so it has to be set before a book's listing arrives
     * to take effect.
     */
    private boolean isSelectable;
    private List<String> preSelectMails;
    private SelectCallackListener selectCallackListener;
    /**
     * Path of the open book, taken from the first entry of that book's listing. Swipe refresh
     * reloads this path while contacts are shown. It stays null until a folder is opened.
     */
    private String UserPath;
    public static String ADD_FILE = "ADD_FILE";

    public static String ADD_USER = "ADD_USER";
    public static String EDIT_USER = "EDIT_USER";
    /**
     * Path of the address-book home, taken from the first entry of the last discovery listing and
     * broadcast as type "file".
     */
    private String filepath;
    private UserEntity pathuser;
    public static String MAIL_TO_ADDRESS = "toaddress";
    public static String MAIL_TO_NAME = "mailname";
    /**
     * Uses the no-argument constructor, so it is bound to the looper of the thread that constructs
     * the fragment. Workers post here so the dialog, adapter and toasts change only on that
     * thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Each sender in this class puts exactly one of the four keys under "value". Each
            // branch dismisses the progress dialog that was shown when the load began.
            String value = bundle.getString("value");
            // Top-level folder listing. It also broadcasts the folder path with type "file" to
            // receivers holding the "net.cynefen.disksend" permission.
            if (value.equals(GETLIST)) {
                adapter = new CloudContactAdapter(getActivity(), list);
                initdata();
                Intent intent = new Intent(CLOUDFRAFMENTWITHDATA);
                intent.putExtra("Cloud_contct", filepath);
                intent.putExtra("Cloud_contct_type", "file");
                getActivity().sendBroadcast(intent, "net.cynefen.disksend");
                // A folder view has no contacts, so the contact list is emptied. Because it is now
                // empty, the next swipe refresh repeats discovery instead of reloading a book.
                userEntityList = new ArrayList<>();
                mMaterialProgressDialog.dismiss();
            } else if (value.equals(GETLISTDATA)) {
                // The list returned by CompareName.compareList replaces userEntityList before the
                // adapter gets it, so adapter positions line up with this returned list and not
                // with datalist.
                userEntityList = CompareName.compareList(userEntityList);
                // callback here is the listener made by the previous initdata call. initdata below
                // replaces it after this adapter is built.
                if (isSelectable) {
                    adapter = new CloudContactAdapter(getActivity(), datalist, userEntityList, isSelectable, callback);
                } else {
                    adapter = new CloudContactAdapter(getActivity(), datalist, userEntityList);
                }
                initdata();
                mMaterialProgressDialog.dismiss();
            } else if (value.equals(NULLLIST)) {
                // Neither failure branch builds a new adapter; the user only sees the toast.
                mMaterialProgressDialog.dismiss();
                ToastUtil.showToast(getActivity(), getString(R.string.clound_contact_notfound));
            } else if (value.equals(NOSERVER)) {
                mMaterialProgressDialog.dismiss();
                ToastUtil.showToast(getActivity(), getString(R.string.clound_contact_Unable));
            }
        }
    };

    /**
     * Used only by refreshView, which pushes these addresses to the adapter only when the host is
     * CloudContactActivity.
     */
    public void setPreSelectMails(List<String> preSelectMails) {
        this.preSelectMails = preSelectMails;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes effect on the next adapter build, in the GETLISTDATA branch and in initdata.
     */
    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements SelectCallackListener receives every checkbox toggle.
        // Any other host gets none, and detaching clears the reference.
        if (context instanceof SelectCallackListener) {
            selectCallackListener = (SelectCallackListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectCallackListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists start empty so broadcasts and the refresh check can use them before any load
        // finishes. mAccount, the default account, supplies the base URL and credentials for every
        // WebDAV request here.
        userEntityList = new ArrayList<>();
        datalist = new ArrayList<>();
        listbefore = new ArrayList<>();
        mAccountManager = AccountManager.getInstance(getActivity());
        mAccount = mAccountManager.getDefaultAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. initview still runs each time, so the
        // listeners and the receiver registration are redone on every onCreateView.
        if (contentview == null) {
            contentview = inflater.inflate(R.layout.fragment_cloud_main, container, false);
        }
        initview();
        initDialog();
        bindStatusReceiver();
        // initview has already added an "index" crumb, so clearing first leaves exactly one root
        // crumb before discovery starts.
        mbreadcrumbs.removeAllItem();
        mbreadcrumbs.addItem(createItem("index"));
        new Thread(runnable).start();
        return contentview;
    }

    private void initview() {
        mbreadcrumbs = contentview.findViewById(R.id.cloud_breadcrumbs_view);
        mgrouplist = contentview.findViewById(R.id.cloud_group_list);
        emptyView = contentview.findViewById(R.id.emptyview);
        cloudcontact_swipeLayout = contentview.findViewById(R.id.cloudcontact_swipeLayout);

        mgrouplist.setLayoutManager(new LinearLayoutManager(getActivity()));
        mbreadcrumbs.addItem(createItem("index"));
        mbreadcrumbs.setCallback(new DefaultBreadcrumbsCallback() {
            @Override
            public void onNavigateBack(BreadcrumbItem item, int positionInHistory) {
                if (mMaterialProgressDialog.isShowing()) {
                    mMaterialProgressDialog.dismiss();
                }
                mMaterialProgressDialog.show();
                refreshData();
                new Thread(runnable).start();
            }

            @Override
            public void onNavigateNewLocation(BreadcrumbItem newItem, int changedPosition) {
            }
        });


        cloudcontact_swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 2000 ms on the handler, then checks connectivity, and only
                // then decides what to reload.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetUtil.isActive(getActivity())) {
                            // A non-empty contact list means a book is open, so the book at
                            // UserPath is fetched again. Otherwise, including an open book that
                            // has no contacts, the crumbs are reset and discovery reruns.
                            if (userEntityList.size() != 0) {
                                mMaterialProgressDialog.show();
                                datalist = new ArrayList<>();
                                userEntityList = new ArrayList<>();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // If this throws, datalist keeps the empty list
                                            // assigned just above, so the check below reports
                                            // NULLLIST.
                                            datalist = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + UserPath);
                                        } catch (IOException e) {
                                            Log.e(TAG, "carddavexception" + e.getMessage());
                                            e.printStackTrace();
                                            Log.e(TAG, e.toString());
                                        }
                                        if (datalist == null || datalist.size() == 0) {
                                            Message message = new Message();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("value", NULLLIST);
                                            message.setData(bundle);
                                            handler.sendMessage(message);
                                            return;
                                        }
                                        // As in the other listings here, the first entry is taken
                                        // as the collection itself and dropped, so only its
                                        // members become contacts.
                                        datalist.remove(0);
                                        Intent intent = new Intent(CLOUDFRAFMENTWITHDATA);
                                        intent.putExtra("Cloud_contct", UserPath);
                                        intent.putExtra("Cloud_contct_type", "user");
                                        getActivity().sendBroadcast(intent, "net.cynefen.disksend");
                                        // Each card is fetched and parsed one at a time. A card
                                        // that fails is logged and skipped, so the contact list
                                        // can end up shorter than datalist.
                                        for (int i = 0; i < datalist.size(); i++) {

                                            try {
                                                UserEntity state = VCardImporter.
                                                        importVCardContact(ProtocolWebDAV.getInstance().
                                                                getData(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).getPath()));
                                                state.setPath(ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).toString());
                                                if (state != null) {
                                                    userEntityList.add(state);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, e.toString());
                                            }
                                        }
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("value", GETLISTDATA);
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }
                                }).start();
                            } else {
                                if (mMaterialProgressDialog.isShowing()) {
                                    mMaterialProgressDialog.dismiss();
                                }
                                mMaterialProgressDialog.show();
                                mbreadcrumbs.removeAllItem();
                                mbreadcrumbs.addItem(createItem("index"));
                                new Thread(runnable).start();
                            }
                            // The refresh spinner stops as soon as the work is started, not when
                            // it ends. The non-cancelable progress dialog covers the load instead.
                            cloudcontact_swipeLayout.setRefreshing(false);
                        } else {
                            cloudcontact_swipeLayout.setRefreshing(false);
                            ToastUtil.showToast(getActivity(), R.string.loading_view_network_error_click_to_refresh);
                        }
                    }
                }, 2000);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADD_FILE);
        filter.addAction(ADD_USER);
        filter.addAction(EDIT_USER);

        // Only senders holding the "net.cynefen.disksend" permission reach this receiver. It is
        // registered on every view creation and unregistered in onDestroyView.
        getActivity().registerReceiver(broadcastReceiver, filter, "net.cynefen.disksend", null);

    }

    private BreadcrumbItem createItem(String name) {
        List<String> texts = new ArrayList<>();
        texts.add(name);
        return new BreadcrumbItem(texts);
    }

    /**
     * The builder is made once and reused, but a new dialog is built on every call. Because it is
     * non-cancelable, only code dismisses it, which each handler branch does.
     */
    public void initDialog() {
        if (mMaterialProgressDialogBuilder == null) {
            mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(getActivity(), "加载中...", true);
        }
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        mMaterialProgressDialog.setCancelable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // broadcastReceiver is registered in initview, so it is removed here. The catch absorbs an
        // unregister that has no matching register. The network receiver stays until onDestroy.
        if (mMaterialProgressDialog != null && mMaterialProgressDialog.isShowing()) {
            mMaterialProgressDialog.dismiss();
        }
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e("unregisterReceiver", e.getLocalizedMessage());
        }
    }

    /**
     * Called right after every adapter build. It wires the item, write, delete and show listeners
     * onto that adapter, then builds the checkbox callback that the next selectable adapter
     * receives.
     */
    private void initdata() {
        if (null != adapter) {
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, List<DavResource> dataList, UserEntity userEntity) {
                    if (mMaterialProgressDialog != null) {
                        mMaterialProgressDialog.show();
                    }
                    // A non-null userEntity is a contact row and opens its detail screen. A null
                    // one is a folder row, whose members are listed on a worker thread.
                    if (userEntity != null) {
                        Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                        intent.putExtra("contact_email", userEntity.getEmail());
                        intent.putExtra("contact_name", userEntity.getRn());
                        intent.putExtra("userBean", userEntity);
                        intent.putExtra("type", "Cloud");
                        // Passes the open book's folder, with a trailing slash, e.g. "/dav/book/".
                        intent.putExtra("path", UserPath);
                        getActivity().startActivity(intent);
                        mMaterialProgressDialog.dismiss();
                    } else {
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        datalist = ProtocolWebDAV.getInstance()
                                                .getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + dataList.get(position).getPath());
                                    } catch (IOException e1) {
                                        // A failed request becomes an empty list, which takes the
                                        // NULLLIST branch below.
                                        datalist = new ArrayList<>();
                                        e1.printStackTrace();
                                        Log.e(TAG, e1.toString());
                                    }

                                    if (datalist != null && datalist.size() > 0) {
                                        // The collection's own entry is read before it is removed,
                                        // so UserPath holds the folder that swipe refresh and the
                                        // detail screen use.
                                        UserPath = datalist.get(0).getPath();
                                        datalist.remove(0);
                                        Intent intent = new Intent(CLOUDFRAFMENTWITHDATA);
                                        intent.putExtra("Cloud_contct", dataList.get(position).getPath());
                                        intent.putExtra("Cloud_contct_type", "user");
                                        getActivity().sendBroadcast(intent, "net.cynefen.disksend");
                                        // The contact list is rebuilt from scratch, so contacts
                                        // from a book opened earlier do not carry over.
                                        userEntityList = new ArrayList<>();
                                        for (int i = 0; i < datalist.size(); i++) {
                                            try {
                                                UserEntity state = VCardImporter.
                                                        importVCardContact(ProtocolWebDAV.getInstance().
                                                                getData(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).getPath()));
                                                state.setPath(ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).toString());
                                                if (state != null) {
                                                    userEntityList.add(state);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, e.toString());
                                            }
                                        }
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("value", GETLISTDATA);
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    } else {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("value", NULLLIST);
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }
                                }
                            }).start();
                            // The crumb is added on the UI thread as soon as the worker starts,
                            // before the listing ends, and it stays even if the folder turns out
                            // empty.
                            mbreadcrumbs.addItem(createItem(dataList.get(position).getName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                            mMaterialProgressDialog.dismiss();
                        }
                    }
                }
            });
            adapter.setmOnWriteClickListener(new CloudContactAdapter.OnWriteClickListener() {
                @Override
                public void OnWriteClick(RecyclerView.ViewHolder itemView, int type, int data) {
                    // The adapter's "type" argument is used as the row index into userEntityList.
                    UserEntity mUserEntity = userEntityList.get(type);
                    enterSendMailPage(mUserEntity);
                }
            });
            adapter.setmOnDeleteListener(new CloudContactAdapter.OnDeleteListener() {
                @Override
                public void OnDelete(RecyclerView.ViewHolder itemView, int Position) {
                    // Removal and both notifications are posted to the UI thread, so the list and
                    // the adapter change together.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The position is the row's in userEntityList; datalist keeps the
                            // server's order, and a card added here is not in it.
                            userEntityList.remove(Position);
                            adapter.notifyItemRemoved(Position);
                            adapter.notifyItemChanged(Position, 0);
                        }
                    });
                }
            });
            adapter.setOnIsshowListener(new CloudContactAdapter.OnIsshowListener() {
                @Override
                public void OnIsshowClick(int postion) {

                }
            });
            adapter.setSelectable(isSelectable);
            adapter.setImEnable(false);
            // mgrouplist lives as long as the kept content view, so the check stops every reload
            // from stacking another divider.
            if (mgrouplist.getItemDecorationCount() == 0) {
                mgrouplist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
            }
            mgrouplist.setAdapter(adapter);
            refreshView();
        }
        // p indexes userEntityList. The selected flag flips only in selectable mode, the row's
        // checkbox is set to match, and the contact is passed to the host listener either way.
        callback = new CloudContactAdapter.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(RecyclerView.ViewHolder v, int p) {
                UserEntity des = userEntityList.get(p);

                if (isSelectable) {
                    des.setSelected(!des.isSelected());
                }
                CheckBox mCheckBox = v.itemView.findViewById(R.id.cb_user_select);
                mCheckBox.setChecked(des.isSelected());
                if (selectCallackListener != null) {
                    selectCallackListener.selectContactsbyCloud(des);
                }
            }
        };
    }

    /**
     * Applies preSelectMails only when the host is CloudContactActivity. Under any other host the
     * adapter is not touched here.
     */
    public void refreshView() {
        if (null != adapter && getActivity() instanceof CloudContactActivity) {
            adapter.setmSelectContacts(preSelectMails);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Assumes an earlier GETLIST set both list and adapter. It clears the folder list and notifies
     * the adapter before the top level is fetched again.
     */
    private void refreshData() {
        list.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * desc : 进入写信界面
     */
    private void enterSendMailPage(Object obj) {
        UserEntity des = (UserEntity) obj;
        // Semicolons are stripped from the name, so "Doe;John;;;" is sent as "DoeJohn". A null
        // name is sent as an empty string.
        ARouter.getInstance()
                .build("/mail/compose")
                .withString(MAIL_TO_ADDRESS, des.getEmail())
                .withString(MAIL_TO_NAME, des.getRn() != null ? des.getRn().replace(";", "") : "")
                .navigation();
    }

    /**
     * Discovery takes three requests, each listing the last entry of the one before: first
     * "/.well-known/carddav", then that result's last path, then the result after that. In the
     * final listing, the first entry is the home (filepath) and the rest are folders.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // This runs on a worker, so the dialog is shown on the UI thread. Dismissing first
                // keeps a single dialog visible when a load starts while another is showing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMaterialProgressDialog.isShowing()) {
                            mMaterialProgressDialog.dismiss();
                        }
                        mMaterialProgressDialog.show();
                    }
                });

                list = new ArrayList<>();
                Log.e("开始请求well-known", ProtocolWebDAV.getBaseUrl(mAccount) + "/.well-known/carddav");
                listbefore = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + "/.well-known/carddav");
                // listbefore.size() - 1 picks the last entry; for a listing of three entries that
                // is index 2.
                Log.e("开始请求文件夹", ProtocolWebDAV.getBaseUrl(mAccount) + listbefore.get(listbefore.size() - 1).getPath());
                listbefore = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + listbefore.get(listbefore.size() - 1).getPath());

                list = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + listbefore.get(listbefore.size() - 1).getPath());
                filepath = list.get(0).getPath();
                list.remove(0);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("value", GETLIST);
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (IOException | IndexOutOfBoundsException e) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                Log.e(TAG, "carddavexception" + e.getMessage());
                // A 403 response is reported as "unable" (NOSERVER). Any other failure, an empty
                // listing included, is reported as "not found" (NULLLIST).
                if (e.getMessage() != null && e.getMessage().contains("403 Forbidden")) {
                    bundle.putString("value", NOSERVER);
                } else {
                    bundle.putString("value", NULLLIST);
                }
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    };
    /**
     * ADD_FILE reruns discovery. ADD_USER appends the "useradd" contact and redraws through
     * GETLISTDATA without any server request. EDIT_USER replaces the contact matching the
     * "useredit" account id in the same way.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ADD_FILE.equals(intent.getAction())) {
                mMaterialProgressDialog.show();
                new Thread(runnable).start();
            } else if (ADD_USER.equals(intent.getAction())) {
                mMaterialProgressDialog.show();
                pathuser = (UserEntity) intent.getSerializableExtra("useradd");
                userEntityList.add(pathuser);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("value", GETLISTDATA);
                message.setData(bundle);
                handler.sendMessage(message);
            } else if (EDIT_USER.equals(intent.getAction())) {
                mMaterialProgressDialog.show();
                pathuser = (UserEntity) intent.getSerializableExtra("useredit");
                // Every entry whose acct id matches is removed. Stepping i back keeps the index on
                // the entry that shifted into the freed slot: with ids [a, b, b] and b edited, i =
                // 1 removes the first b, and the second b moves to index 1 and is removed too.
                for (int i = 0; i < userEntityList.size(); i++) {
                    if (userEntityList.get(i).getAcct_id().equals(pathuser.getAcct_id())) {
                        userEntityList.remove(i);
                        i--;
                    }
                }
                // The edited contact goes to the end, and the GETLISTDATA pass then reorders the
                // list through CompareName.
                userEntityList.add(pathuser);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("value", GETLISTDATA);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    };

    private void bindStatusReceiver() {
        // The null check limits it to one registration per fragment instance. It is removed only
        // in onDestroy, unlike broadcastReceiver, which is removed with the view.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkReceiver();
            // 注册BroadcastReceiver
            getActivity().registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    private void unbindStatusReceiver() {
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindStatusReceiver();
    }

    /**
     * Reacts to connectivity changes. When a network is active it dismisses the dialog and shows
     * the list if folders are loaded; otherwise it toasts and hides the list when no folders are
     * loaded.
     */
    class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtil.isActive(getActivity())) {
                mMaterialProgressDialog.dismiss();
                if (list != null && list.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    mgrouplist.setVisibility(View.VISIBLE);
                    // The breadcrumbs are made visible only when they hold no items.
                    if (mbreadcrumbs.getItems().size() == 0) {
                        mbreadcrumbs.setVisibility(View.VISIBLE);
                    }
                }
                boolean nowNetwork = true;

                isNetwork = nowNetwork;
            } else {
                ToastUtil.showToast(getActivity(), R.string.loading_view_network_error_click_to_refresh);
                if (list == null || list.size() == 0) {
                    mgrouplist.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Lets the host activity receive each toggled contact, selected or deselected, from the
     * checkbox callback, but only when the host implements it at attach time.
     */
    public interface SelectCallackListener {

        void selectContactsbyCloud(UserEntity contact);
    }
}
