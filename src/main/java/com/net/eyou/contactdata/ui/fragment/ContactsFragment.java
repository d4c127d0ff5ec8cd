/*
 * Builds a swipeable set of contact pages, one per account item whose type is global, domain or
 * group, and keeps page selection in step with the host and with events. When the view is created,
 * the items of the default account become ContactFregment pages. Each page gets the preselected
 * mails, their flag and its own item in its arguments. The page marked as default is shown first.
 * Page changes are reported to the host activity if it implements ViewPagerOnSelectedListener, and
 * StructEvent posts or radioGroupClicked move the pager from outside.
 */
package com.net.eyou.contactdata.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.adapter.ComPerConstactAdapter;
import com.tencent.mars.xlog.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.StructEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsFragment extends Fragment {
    private final String TAG = "ContactsFragment";
    private View mContentView;
    private ViewPager viewPager;
    /**
     * Set only while attached and only when the host activity implements the interface; cleared
     * again in onDetach.
     */
    private ViewPagerOnSelectedListener pagerOnSelectedListener;
    /**
     * One field per page type, so if several items share a type only the last page of that type
     * stays reachable for refreshView.
     */
    private ContactFregment allContactFragment;
    private ContactFregment domainContactFragment;
    private ContactFregment groupContactFragment;
    private List<Fragment> list = new ArrayList<>();
    private boolean isFristData = false;
    /**
     * Filled by initPreSelectMails and copied into every page's bundle, but only when this
     * fragment has arguments.
     */
    private List<String> mPreSelectMails;
    private int mFlag;
    public static final String PRESELECT_CONTACT = "contact_preselectable";
    public static final String PRESELECT_CONTACT_FLAG = "contact_preselectable_flag";
    public static final String SELECT_CONTACT = "contact_selectable";
    public static final String SELECT_STRUCT = "contact_struct";

    public interface ViewPagerOnSelectedListener {
        void pagerOnSelected(int position);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ViewPagerOnSelectedListener) {
            pagerOnSelectedListener = (ViewPagerOnSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pagerOnSelectedListener = null;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lives from onCreate to onDestroy, which is wider than the view's life, so
        // an event can arrive before viewPager exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        Log.i(TAG, "onCreateView  ----------------");
        mContentView = inflater.inflate(R.layout.fragment_contacts, container, false);
        initView();
        initDatas();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the bus drops its reference to this
        // fragment.
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "onDestroy  ----------------");

    }

    /**
     * eventBus 切换页签
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StructEvent event) {
        Log.i(TAG, "onEvent  ----------------" + event.getId());
        // The event id is used directly as a page position, so it must fall in the range of pages
        // built in initVirepager.
        viewPager.setCurrentItem(event.getId(), true);
    }


    /**
     * radioGroup 切换
     *
     * @param checkId
     */
    public void radioGroupClicked(int checkId) {
        // checkId must be a page position, starting at 0, not a view id.
        viewPager.setCurrentItem(checkId, true);
    }

    public void initView() {
        viewPager = mContentView.findViewById(R.id.viewPager_cnpc);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Forwards the new position to the host listener set in onAttach.
                pagerOnSelectedListener.pagerOnSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    public void initDatas() {

        // Reads the default account each time the view is created; any exception while reading its
        // items is only printed, leaving the pager without an adapter.
        Account account = AccountManager.getInstance(getActivity()).getDefaultAccount();
        try {

            List<StructEvent> items = account.getItems();
            initVirepager(items);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * For items [group (default 0), global (default 1)] the group becomes page 0 and index becomes
     * 1. The global item then sets id to 1 and is added as page 1, so page 1 is shown first.
     */
    public void initVirepager(List<StructEvent> items) {
        isFristData = true;
        // Cleared so that calling this again rebuilds the pages instead of appending to the old
        // ones.
        list.clear();
        Bundle args = getArguments();
        int id = 0;
        int index = 0;
        // index counts the pages added so far; items of unknown type add none.
        for (StructEvent structEvent : items) {

            Bundle bundle = new Bundle();

            if (structEvent.getIs_default() == 1) {
                id = index;
            }

            if (args != null) {
                // initPreSelectMails must run before onCreateView for these values to reach the
                // pages.
                bundle.putSerializable(PRESELECT_CONTACT, (Serializable) mPreSelectMails);
                bundle.putInt(PRESELECT_CONTACT_FLAG, mFlag);
            }
            bundle.putSerializable(SELECT_STRUCT, structEvent);
            // Types other than global, domain and group get no page, and the bundle built for them
            // is dropped.
            if (structEvent.getType().equals("global")) {
                allContactFragment = new ContactFregment();
                if (args != null) {
                    // SELECT_CONTACT in this fragment's own arguments switches every page into
                    // selectable mode.
                    if (args.getBoolean(SELECT_CONTACT, false))
                        allContactFragment.setSelectable(true);
                }
                allContactFragment.setArguments(bundle);
                list.add(allContactFragment);
            } else if (structEvent.getType().equals("domain")) {
                domainContactFragment = new ContactFregment();
                if (args != null) {
                    if (args.getBoolean(SELECT_CONTACT, false))
                        domainContactFragment.setSelectable(true);
                }
                domainContactFragment.setArguments(bundle);
                list.add(domainContactFragment);
            } else if (structEvent.getType().equals("group")) {
                groupContactFragment = new ContactFregment();

                if (args != null) {
                    if (args.getBoolean(SELECT_CONTACT, false))
                        groupContactFragment.setSelectable(true);
                }
                groupContactFragment.setArguments(bundle);
                list.add(groupContactFragment);
            }
            index = list.size();
        }

        FragmentManager fm = getFragmentManager();

        // The adapter uses the fragment manager returned by getFragmentManager, not the child
        // fragment manager.
        ComPerConstactAdapter fragmentPagerAdapter = new ComPerConstactAdapter(fm, list);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Switches without animation to the default item's page, or to page 0 when no item has
        // is_default equal to 1.
        viewPager.setCurrentItem(id);

    }

    /**
     * Refreshes only the last page created for each type; the null checks cover types that never
     * appeared.
     */
    public void refreshView() {

        if (allContactFragment != null)
            allContactFragment.refreshView();
        if (domainContactFragment != null)
            domainContactFragment.refreshView();
        if (groupContactFragment != null)
            groupContactFragment.refreshView();

    }

    /**
     * Stores the list reference itself, so later changes to it show up in pages built afterwards.
     */
    public void initPreSelectMails(List<String> mPreSelectMails, int flag) {
        this.mPreSelectMails = mPreSelectMails;
        mFlag = flag;
    }
}
