/*
 * Shows a drill-down company contact directory (domains, then groups, then users) in a grouped
 * RecyclerView with a breadcrumb trail above it. onCreate reads the preselected emails, a
 * selection flag and a StructEvent from the arguments, and registers a connectivity receiver.
 * initView builds the adapter and starts the first query according to the event type. Clicking a
 * domain or group clears the list, pushes a breadcrumb and requests that node's children. Each
 * result callback appends sections to the shared data list, stores a clone of it in record, and
 * posts to handler, which hides the progress dialog and redraws the list.
 */
package com.net.eyou.contactdata.ui.fragment;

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

import net.cynefen.ares.account.StructEvent;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives child clicks, write-button clicks and show clicks from the GroupedListAdapter that
 * initView registers it with.
 */
public class ContactFregment extends BasicFregment implements GroupedRecyclerViewAdapter.OnChildClickListener, GroupedListAdapter.OnWriteClickListener, GroupedListAdapter.OnIsshowListener {
    private final String TAG = ContactFregment.class.getSimpleName();

    /**
     * Extra keys that enterSendMailPage passes to the "/mail/compose" route for the recipient
     * address and name.
     */
    public static String MAIL_TO_ADDRESS = "toaddress";
    public static String MAIL_TO_NAME = "mailname";

    private RecyclerView group_list;
    private GroupedListAdapter adapter;

    /**
     * Sections passed to the adapter in initView. Result callbacks append to it, and refreshData
     * and onNavigateBack clear it before refilling.
     */
    ArrayList<GroupedListAdapter.Contenter> data;
    private View view;
    private BreadcrumbsView mBreadcrumbsView;
    private USerReusltEntity users;
    private ContactManager contactManager;
    private boolean dataLoaded = true;
    private String currentDomain;
    private View emptyView;
    private boolean isNetwork;
    /**
     * Empty child list given to any section whose result has no entries. The same instance is
     * shared by all such sections.
     */
    private ArrayList<Object> placeHolderList = new ArrayList<>();
    /**
     * Snapshots of data keyed by navigation depth. Each completed level is stored under
     * record.size(), so the first result lands at key 0 and the next drilled level at key 1.
     * onNavigateBack reads them back by breadcrumb position.
     */
    private Map<Integer, Object> record = new HashMap<>();
    private boolean loadData = false;
    private boolean isSelectable;
    /**
     * Emails from the "contact_preselectable" argument. When mFlag is greater than 0, userSelected
     * refuses to deselect any of them.
     */
    private List<String> preSelectMails;
    private NetWorkReceiver networkReceiver;
    private StructEvent mEvent;

    private SelectCallackListener selectCallackListener;
    private int mFlag;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements SelectCallackListener hears about selections.
        // onDetach clears the reference so a detached activity is not called.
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
        // Runs before any view exists and uses getActivity(), so it relies on the fragment already
        // being attached. The receiver stays registered until onDestroy.
        bindStatusReceiver();
        data = new ArrayList<>();
        contactManager = ContactManager.getInstance();
        // Arguments are optional here, but initView later passes mEvent straight to
        // searchContactByType, which needs a non-null event with a non-null type.
        Bundle args = getArguments();
        if (args != null) {
            preSelectMails = (List<String>) args.getSerializable("contact_preselectable");
            mFlag = args.getInt("contact_preselectable_flag");
            mEvent = (StructEvent) args.getSerializable("contact_struct");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the cached view instead of inflating again, so initView and its first query run
        // once and the loaded data and breadcrumbs survive view recreation.
        if (view != null) {
            Log.i("ContactFregment", "reUser  ----------------");
            return view;
        }
        Log.i("ContactFregment", "onCreateView  ----------------");
        view = inflater.inflate(R.layout.fragment_group_list, container, false/*attachToRoot*/);
        initView();
        return view;
    }

    /**
     * Picks the first query from the event type. "global" lists domains, "domain" lists the
     * account's own domain, "group" lists groups from "-1". Any other type starts no query.
     */
    public void searchContactByType(StructEvent mEvent) {
        loadData = false;
        if (mEvent.getType().equals("global")) {
            getDomainList();
        } else if (mEvent.getType().equals("domain")) {
            getEisList(account.getEmail().split("@")[1]);
        } else if (mEvent.getType().equals("group")) {
            getGroupList("-1");
        }
    }

    public void initView() {
        mBreadcrumbsView = view.findViewById(R.id.breadcrumbs_view);
        mBreadcrumbsView.setCallback(new DefaultBreadcrumbsCallback() {
            @Override
            public void onNavigateBack(BreadcrumbItem item, int position) {
                // Clears the list, restores the snapshot recorded at the tapped breadcrumb's
                // position, then posts to handler so the restored sections are drawn.
                refreshData();
                ArrayList con = (ArrayList) record.get(position);
                data.addAll(con);
                processMap(record, position);
                dialogmessage = new Message();
                handler.sendMessage(dialogmessage);
            }

            @Override
            public void onNavigateNewLocation(BreadcrumbItem newItem, int position) {

            }
        });
        group_list = view.findViewById(R.id.group_list);
        emptyView = view.findViewById(R.id.emptyview);
        // When offline, the breadcrumbs and list are hidden behind the empty view until handler or
        // NetWorkReceiver shows them again.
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
        adapter.setSelectable(isSelectable);
        adapter.setImEnable(false);
        if (preSelectMails != null && preSelectMails.size() > 0) {
            adapter.setmSelectContacts(preSelectMails);
        }
        group_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).build());
        group_list.setAdapter(adapter);
        // The root crumb takes position 0 before the first query runs, so the first snapshot,
        // stored at key 0, lines up with it.
        mBreadcrumbsView.addItem(createItem("index"));
        mBreadcrumbsView.setVisibility(View.VISIBLE);
        searchContactByType(mEvent);
        refreshView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Looks up the clicked child by group and child position in data. A DomainEntity or
     * GroupEntity drills down a level, and a UserEntity is toggled or opened.
     */
    @Override
    public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
        if (data != null && data.size() > 0) {
            Object obj = data.get(groupPosition).getData().get(childPosition);
            if (obj instanceof DomainEntity) {
                mMaterialProgressDialog.show();
                DomainEntity domainEntity = (DomainEntity) obj;
                // Stored before the request because resultForEis reads currentDomain when the
                // reply arrives.
                currentDomain = domainEntity.getDomain_name();
                if (NetUtil.isActive(getActivity())) {
                    refreshData();
                    // Crumb label falls back from description to display name, then to a fixed
                    // "(未添加描述)" text when both are null or empty.
                    if (!"".equals(domainEntity.getDescription()) && domainEntity.getDescription() != null) {
                        mBreadcrumbsView.addItem(createItem(domainEntity.getDescription()));
                    } else if (!"".equals(domainEntity.getDisplay_name()) && domainEntity.getDisplay_name() != null) {
                        mBreadcrumbsView.addItem(createItem(domainEntity.getDisplay_name()));
                    } else {
                        mBreadcrumbsView.addItem(createItem("(未添加描述)"));
                    }
                } else {
                    ToastUtil.showToast(getActivity(), R.string.loading_view_network_error_click_to_refresh);
                }
                // This request is issued whether or not the network check above passed.
                getEisList(domainEntity.getDomain_name());
            } else if (obj instanceof GroupEntity) {
                mMaterialProgressDialog.show();
                GroupEntity groupEntity = (GroupEntity) obj;
                // Offline, the dialog shown above is dismissed here because no request will arrive
                // to have handler dismiss it.
                if (NetUtil.isActive(getActivity())) {
                    refreshData();
                    mBreadcrumbsView.addItem(createItem(groupEntity.getGroup_name()));
                    getGroupList(groupEntity.getGroup_id());
                } else {
                    mMaterialProgressDialog.dismiss();
                    ToastUtil.showToast(getActivity(), R.string.loading_view_network_error_click_to_refresh);
                }
            } else if (obj instanceof UserEntity) {
                if (isSelectable) {
                    userSelected(holder, obj);
                } else {
                    enterUserDetailPage(obj);
                }
            }
        }
    }

    /**
     * Empties the shared list and tells the adapter at once, so no stale rows remain while the
     * next level loads.
     */
    private void refreshData() {
        data.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 当前是选择状态，点击条目触发选中或反选事件
     */
    public void userSelected(BaseViewHolder holder, Object object) {
        // Toggles the contact's selection. A selected contact is deselected unless mFlag > 0 and
        // its email is in preSelectMails, in which case it stays selected and a toast explains
        // why. An unselected contact is always selected. The listener is told in every case and
        // the row checkbox is synced.
        UserEntity contact = (UserEntity) object;
        if (contact.isSelected()) {
            if (mFlag > 0) {
                if (preSelectMails != null && preSelectMails.contains(contact.getEmail())) {
                    contact.setSelected(true);
                    ToastUtil.showToast(getActivity(), getString(R.string.mc_contact_contact_already_exist_not_modify));
                } else {
                    contact.setSelected(false);
                }
            } else {
                contact.setSelected(false);
            }

        } else {
            contact.setSelected(true);
        }
        if (selectCallackListener != null) {
            selectCallackListener.selectContacts(contact);
        }
        CheckBox checkBox = holder.get(R.id.cb_user_select);
        checkBox.setChecked(contact.isSelected());
    }

    @Override
    public void OnIsshowClick(int position) {

    }

    @Override
    public void OnWriteClick(BaseViewHolder holder, int groupPosition, int childPosition) {
        // The write button's child is cast to UserEntity in enterSendMailPage, so only user rows
        // may raise this click.
        enterSendMailPage(data.get(groupPosition).getData().get(childPosition));
    }



    private void enterUserDetailPage(Object obj) {
        UserEntity uEntity = (UserEntity) obj;
        // ContactInfoActivity gets the email, the display name from getRn(), the whole UserEntity,
        // and a "Group" type marker.
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra("contact_email", uEntity.getEmail());
        intent.putExtra("contact_name", uEntity.getRn());
        intent.putExtra("userBean", uEntity);
        intent.putExtra("type", "Group");
        context.startActivity(intent);

    }

    /**
     * 进入写邮件页面
     */
    private void enterSendMailPage(Object obj) {
        UserEntity uEntity = (UserEntity) obj;
        // Opens the compose screen through ARouter with the user's email and real name as
        // recipient extras.
        ARouter.getInstance().build("/mail/compose").withString(MAIL_TO_ADDRESS, uEntity.getEmail())
                .withString(MAIL_TO_NAME, uEntity.getReal_name()).navigation();
    }



    /**
     * Each result override hands its payload to the matching tree-node builder below.
     */
    @Override
    public void resultForDomain(DomainReusltEntity domainEntity) {
        getDomainTreeNode(domainEntity);
    }

    @Override
    public void resultForEis(GroupReusltEntity groupReusltEntity) {
        getBaseGroupTreeNode(groupReusltEntity, currentDomain);
    }

    @Override
    public void resultForGroup(GroupReusltEntity groupReusltEntity) {
        getGroupTreeNode(groupReusltEntity);
    }

    @Override
    public void resultForUser(USerReusltEntity uSerReusltEntity) {
        getUserTreeNode(uSerReusltEntity);
    }


    /**
     * Adds a "分组" section of domains and an empty "用户" section, snapshots the list into record,
     * and posts to handler to redraw.
     */
    public void getDomainTreeNode(DomainReusltEntity domainEntity) {
        String baseGroupName = "分组";
        GroupedListAdapter.Contenter contenter = new GroupedListAdapter.Contenter(baseGroupName, toObject(domainEntity.getDomain()));
        data.add(contenter);
        String groupName = "用户";
        GroupedListAdapter.Contenter contenter2 = new GroupedListAdapter.Contenter(groupName, placeHolderList);
        data.add(contenter2);
        // clone() copies the ArrayList shallowly. Later edits to data do not alter this snapshot,
        // but the Contenter objects are shared.
        record.put(record.size(), data.clone());
        dialogmessage = new Message();
        handler.sendMessage(dialogmessage);
    }

    /**
     * The domain argument is not read here; the result's groups form the "分组" section and the "用户"
     * section starts empty.
     */
    public void getBaseGroupTreeNode(GroupReusltEntity groupReusltEntity, String domain) {
        String baseGroupName = "分组";
        GroupedListAdapter.Contenter contenter = new GroupedListAdapter.Contenter(baseGroupName, toObject(groupReusltEntity.getGroup()));
        data.add(contenter);
        String groupName = "用户";
        GroupedListAdapter.Contenter contenter2 = new GroupedListAdapter.Contenter(groupName, placeHolderList);
        data.add(contenter2);
        record.put(record.size(), data.clone());
        dialogmessage = new Message();
        handler.sendMessage(dialogmessage);
    }

    /**
     * Persists the groups, adds the "分组" section, then requests users for the parent id. The
     * snapshot and redraw happen in getUserTreeNode, so a group level's snapshot holds both
     * sections, in this order.
     */
    public void getGroupTreeNode(GroupReusltEntity groupReusltEntity) {
        String GroupName = "分组";
        GroupedListAdapter.Contenter contenter = null;
        contactManager.saveOrUpdateContaict(account, groupReusltEntity);
        if (groupReusltEntity.getGroup().size() > 0) {
            contenter = new GroupedListAdapter.Contenter(GroupName, toObject(groupReusltEntity.getGroup()));
        } else {
            contenter = new GroupedListAdapter.Contenter(GroupName, placeHolderList);
        }
        data.add(contenter);
        getUserList(String.valueOf(groupReusltEntity.getPid()));
    }

    public void getUserTreeNode(USerReusltEntity uSerReusltEntity) {
        // Persists the result and stores every user's email and name locally before building the
        // "用户" section, snapshotting it, and posting to handler.
        contactManager.saveOrUpdateContaict(account, uSerReusltEntity);
        saveContactData(uSerReusltEntity.getUser());
        GroupedListAdapter.Contenter contenter = null;
        String userName = "用户";
        if (uSerReusltEntity.getUser().size() > 0) {
            contenter = new GroupedListAdapter.Contenter(userName, toObject(uSerReusltEntity.getUser()));
        } else {
            contenter = new GroupedListAdapter.Contenter(userName, placeHolderList);
        }
        data.add(contenter);
        record.put(record.size(), data.clone());
        dialogmessage = new Message();
        handler.sendMessage(dialogmessage);
    }

    private BreadcrumbItem createItem(String item) {
        ArrayList<String> items = new ArrayList<>();
        items.add(item);
        BreadcrumbItem mBreadcrumbItem = new BreadcrumbItem(items);
        return mBreadcrumbItem;
    }
    private void saveContactData(List<UserEntity> userList) {
        // Skips the batch insert for an empty list. Conflicting rows are ignored by the called
        // method, going by its name.
        if (userList.size() > 0) {
            List<String> mail = new ArrayList<>();
            List<String> name = new ArrayList<>();
            for (UserEntity uEntity : userList) {
                mail.add(uEntity.getEmail());
                name.add(uEntity.getRn());
            }
            contactManager.batchInsertEisContactIgnoreConflict(mail, name, account.getEmail());
        }
    }

    public Message dialogmessage;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so this
     * handler's view updates run on that thread. It dismisses the progress dialog and redraws; the
     * empty view is hidden only when data has sections.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMaterialProgressDialog.dismiss();
            if (data.size() > 0) {
                emptyView.setVisibility(View.GONE);
            }
            if (mBreadcrumbsView.getItems().size() == 0) {
                mBreadcrumbsView.setVisibility(View.VISIBLE);
            }
            if (group_list != null) {
                group_list.setVisibility(View.VISIBLE);
                group_list.getAdapter().notifyDataSetChanged();
            }
        }
    };

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }


    private void bindStatusReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        // unbindStatusReceiver resets the field so binding can happen again.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkReceiver();
            getActivity().registerReceiver(networkReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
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
     * Only inside ChooseContactActivity: copies that activity's currently selected emails into the
     * adapter so checkboxes match the wider selection.
     */
    public void refreshView() {
        if (adapter != null && getActivity() instanceof ChooseContactActivity) {
            List<String> addeds = Arrays.asList(((ChooseContactActivity) getActivity()).toSelectedContactsEmail());
            adapter.setmSelectContacts(addeds);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Reacts to connectivity broadcasts. On reconnect it dismisses the dialog and, if sections
     * exist, shows the list. Offline, it toasts and hides the list only when it is empty.
     */
    class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtil.isActive(getActivity())) {
                mMaterialProgressDialog.dismiss();
                if (data.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    group_list.setVisibility(View.VISIBLE);
                    if (mBreadcrumbsView.getItems().size() == 0) {
                        mBreadcrumbsView.setVisibility(View.VISIBLE);
                    }
                }
                // The list is cleared only on an offline-to-online transition, tracked by
                // isNetwork. A repeated "online" broadcast leaves the data alone.
                if (!isNetwork) {
                    refreshData();
                }
                isNetwork = true;

            } else {
                ToastUtil.showToast(getActivity(), R.string.loading_view_network_error_click_to_refresh);
                if (data == null || data.size() == 0) {
                    group_list.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Implemented by the host activity to learn of each selection or deselection made in
     * userSelected.
     */
    public interface SelectCallackListener {
        void selectContacts(UserEntity contact);
    }
}
