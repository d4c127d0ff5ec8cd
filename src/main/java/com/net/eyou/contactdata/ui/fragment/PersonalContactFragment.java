/*
 * Shows the default account's personal contacts in a list with pull-to-refresh and a letter index
 * at the side, and in Select mode adds a header of contact-type rows above the list. onCreate
 * reads the work mode and registers with ContactManager for change events, and onDestroy removes
 * that registration. onCreateView builds or reuses the view, wires the index, tap and refresh
 * handlers, and starts the first load. ContactManager answers through loadPersonalContactSuccess
 * or loadPersonalContactFail, which stop the spinner and give the filtered list to the adapter.
 */
package com.net.eyou.contactdata.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.adapter.PersonalContactAdapter;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.business.callback.LoadPersonalContactCallback;
import com.net.eyou.contactdata.business.listener.ContactInfoListener;
import com.net.eyou.contactdata.model.ContactInfo;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.ui.activity.ChooseContactActivity;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.net.eyou.contactdata.util.IndexView;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.util.DensityUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as both the load callback and the change listener, so ContactManager calls back into it
 * through these two interfaces.
 */
public class PersonalContactFragment extends Fragment implements LoadPersonalContactCallback, ContactInfoListener {

    /**
     * Argument key for the WorkMode value read in onCreate; onCreate calls getArguments without a
     * null check, so the fragment must be created with an arguments bundle.
     */
    public static final String BUNDLE_KEY_WORK_MODE = "work_mode";
    /**
     * Argument key for a separate String value that is read when the view is first inflated and
     * passed on to the adapter.
     */
    public static final String BUNDLE_KEY_WORK_MODE_select = "Select";

    /**
     * Show opens a contact's detail screen on tap and reloads on change events; Select adds the
     * type header, turns off pull-to-refresh and ignores change events.
     */
    public enum WorkMode {
        Show,
        Select
    }

    private PersonalContactAdapter mContactAdapter;

    private Context mContext;
    private AccountManager accountManager;
    private Account account;
    protected ContactManager mContactManager;
    private WorkMode mWorkMode;

    private LinearLayout mEisContactLinearLayout;
    private LinearLayout mFContactlLinearLayout;
    private LinearLayout mPContactlLinearLayout;

    private ChooseContactActivity mChooseContactActivity;

    private RelativeLayout mIndexViewWrapper;
    private SwipeRefreshLayout mRefreshLayout;
    private View mBottomDivider;

    protected TextView mIndexHintTextView;
    private View mHeaderView;
    protected ListView mContactListView;
    protected IndexView mIndexView;
    protected FrameLayout mIndexHintFrameLayout;

    /**
     * Height in dp of one letter slot in the index; updateIndexViewLetters multiplies it by the
     * letter count.
     */
    private static int indexViewLetterItemHeight = 14;

    /**
     * Inflated once and kept across view recreation, so later onCreateView calls reuse the same
     * views.
     */
    private View contentView;

    /**
     * The String argument stored under BUNDLE_KEY_WORK_MODE_select, handed unchanged to the
     * adapter.
     */
    private String workMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContactManager = ContactManager.getInstance();
        // onAttach runs before onCreate, so mContext is already set here.
        accountManager = AccountManager.getInstance(mContext);
        account = accountManager.getDefaultAccount();
        // If the key is missing, mWorkMode is null and matches neither Show nor Select.
        mWorkMode = (WorkMode) getArguments().getSerializable(BUNDLE_KEY_WORK_MODE);

        // Paired with the removal in onDestroy, so the singleton stops calling this fragment once
        // it is destroyed.
        ContactManager.getInstance().registContactInfoListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactManager.getInstance().removeContactInfoListener(this);
    }

    @Override
    public void onContactInfoChanged(String contactEmail, ContactInfoChangeMode mode) {

        // The adapter is created in onCreateView and the success callback writes into it, so
        // events that arrive before the view exists are dropped. In Select mode the list is not
        // reloaded.
        if (mContactAdapter != null) {

            if (mWorkMode == WorkMode.Show) {
                mContactManager.loadPersonalContact(this, account);
            }
        }
    }

    @Override
    public void onNeedReloadContactsInfo() {
        // Uses the same guards as onContactInfoChanged: it reloads only when the adapter exists
        // and only in Show mode.
        if (mContactAdapter != null) {
            if (mWorkMode == WorkMode.Show) {
                mContactManager.loadPersonalContact(this, account);
            }
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_personal_contact, container, false);

            workMode = (String) getArguments().getSerializable(BUNDLE_KEY_WORK_MODE_select);

        } else {
            // A View can have only one parent, and the cached view may still sit in the earlier
            // container, so it is detached before it is returned again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }

        mIndexHintFrameLayout = contentView.findViewById(R.id.slide_frameLayout);

        mIndexHintTextView = contentView.findViewById(R.id.slide_select_result);

        mIndexView = contentView.findViewById(R.id.index_view);
        // Dragging on the index shows the hint with the touched letter and scrolls to that
        // letter's first item; letterToPosition returns -1 when nothing matches, and then the list
        // stays put.
        mIndexView.setOnIndexTouchListener(new IndexView.OnIndexTouchListener() {

            @Override
            public void onIndexTouchMove(char letter) {

                mIndexHintFrameLayout.setVisibility(View.VISIBLE);
                mIndexHintTextView.setVisibility(View.VISIBLE);
                mIndexHintTextView.setText("" + letter);

                int position = mContactAdapter.letterToPosition(letter);
                if (position != -1) {
                    mContactListView.smoothScrollToPosition(position);
                }
            }

            @Override
            public void onIndexTouchUp() {
                mIndexHintFrameLayout.setVisibility(View.GONE);
            }
        });

        mContactListView = contentView.findViewById(R.id.listview_contact);
        // The mHeaderView check stops a reused contentView from getting a second header, because
        // each addHeaderView call adds another one.
        if (mWorkMode == WorkMode.Select && mHeaderView == null) {
            mHeaderView = inflater.inflate(R.layout.layout_contact_type_header, mContactListView, false);

            mBottomDivider = mHeaderView.findViewById(R.id.bottom_divider);
            mContactListView.addHeaderView(mHeaderView);

            ImageView imageView = mHeaderView.findViewById(R.id.p_contact_arrow);
            imageView.setImageResource(R.drawable.icon_chat_arrow_down);

            mEisContactLinearLayout = mHeaderView.findViewById(R.id.eis_contact_ll);
            mFContactlLinearLayout = mHeaderView.findViewById(R.id.f_contact_ll);
            mPContactlLinearLayout = mHeaderView.findViewById(R.id.p_contact_ll);

            mPContactlLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d("xxx", "xxx");
                }
            });

            // needShowEISRow returns false, so this row is hidden.
            if (!needShowEISRow()) {
                mEisContactLinearLayout.setVisibility(View.GONE);
            }

            mEisContactLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            mFContactlLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            mIndexViewWrapper = contentView.findViewById(R.id.indexview_wrapper);
            // Once the header is laid out, the index wrapper's top margin is set to the header's
            // height, so the index starts below the header rows. The listener stays registered and
            // runs on every layout pass.
            mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIndexViewWrapper.getLayoutParams();
                    layoutParams.setMargins(0, mHeaderView.getHeight(), 0, 0);
                    mIndexViewWrapper.setLayoutParams(layoutParams);
                }
            });
        }
        // A new adapter is built on every onCreateView, even when contentView is reused.
        mContactAdapter = new PersonalContactAdapter(getActivity(), mWorkMode, this, mContactListView, workMode);
        mContactListView.setAdapter(mContactAdapter);
        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ListView positions count header views first, so they are subtracted to get the
                // adapter index. With one header, a tap at position 3 maps to item 2, and a tap on
                // the header gives -1, which the range check ignores.
                int listViewPos = position - mContactListView.getHeaderViewsCount();
                if (listViewPos >= 0 && listViewPos < mContactAdapter.getCount()) {
                    ContactInfoWrapper contactInfoWrapper = (ContactInfoWrapper) mContactAdapter.getItem(listViewPos);

                    // Only Show mode opens the detail screen, keyed by the contact's email.
                    if (mWorkMode != WorkMode.Select && mWorkMode == WorkMode.Show) {
                        Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                        intent.putExtra("contact_email", contactInfoWrapper.contactInfo.getEmail());
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        mRefreshLayout = contentView.findViewById(R.id.swiperefreshlayout);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Reloads the list, then asks ContactManager to sync the emails the adapter shows
                // now; an empty list skips the sync.
                mContactManager.loadPersonalContact(PersonalContactFragment.this, account);
                // 同步数据
                List<String> emails = contactEmailsForUpdate();
                if (emails.size() > 0) {
                    mContactManager.syncContactsInfo(emails, account);
                }
            }
        });

        // Select mode has no pull-to-refresh, though initData still shows the spinner and the load
        // result clears it.
        if (mWorkMode == WorkMode.Select) {
            mRefreshLayout.setEnabled(false);
        }

        initData();

        return contentView;
    }

    /**
     * Collects the email of each item the adapter holds now, in list order; an empty adapter gives
     * an empty list.
     */
    private List<String> contactEmailsForUpdate() {
        List<String> emails = new ArrayList<>();
        List<ContactInfoWrapper> currentDatas = mContactAdapter.getDatas();
        if (currentDatas.size() > 0) {
            for (ContactInfoWrapper contactInfoWrapper : currentDatas) {
                emails.add(contactInfoWrapper.getEmail());
            }
        }
        return emails;
    }

    private void initData() {

        // The spinner shows until loadPersonalContactSuccess or loadPersonalContactFail turns it
        // off.
        mRefreshLayout.setRefreshing(true);
        mContactManager.loadPersonalContact(this, account);
    }

    @Override
    public void loadPersonalContactSuccess(List<ContactInfoWrapper> personalContacts) {

        // A load that finishes after the fragment is detached finds no activity and is dropped;
        // otherwise the view work is posted to the UI thread.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // mBottomDivider exists only in Select mode. It is hidden when contacts follow the
                // header and shown for a null or empty result.
                if (mWorkMode == WorkMode.Select) {
                    if (personalContacts != null && personalContacts.size() > 0) {
                        mBottomDivider.setVisibility(View.GONE);
                    } else {
                        mBottomDivider.setVisibility(View.VISIBLE);
                    }
                }

                mRefreshLayout.setRefreshing(false);

                // The result is copied so that removing entries below leaves the caller's list
                // unchanged.
                List<ContactInfoWrapper> contactInfos = new ArrayList<>();
                contactInfos.addAll(personalContacts);

                for (int i = 0; i < contactInfos.size(); i++) {
                    ContactInfo contactInfo = contactInfos.get(i).contactInfo;

                    // Drops an entry only when both its show name and its email equal these fixed
                    // values; an entry matching just one of them stays.
                    if ("fb".equals(contactInfos.get(i).getShowName()) && "support@mail.example".equals(contactInfo.getEmail())) {
                        contactInfos.remove(i);
                    }
                }

                mContactAdapter.setDatas(contactInfos);
            }
        });
    }

    @Override
    public void loadPersonalContactFail(final Exception e) {

        // Updates the spinner and divider directly, without the runOnUiThread step the success
        // path takes.
        mRefreshLayout.setRefreshing(false);

        if (mWorkMode == WorkMode.Select) {
            mBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    public void updateIndexViewLetters(String allLetters) {

        // Null, empty or whitespace-only input hides the index. Otherwise its height is the 14 dp
        // slot converted to pixels times the letter count, so 26 letters give 26 slots, and then
        // the letters are set.
        if (StringUtils.isBlank(allLetters)) {
            mIndexView.setVisibility(View.GONE);

        } else {
            mIndexView.setVisibility(View.VISIBLE);
            int letterSize = allLetters.length();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIndexView.getLayoutParams();
            lp.height = DensityUtil.dip2px(mContext, indexViewLetterItemHeight) * letterSize;
            mIndexView.setLayoutParams(lp);
            mIndexView.updateIndexLetters(allLetters);
        }
    }

    public void refreshView() {

        // Redraws rows from the adapter's current data without reloading; before onCreateView has
        // built the adapter it does nothing.
        if (mContactAdapter != null) {
            mContactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides whether the Select-mode header shows the row held in mEisContactLinearLayout; it
     * returns false in every case.
     */
    private boolean needShowEISRow() {
        boolean ret = false;

        return ret;
    }
}
