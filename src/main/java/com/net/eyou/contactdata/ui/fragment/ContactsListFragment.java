/*
 * Shows a list of contact sources for the default account, loaded lazily when the fragment becomes
 * visible. A shown fragment with no load in progress or done calls initDatas. That method shows a
 * blocking progress dialog and asks Protocol for contact data. The parsed RecentContacts go to a
 * RecyclerView adapter together with a list of source labels. isFristData gates reloading: it is
 * reset in onResume, set once a request is sent and cleared on error, so the next reveal retries.
 */
package com.net.eyou.contactdata.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.adapter.ContactsListAdapter;
import com.net.eyou.contactdata.database.RecentContacts;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.SystemTool;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class ContactsListFragment extends Fragment {

    private final String TAG = "ContactsFragment";
    private View mContentView;
    private RecyclerView liv_contacts;
    private List<String> list;
    private ContactsListAdapter adapter;
    /**
     * True from the moment a request is sent; it is not a record that data actually arrived.
     */
    private boolean isFristData = false;
    private Account mAccount;
    private AccountManager mAccountManager;
    private com.afollestad.materialdialogs.MaterialDialog.Builder mMaterialProgressDialogBuilder;
    private com.afollestad.materialdialogs.MaterialDialog mMaterialProgressDialog;


    /**
     * Written by parseNetworkResponse and read later in onResponse.
     */
    private RecentContacts recentContacts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountManager = AccountManager.getInstance(getActivity());
        mAccount = mAccountManager.getDefaultAccount();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so a change of default account is picked up before the next
        // lazy load.
        mAccountManager = AccountManager.getInstance(getActivity());
        mAccount = mAccountManager.getDefaultAccount();
        // Forces the next onHiddenChanged(false) after a resume to fetch the data again.
        isFristData = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        mContentView = inflater.inflate(R.layout.fragment_contactlist, container, false);
        initView();
        return mContentView;
    }

    public void initView() {

        liv_contacts = mContentView.findViewById(R.id.liv_contacts);
        liv_contacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        liv_contacts.addItemDecoration(dividerItemDecoration);
    }


    public void initDatas() {

        initDialog();
        mMaterialProgressDialog.show();
        // A fresh list on each load keeps repeated loads from duplicating labels.
        list = new ArrayList<>();

        Protocol.getInstance(getActivity()).getContactData(mAccount, new ContactCallBack<String>(getActivity()) {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // Decodes the whole body as UTF-8 and parses it into RecentContacts, while
                // returning the raw text to onResponse.
                String string = new String(response.body().bytes(), "utf-8");
                Gson gson = new Gson();
                recentContacts = gson.fromJson(string, RecentContacts.class);
                return string;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e("getContactData", e.getMessage());
                e.printStackTrace();
                // Clearing the flag lets the next reveal of the fragment try the load again.
                isFristData = false;
                mMaterialProgressDialog.dismiss();

            }

            @Override
            public void onResponse(String response, int id) {
                if (!isAdded()) {
                    // The screen was left before the answer came.
                    return;
                }
                String channel = SystemTool.getChannel(getContext());
                // The company label is left out for any build channel whose name contains "ccb".
                if (!channel.contains("ccb")) {
                    list.add(getString(R.string.mc_contact_company));
                }
                // The personal label appears only for accounts with CardDAV. A non-blank CardDAV
                // address from the account config then becomes the app-wide WebDAV base URL.
                if (mAccount.getHas_carddav()) {
                    list.add(getString(R.string.mc_contact_personal));
                    if (StringUtils.isNotBlank(mAccount.getConfig().getCarddav())) {
                        GlobalConstants.BASE_WEBDAV_URL = mAccount.getConfig().getCarddav();
                    }
                }
                adapter = new ContactsListAdapter(getActivity(), list, recentContacts);
                liv_contacts.setAdapter(adapter);
                mMaterialProgressDialog.dismiss();

            }


        });


        // Set straight after the request is queued, before any answer, so further reveals during
        // the request do not start a second load.
        isFristData = true;
    }

    private void initDialog() {
        // The builder is made once and reused, but each call builds a new dialog. The dialog
        // cannot be cancelled, so it stays up until onResponse or onError dismisses it.
        if (mMaterialProgressDialogBuilder == null) {
            mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(getActivity(), "加载中...", true);
        }
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        mMaterialProgressDialog.setCancelable(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Lazy loading happens only here, on being shown, and only when there is an activity and
        // no load is marked as started.
        if (!hidden) {
            if (getActivity() != null) {
                if (!isFristData) {
                    Log.i(TAG, "onHiddenChanged Lazy load data ----------------");
                    initDatas();
                }

            } else {
                Log.i(TAG, "onHiddenChanged Lazy load data ----------------1111111");
            }

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs visibility; loading is not triggered from here.
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, "UserVisibleHint is current fragment foreground ---------------- " + isVisibleToUser);
    }


}
