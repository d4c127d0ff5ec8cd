/*
 * Shows a drill-down contact directory in a RecyclerView: tapping a domain or group loads its
 * child entries, and tapping a user either opens the user's details or toggles selection. Loading
 * starts from the account's structures marked default: getStructList posts each one on EventBus,
 * and onEvent clears the old state and requests the top level for that structure's type. Each
 * result handler appends titled sections to the shared data list, stores a shallow copy in record
 * under the next depth index, and posts to handler, which refreshes the views. Breadcrumbs track
 * the same depth, so going back to a breadcrumb restores the snapshot stored for that position. A
 * connectivity receiver reloads the list once if the view was built while offline.
 */
package com.net.eyou.contactdata.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.pelvora.common.breadcrumbs.BreadcrumbItem;
import com.pelvora.common.breadcrumbs.BreadcrumbsView;
import com.pelvora.common.breadcrumbs.DefaultBreadcrumbsCallback;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.adapter.GroupedListAdapter;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.model.DomainEntity;
import com.net.eyou.contactdata.model.DomainReusltEntity;
import com.net.eyou.contactdata.model.GroupEntity;
import com.net.eyou.contactdata.model.GroupReusltEntity;
import com.net.eyou.contactdata.model.USerReusltEntity;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.ui.activity.ChooseContactActivity;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.tencent.mars.xlog.Log;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.StructEvent;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupedListFregment extends BasicFregment implements GroupedRecyclerViewAdapter.OnChildClickListener, GroupedListAdapter.OnWriteClickListener, GroupedListAdapter.OnIsshowListener{
    public static String GROUPFRAGMENT = "GROUP_FRAGMENT";
    /**
     * Extra keys passed to the "/mail/compose" route by enterSendMailPage for the recipient
     * address and name.
     */
    public static String MAIL_TO_ADDRESS = "toaddress";
    public static String MAIL_TO_NAME = "mailname";
    private final String TAG = "GroupedListFregment";
    /**
     * Sections shown by the adapter, each a titled list of domains, groups or users. The adapter
     * is built on this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private ArrayList<GroupedListAdapter.Contenter> data ;
    private RecyclerView group_list;
    private GroupedListAdapter adapter;
    private BreadcrumbsView mBreadcrumbsView;
    /**
     * Set by getStructList and cleared in onResume, so becoming visible loads the default
     * structures at most once per resume.
     */
    private boolean isFristData = false;
    /**
     * Domain name of the last tapped domain, handed to getBaseGroupTreeNode when its groups
     * arrive.
     */
    private String currentDomain;
    private boolean isSelectable;
    /**
     * Addresses preselected by the caller, plus a flag from the arguments. When mFlag is positive,
     * this list survives reloads and its users cannot be deselected.
     */
    private List<String> preSelectMails;
    private int mFlag;
    private ContactManager contactManager;
    private USerReusltEntity users;
    /**
     * Records whether the network was active when the view was built; the receiver uses it to
     * decide on a one-time reload.
     */
    private boolean isNetwork;
    private View view;
    private View emptyView;
    private NetWorkReceiver networkReceiver;
    private SelectCallackListener selectCallackListener;
    /**
     * Starts empty and is used as the contents of any section that has no entries, so the section
     * title still shows.
     */
    private ArrayList<Object> placeHolderList = new ArrayList<>();
    /**
     * Snapshots of data keyed by depth. Each finished level is stored under record.size(), so the
     * first load is key 0 and the first drill-down is key 1, matching the breadcrumb positions
     * (index item at 0).
     */
    private Map<Integer, Object> record = new HashMap<>();
    public Message dialogmessage;
    /**
     * Runs after every load or back navigation: it dismisses the progress dialog, hides the empty
     * view when there is data, and redraws the list.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMaterialProgressDialog.dismiss();
                if(data.size()>0) {
                    emptyView.setVisibility(View.GONE);
                }
                if(mBreadcrumbsView.getItems().size() == 0){
                    mBreadcrumbsView.setVisibility(View.VISIBLE);
                }
                if(group_list != null) {
                    group_list.setVisibility(View.VISIBLE);
                    group_list.getAdapter().notifyDataSetChanged();
                }
        }
    };

    List<UserEntity> listuser ;
    List<String> listEmail ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onResume() {
        super.onResume();
        isFristData = false;
    }

    /**
     * Implemented by the host activity to receive a user each time its selected state is toggled.
     */
    public static interface SelectCallackListener {

        void selectContacts(UserEntity userEntity);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        bindStatusReceiver();
        data = new ArrayList<>();
        contactManager = ContactManager.getInstance();
        Bundle bundle = getArguments();
        if(bundle != null){
            preSelectMails = (List<String>) bundle.getSerializable("contact_preselectable");
            mFlag = bundle.getInt("contact_preselectable_flag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_list,container,false);
        initView();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StructEvent event){
        cleanOldDataSource();
            mBreadcrumbsView.addItem(createItem("index"));
            mBreadcrumbsView.setVisibility(View.VISIBLE);
            if(SystemTool.getChannel(getActivity()).equals("sinolab")){
                getsinolabGroupList();
            }else {
                if (event.getType().equals("global")) {
                    getDomainList();
                }else if(event.getType().equals("domain")){
                    getEisList(account.getEmail().split("@")[1]);
                }else if(event.getType().equals("group")){
                    getGroupList("-1");
                }
            }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            Log.i(TAG, "setUserVisibleHint is visible ----------------");
            if(!isFristData){
                getStructList();
            }
        }else{
            Log.i(TAG, "setUserVisibleHint is invisible ----------------");
        }
    }
    /**
     * Only structures with is_default equal to 1 are posted. Each post runs onEvent, which starts
     * by clearing the previous breadcrumbs, snapshots and sections.
     */
    public void getStructList(){
        isFristData = true;
        AccountManager accountManager = AccountManager.getInstance(getActivity());
        List<StructEvent> structEventList = accountManager.getDefaultAccount().getItems();
        for (StructEvent structEvent : structEventList){
            int isDefault = structEvent.getIs_default();
            if(isDefault == 1){
                Log.i("group==",structEvent.getName());
                EventBus.getDefault().post(structEvent);
            }
        }
    }
    /**
     * Same branching as onEvent, but it is called directly from initView, so the first load does
     * not wait for an EventBus delivery.
     */
    public void searchContactByType(StructEvent result){
        cleanOldDataSource();
        mBreadcrumbsView.addItem(createItem("index"));
        mBreadcrumbsView.setVisibility(View.VISIBLE);
        if(SystemTool.getChannel(getActivity()).equals("sinolab")){
            getsinolabGroupList();
        }else {
            if (result.getType().equals("global")) {
                getDomainList();
            }else if(result.getType().equals("domain")){
                getEisList(account.getEmail().split("@")[1]);
            }else if(result.getType().equals("group")){
                getGroupList("-1");
            }
        }
    }

    private void cleanOldDataSource() {
        mBreadcrumbsView.removeAllItem();
        // Without a positive flag, clearing the preselected list means that, after a reload,
        // earlier preselections can be deselected like any other contact.
        if(preSelectMails != null){
            if(preSelectMails.size() > 0 && mFlag <= 0){
                preSelectMails.clear();
            }
        }
        // Clearing the snapshots restarts the depth keys at 0, matching the breadcrumbs just
        // removed.
        record.clear();
        if(data != null) {
            if (data.size() > 0) {
                data.clear();
                group_list.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * The adapter is bound to data before any load starts, so result handlers always have a list
     * to fill and an adapter to notify.
     */
    public void initView() {
        mBreadcrumbsView = view.findViewById(R.id.breadcrumbs_view);
        mBreadcrumbsView.setCallback(new DefaultBreadcrumbsCallback() {
            @Override
            public void onNavigateNewLocation(BreadcrumbItem newItem, int changedPosition) {

            }

            @Override
            public void onNavigateBack(BreadcrumbItem backItem, int changedPosition) {
                refreshData();
                ArrayList<GroupedListAdapter.Contenter> old = (ArrayList<GroupedListAdapter.Contenter>) record.get(changedPosition);
                data.addAll(old);
                processMap(record, changedPosition);
                dialogmessage = new Message();
                handler.sendMessage(dialogmessage);
            }
        });
        group_list = view.findViewById(R.id.group_list);
        emptyView = view.findViewById(R.id.emptyview);
        // When offline, the breadcrumbs and list are hidden and the empty view is shown; the
        // receiver restores them once a connection arrives.
        if (NetUtil.isActive(getActivity())) {
            isNetwork = true;
        } else {
            isNetwork = false;
            mBreadcrumbsView.setVisibility(View.GONE);
            group_list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }
        group_list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new GroupedListAdapter(context, data);
        adapter.setOnChildClickListener(this);
        adapter.setmOnWriteClickListener(this);
        adapter.setOnIsshowListener(this);
        // isSelectable is copied into the adapter only here, so setSelectable must be called
        // before the view is created.
        adapter.setSelectable(isSelectable);
        adapter.setImEnable(false);
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(context).build();
        group_list.addItemDecoration(divider);
        group_list.setAdapter(adapter);

        // Loads every structure marked default when the page is visible as the view is built;
        // otherwise setUserVisibleHint loads them once the page becomes visible.
        if(getUserVisibleHint()) {
            for (StructEvent structEvent : account.getItems()){
                int isDefault = structEvent.getIs_default();
                if(isDefault == 1){
                    searchContactByType(structEvent);
                }
            }
        }
        refreshView();
    }

    @Override
    public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
        if(data != null) {
            if (data.size() > 0) {
                final Object bean = data.get(groupPosition).getData().get(childPosition);
                if (bean instanceof DomainEntity) {
                    // The dialog is shown before the network check, so the offline branch must
                    // dismiss it again.
                    mMaterialProgressDialog.show();
                    DomainEntity domain = (DomainEntity) bean;
                    currentDomain = domain.getDomain_name();
                    if(NetUtil.isActive(getActivity())) {
                        refreshData();
                        // The breadcrumb label is the description if it is non-empty, otherwise
                        // the display name, otherwise a fixed label.
                        if (!"".equals(domain.getDescription()) && domain.getDescription() != null) {

                            mBreadcrumbsView.addItem(createItem(domain.getDescription()));
                        } else if (!"".equals(domain.getDisplay_name()) && domain.getDisplay_name() != null) {

                            mBreadcrumbsView.addItem(createItem(domain.getDisplay_name()));
                        } else {
                            mBreadcrumbsView.addItem(createItem("(未添加描述)"));
                        }
                        // The current level is cleared and the new breadcrumb added before the
                        // request, so the results fill an empty list at the new depth.
                        getEisList(domain.getDomain_name());
                    }else {
                        mMaterialProgressDialog.dismiss();
                        ToastUtil.showToast(getActivity(),R.string.loading_view_network_error_click_to_refresh);
                    }
                } else if (bean instanceof GroupEntity) {
                    mMaterialProgressDialog.show();
                    GroupEntity group = (GroupEntity) bean;
                    if(NetUtil.isActive(getActivity())) {
                        refreshData();
                        if (!"".equals(group.getGroup_name()) && group.getGroup_name() != null) {

                            mBreadcrumbsView.addItem(createItem(group.getGroup_name()));
                        } else {

                            mBreadcrumbsView.addItem(createItem("(未添加描述)"));
                        }
                        // The group's id is the parent for the next request; the top level instead
                        // uses "-1".
                        getGroupList(group.getGroup_id());
                    }else {
                        mMaterialProgressDialog.dismiss();
                        ToastUtil.showToast(getActivity(),R.string.loading_view_network_error_click_to_refresh);
                    }
                } else if (bean instanceof UserEntity) {
                    if (!isSelectable) {
                        enterUserDetailPage(bean);
                    } else {
                        userSelected(holder, bean);
                    }
                }
            }
        }
    }

    /**
     * Empties the sections in place and notifies the adapter, so the old rows disappear before new
     * results arrive.
     */
    private void refreshData(){
        data.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * If a user is unselected, the tap selects them. If the user is already selected, the tap
     * deselects them, except when mFlag is positive and the email is preselected. Example: with
     * mFlag 1 and preselected ["a@x"], tapping a selected a@x keeps it selected and shows a toast,
     * while a selected b@x becomes unselected.
     */
    public void userSelected(BaseViewHolder holder, Object bean) {
        UserEntity user = (UserEntity) bean;
        if(user.isSelected()){
            if(mFlag > 0){
                if(preSelectMails != null){
                    if(preSelectMails.contains(user.getEmail())){
                        user.setSelected(true);
                        ToastUtil.showToast(getActivity(),getString(R.string.mc_contact_contact_already_exist_not_modify));
                    }else{
                        user.setSelected(false);
                    }
                }else{
                    user.setSelected(false);
                }
            }else{
                user.setSelected(false);
            }
        }else{
            user.setSelected(true);
        }

        // The listener and the checkbox both receive the final state, including when a preselected
        // user was kept selected.
        if(selectCallackListener != null){
            selectCallackListener.selectContacts(user);
        }
        CheckBox checkBox = holder.get(R.id.cb_user_select);
        checkBox.setChecked(user.isSelected());
    }

    @Override
    public void OnWriteClick(BaseViewHolder holder, int groupPosition, int childPosition) {
        Object bean = data.get(groupPosition).getData().get(childPosition);
        enterSendMailPage(bean);
    }

    @Override
    public void OnIsshowClick(int position) {

    }

    /**
     * Passes the email, the display name and the whole UserEntity to the details screen.
     */
    private void enterUserDetailPage(Object bean) {
        UserEntity userEntity = (UserEntity) bean;
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra("contact_email", userEntity.getEmail());
        intent.putExtra("contact_name", userEntity.getRn());
        intent.putExtra("userBean",userEntity);
        context.startActivity(intent);
    }

    /**
     * Opens mail compose through ARouter with the user's email and real name.
     */
    private void enterSendMailPage(Object bean){
        UserEntity user = (UserEntity) bean;
        ARouter.getInstance().build("/mail/compose")
                .withString(MAIL_TO_ADDRESS,user.getEmail())
                .withString(MAIL_TO_NAME,user.getReal_name())
                .navigation();
    }

    @Override
    public void resultForDomain(DomainReusltEntity data) {
        getDomainTreeNode(data);
    }

    @Override
    public void resultForEis(GroupReusltEntity data) {
        getBaseGroupTreeNode(data,currentDomain);
    }

    @Override
    public void resultForGroup(GroupReusltEntity data) {
        getGroupTreeNode(data);
    }

    @Override
    public void resultForUser(USerReusltEntity data) {
        getUserTreeNode(data);
    }

    /**
     * Builds a level from the domains, with a second, empty section that uses placeHolderList,
     * then stores the snapshot and redraws.
     */
    public void getDomainTreeNode(DomainReusltEntity data){
        GroupedListAdapter.Contenter groupEntity = new GroupedListAdapter.Contenter("分组",toObject(data.getDomain()));
        this.data.add(groupEntity);
        GroupedListAdapter.Contenter userEntity = new GroupedListAdapter.Contenter("用户",placeHolderList);
        this.data.add(userEntity);
        record.put(record.size(),this.data.clone());
        dialogmessage = new Message();
        handler.sendMessage(dialogmessage);
    }
    /**
     * Same layout as the domain level: the groups are in the first section and the second is
     * empty. The level is complete here, so it is recorded and redrawn at once.
     */
    public void getBaseGroupTreeNode(GroupReusltEntity data,String currentDomainName){
        GroupedListAdapter.Contenter groupEntity = new GroupedListAdapter.Contenter("分组",toObject(data.getGroup()));
        this.data.add(groupEntity);
        GroupedListAdapter.Contenter userEntity = new GroupedListAdapter.Contenter("用户",placeHolderList);
        this.data.add(userEntity);
        record.put(record.size(),this.data.clone());
        dialogmessage = new Message();
        handler.sendMessage(dialogmessage);
    }
    /**
     * Stores the group result through ContactManager and adds only the group section, then
     * requests the users for the result's pid. The level is recorded later in getUserTreeNode, so
     * a group drill-down produces one snapshot, not two.
     */
    public void getGroupTreeNode(GroupReusltEntity data){
        contactManager.saveOrUpdateContaict(account,data);
        GroupedListAdapter.Contenter group;
        if(data.getGroup().size() > 0){
            group = new GroupedListAdapter.Contenter("分组",toObject(data.getGroup()));
        }else {
            group = new GroupedListAdapter.Contenter("分组",placeHolderList);
        }
        this.data.add(group);
        getUserList(String.valueOf(data.getPid()));
    }

    /**
     * Saves the users, appends the user section after the group section added by getGroupTreeNode,
     * and records the finished level under the next depth key before redrawing.
     */
    public void getUserTreeNode(USerReusltEntity data){
        contactManager.saveOrUpdateContaict(account,data);
        saveContactData(data.getUser());
        GroupedListAdapter.Contenter user;
        if(data.getUser().size() > 0){
            user = new GroupedListAdapter.Contenter("用户",toObject(data.getUser()));
        }else {
            user = new GroupedListAdapter.Contenter("用户",placeHolderList);
        }
        this.data.add(user);
        record.put(record.size(),this.data.clone());
        dialogmessage = new Message();
        handler.sendMessage(dialogmessage);

    }
    /**
     * Wraps one label in the single-entry list that BreadcrumbItem takes.
     */
    private BreadcrumbItem createItem(String name){
        List<String> items = new ArrayList<>();
        items.add(name);
        BreadcrumbItem item = new BreadcrumbItem(items);
        return item;
    }

    /**
     * Builds parallel address and name lists, where index i of each belongs to the same user, and
     * stores them under the account's email. An empty list skips the call.
     */
    private void saveContactData(List<UserEntity> userEntityList){
        if(userEntityList.size() > 0) {
            List<String> eisContactAddressList = new ArrayList<>();
            List<String> eisContactNameList = new ArrayList<>();
            for (UserEntity userEntity : userEntityList) {
                eisContactAddressList.add(userEntity.getEmail());
                eisContactNameList.add(userEntity.getRn());
            }
            contactManager.batchInsertEisContactIgnoreConflict(eisContactAddressList, eisContactNameList, account.getEmail());
        }
    }

    /**
     * Takes effect only if called before the view is created, since initView copies the value into
     * the adapter.
     */
    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    /**
     * Only inside ChooseContactActivity: it passes the activity's currently selected addresses to
     * the adapter and redraws, so rows reflect selections made elsewhere.
     */
    public void refreshView() {
        if(adapter != null){
            if(getActivity() instanceof ChooseContactActivity){
                String[] contacts = ((ChooseContactActivity)getActivity()).toSelectedContactsEmail();
                List<String> list = Arrays.asList(contacts);
                adapter.setmSelectContacts(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered against the activity, so it needs an attached activity. The null check keeps a
     * second call from registering twice.
     */
    private void bindStatusReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetWorkReceiver();
            getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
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
        EventBus.getDefault().unregister(this);
        unbindStatusReceiver();
    }


    /**
     * Handles connectivity changes. On connect, it dismisses the dialog, shows any existing data
     * and reloads if the view started offline. On disconnect, it shows a toast.
     */
    class NetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtil.isActive(getActivity())) {
                mMaterialProgressDialog.dismiss();
                    if(data.size()>0) {
                        emptyView.setVisibility(View.GONE);
                        group_list.setVisibility(View.VISIBLE);
                        if(mBreadcrumbsView.getItems().size() == 0){
                            mBreadcrumbsView.setVisibility(View.VISIBLE);
                        }
                    }
                // isNetwork is false only if the view started offline, so the list is cleared
                // and reloaded once, on the first connected broadcast after that.
                if(!isNetwork) {
                    refreshData();
                    getStructList();
                }
                isNetwork = true;
            } else {
                ToastUtil.showToast(getActivity(), R.string.loading_view_network_error_click_to_refresh);
                if(data == null || data.size() == 0) {
                    group_list.setVisibility(View.GONE);
                }
            }
        }
    }
}
