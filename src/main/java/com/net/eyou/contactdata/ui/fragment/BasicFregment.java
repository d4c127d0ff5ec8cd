/*
 * Base fragment for contact-directory screens that fetches domains, organisation groups and users
 * for the current account and hands each parsed result to a subclass hook. onCreate caches the
 * host activity, an inflater, the default account and a non-cancelable progress dialog, all of
 * which the fetch methods use afterwards, so they must not be called before onCreate has run. Each
 * fetch method sends its request through Protocol with a ContactCallBack. On a successful response
 * the body is turned into a result entity with GsonUtils and passed to one of four abstract
 * resultFor methods. On a non-success status or an error, the shared progress dialog is dismissed.
 * Two helpers prune maps keyed by level.
 */
package com.net.eyou.contactdata.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.net.eyou.contactdata.model.DomainReusltEntity;
import com.net.eyou.contactdata.model.GroupReusltEntity;
import com.net.eyou.contactdata.model.USerReusltEntity;
import com.net.eyou.contactdata.util.GsonUtils;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.util.DialogHelper;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Subclasses implement the four resultFor hooks, which receive the parsed entity for each kind of
 * request.
 */
public abstract class BasicFregment extends Fragment {

    /**
     * Host activity captured in onCreate; every Protocol call and ContactCallBack is built with
     * it.
     */
    protected Activity context;
    protected LayoutInflater inflater;
    /**
     * Default account from AccountManager, passed with every request; setAccount can replace it
     * before a fetch.
     */
    public Account account;
    private AccountManager accountManager;
    /**
     * Built by initDialog; the code here only dismisses it and never shows it.
     */
    public MaterialDialog mMaterialProgressDialog;
    /**
     * Cached so that repeated initDialog calls reuse one builder instead of recreating it.
     */
    private Builder mMaterialProgressDialogBuilder;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        inflater = LayoutInflater.from(context);

        accountManager = AccountManager.getInstance(getActivity());
        account = accountManager.getDefaultAccount();

        // Runs last because the builder needs the activity obtained above.
        initDialog();
    }

    public void initDialog() {
        // The builder is created once, but each call builds a fresh dialog and overwrites the
        // field, so only the newest dialog is reachable through mMaterialProgressDialog.
        if (mMaterialProgressDialogBuilder == null) {
            mMaterialProgressDialogBuilder = DialogHelper
                    .getMaterialProgressDialogBuilder(getActivity(), "加载中...", true);
        }
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        // Back presses cannot close it, so it stays up until code dismisses it, as the failure
        // paths below do.
        mMaterialProgressDialog.setCancelable(false);
    }



    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public void setAccountManager(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    //转型，避免使用原始类型
    public <E> ArrayList<Object> toObject(final List<E> collection) {
        // Copies the elements in order into a new list typed as Object and leaves the input list
        // untouched; a null collection throws NullPointerException in the for-each.
        final ArrayList<Object> newList = new ArrayList<Object>();
        for (final E e : collection) {
            newList.add(e);
        }
        return newList;
    }

    //清除指定Key以上的数据(删除键大于第几个层级)
    public Map<Integer, Object> processMap(Map<Integer, Object> map, int level) {
        // Removing through the key-set iterator removes the entry from the map itself, so the map
        // passed in is changed in place and the same instance is returned. Keys equal to level are
        // kept. Example: keys {0,1,2,3} with level 1 leave {0,1}.
        Set<Integer> keySet = map.keySet();
        Iterator<Integer> iter = keySet.iterator();
        while (iter.hasNext()) {
            if (iter.next() > level) {
                iter.remove();
            }
        }
        return map;
    }

    //清除指定KEY以上的数据
    public void dProcessMap(Map<Integer, Object> map, int level) {
        // Same pruning as processMap, done through the entry set and returning nothing; with keys
        // {2,5} and level 4, only key 5 is removed.
        Set<Entry<Integer, Object>> mapSet = map.entrySet();
        Iterator<Entry<Integer, Object>> iter = mapSet.iterator();
        while (iter.hasNext()) {
            Entry<Integer, Object> entry = iter.next();
            if (entry.getKey() > level) {
                iter.remove();
            }
        }
    }





    //获取域服务信息
    public void getDomainList() {
        // Domain list for the current account; the parsed entity goes to resultForDomain.
        Protocol.getInstance(context).getDomainList(account,
                new ContactCallBack<DomainReusltEntity>(context) {
                    @Override
                    public DomainReusltEntity parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read once as a string and deserialized; a successful status
                        // with unparseable JSON is left to GsonUtils to handle.
                        if (response.isSuccessful()){
                            String string = response.body().string();
                            return GsonUtils.convertObj(string, DomainReusltEntity.class);
                        }else {
                            // A non-success status dismisses the dialog without an isShowing check
                            // and yields null instead of an entity.
                            mMaterialProgressDialog.dismiss();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The base handling runs first; the dialog is then dismissed only if it is
                        // still showing.
                        super.onError(call, e, id);
                        e.printStackTrace();
                        if (mMaterialProgressDialog.isShowing()) {
                            mMaterialProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(DomainReusltEntity response, int id) {
                        resultForDomain(response);
                    }
                });
    }

    //获取集团服务器组织信息
    public void getsinolabGroupList() {
        // Uses the same entity type and the same hook, resultForEis, as getEisList, so the
        // subclass cannot tell which of the two requests produced a result.
        Protocol.getInstance(context).getsinolabGroupList(account,
                new ContactCallBack<GroupReusltEntity>(context) {
                    @Override
                    public GroupReusltEntity parseNetworkResponse(Response response, int id) throws Exception {
                        // Same parse-or-dismiss handling as the domain request, applied to
                        // GroupReusltEntity.
                        if (response.isSuccessful()){
                            String string = response.body().string();
                            return GsonUtils.convertObj(string, GroupReusltEntity.class);
                        }else {
                            mMaterialProgressDialog.dismiss();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        e.printStackTrace();
                        if (mMaterialProgressDialog.isShowing()) {
                            mMaterialProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(GroupReusltEntity response, int id) {
                        resultForEis(response);
                    }
                });
    }

    //获取EIS服务器的组织信息
    public void getEisList(final String nameId) {
        // nameId is forwarded unchanged to Protocol to choose which organisation to load; the
        // result goes to resultForEis.
        Protocol.getInstance(context).getEisList(account, nameId,
                new ContactCallBack<GroupReusltEntity>(context) {
                    @Override
                    public GroupReusltEntity parseNetworkResponse(Response response, int id) throws Exception {
                        if (response.isSuccessful()){
                            String string = response.body().string();
                            return GsonUtils.convertObj(string, GroupReusltEntity.class);
                        }else {
                            mMaterialProgressDialog.dismiss();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        e.printStackTrace();
                        if (mMaterialProgressDialog.isShowing()) {
                            mMaterialProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(GroupReusltEntity response, int id) {
                        resultForEis(response);
                    }
                });
    }

    //获取组织
    public void getGroupList(final String nameId) {
        // Like getEisList but calls Protocol.getGroupList, and the result goes to resultForGroup
        // instead.
        Protocol.getInstance(context).getGroupList(account, nameId,
                new ContactCallBack<GroupReusltEntity>(context) {
                    @Override
                    public GroupReusltEntity parseNetworkResponse(Response response, int id) throws Exception {
                        if (response.isSuccessful()){
                            String string = response.body().string();
                            return GsonUtils.convertObj(string, GroupReusltEntity.class);
                        }else {
                            mMaterialProgressDialog.dismiss();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        e.printStackTrace();
                        if (mMaterialProgressDialog.isShowing()) {
                            mMaterialProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(GroupReusltEntity response, int id) {
                        resultForGroup(response);
                    }
                });
    }

    //获取组内用户
    public void getUserList(final String nameId) {
        // Loads the users under the group identified by nameId and parses them as USerReusltEntity
        // for resultForUser.
        Protocol.getInstance(context).getUserList(account, nameId,
                new ContactCallBack<USerReusltEntity>(context) {
                    @Override
                    public USerReusltEntity parseNetworkResponse(Response response, int id) throws Exception {
                        if (response.isSuccessful()){
                            String string = response.body().string();
                            return GsonUtils.convertObj(string, USerReusltEntity.class);
                        }else {
                            mMaterialProgressDialog.dismiss();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        e.printStackTrace();
                        // Same error handling as the other requests: log the stack trace, then
                        // dismiss the dialog if it is showing.
                        if (mMaterialProgressDialog.isShowing()) {
                            mMaterialProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(USerReusltEntity response, int id) {
                        resultForUser(response);
                    }
                });
    }




    /**
     * Called with the parsed domain entity from getDomainList.
     */
    public abstract void resultForDomain(DomainReusltEntity bean);

    /**
     * Called only by getGroupList.
     */
    public abstract void resultForGroup(GroupReusltEntity bean);

    /**
     * Shared by getsinolabGroupList and getEisList.
     */
    public abstract void resultForEis(GroupReusltEntity bean);

    /**
     * Receives the user list parsed by getUserList.
     */
    public abstract void resultForUser(USerReusltEntity bean);

}
