/*
 * Shows contacts from the default account's same domain in a list with pull-to-refresh and a side
 * letter index, and in Select mode adds a header of contact-type rows above the list. onCreate
 * reads the work mode and registers with ContactManager for change events, and onDestroy
 * unregisters. onCreateView inflates a fresh view on each call, wires the index, tap and refresh
 * handlers, and starts the first load through initData. ContactManager answers through
 * loadSameDomainContactSuccess or loadSameDomainContactFail, which stop the spinner and give the
 * result to the adapter unfiltered.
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
import com.net.eyou.contactdata.adapter.SameDomainContactAdapter;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.business.callback.LoadSameDomainContactCallback;
import com.net.eyou.contactdata.business.listener.ContactInfoListener;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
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
 * Serves as both the load callback and the change listener that ContactManager calls back into.
 */
public class SameDomainContactFragment extends Fragment implements LoadSameDomainContactCallback, ContactInfoListener {

    /**
     * Key of the WorkMode argument. onCreate reads it from getArguments without a null check, so
     * the fragment needs an arguments bundle.
     */
    public static final String BUNDLE_KEY_WORK_MODE = "work_mode";

    /**
     * Show opens contact details on tap and reloads on change events; Select adds the header and
     * turns off pull-to-refresh.
     */
    public enum WorkMode {
        Show,
        Select
    }

    private SameDomainContactAdapter mContactAdapter;

    private Context mContext;
    private AccountManager mAccountManager;
    private Account mAccount;
    private ContactManager mContactManager;
    private WorkMode mWorkMode;

    private LinearLayout mSameDomainContactLinearLayout;
    private LinearLayout mFContactLinearLayout;
    private LinearLayout mPContactLinearLayout;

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
    private static int indexViewLetterItemHeight = 16;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContactManager = ContactManager.getInstance();
        // mContext is set by onAttach, which runs before onCreate.
        mAccountManager = AccountManager.getInstance(mContext);
        mAccount = mAccountManager.getDefaultAccount();
        // Without the key, mWorkMode is null and neither the Show branches nor the Select branches
        // run.
        mWorkMode = (WorkMode) getArguments().getSerializable(BUNDLE_KEY_WORK_MODE);
        // 设置监听器
        mContactManager.registContactInfoListener(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // 移除监听器
        mContactManager.removeContactInfoListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated anew on each call, so the header below is built fresh for each new
        // ListView.
        View contentView = inflater.inflate(R.layout.fragment_samedomain_contact, container, false);

        // index悬浮提示
        mIndexHintFrameLayout = contentView.findViewById(R.id.slide_frameLayout);

        // index悬浮提示中心字母
        mIndexHintTextView = contentView.findViewById(R.id.slide_select_result);

        // 右边的索引选择View
        mIndexView = contentView.findViewById(R.id.index_view);
        // letterToPosition returns -1 for a letter with no item, and then the list does not
        // scroll.
        mIndexView.setOnIndexTouchListener(new IndexView.OnIndexTouchListener() {

            @Override
            public void onIndexTouchMove(char letter) {

                mIndexHintFrameLayout.setVisibility(View.VISIBLE);
                mIndexHintTextView.setVisibility(View.VISIBLE);
                mIndexHintTextView.setText("" + letter);

                // 滑动到指定位置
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

        // In Select mode a header of type rows goes above the list, and here the arrow on the row
        // with id eis_contact_ll is the one set to point down.
        if (mWorkMode == WorkMode.Select) {
            mHeaderView = inflater.inflate(R.layout.layout_contact_type_header, mContactListView, false);

            mBottomDivider = mHeaderView.findViewById(R.id.bottom_divider);
            mContactListView.addHeaderView(mHeaderView);

            ImageView imageView = mHeaderView.findViewById(R.id.eis_contact_arrow);
            imageView.setImageResource(R.drawable.icon_chat_arrow_down);

            mPContactLinearLayout = mHeaderView.findViewById(R.id.p_contact_ll);
            mFContactLinearLayout = mHeaderView.findViewById(R.id.f_contact_ll);
            mSameDomainContactLinearLayout = mHeaderView.findViewById(R.id.eis_contact_ll);

            // 同域
            mSameDomainContactLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Log.d("xxx", "xxx");
                }
            });
            mPContactLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            mFContactLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                }
            });

            mIndexViewWrapper = contentView.findViewById(R.id.indexview_wrapper);

            // Pushes the index wrapper down by the header's measured height so the index does not
            // cover the header. The listener is never removed and runs again on each layout pass.
            mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIndexViewWrapper.getLayoutParams();
                    layoutParams.setMargins(0, mHeaderView.getHeight(), 0, 0);
                    mIndexViewWrapper.setLayoutParams(layoutParams);
                }
            });
        }

        mContactAdapter = new SameDomainContactAdapter(getActivity(), mWorkMode, this, mContactListView);
        mContactListView.setAdapter(mContactAdapter);
        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header views come first in ListView positions. With one header, position 1 is
                // adapter item 0, and a tap on the header gives -1, which the range check rejects.
                int listViewPos = position - mContactListView.getHeaderViewsCount();
                if (listViewPos >= 0 && listViewPos < mContactAdapter.getCount()) {
                    ContactInfoWrapper contactInfoWrapper = (ContactInfoWrapper) mContactAdapter.getItem(listViewPos);

                    // Only Show mode opens the detail screen for the tapped contact's email.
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

                // Reloads, then syncs the emails the adapter shows now; nothing is synced when the
                // list is empty.
                mContactManager.loadSameDomainContact(SameDomainContactFragment.this, mAccount);
                // 同步数据
                List<String> emails = contactEmailsForUpdate();
                if (emails.size() > 0) {
                    mContactManager.syncContactsInfo(emails, mAccount);
                }
            }
        });

        // Select mode has no pull-to-refresh, though initData still starts the spinner and the
        // load result stops it.
        if (mWorkMode == WorkMode.Select) {
            mRefreshLayout.setEnabled(false);
        }

        initData();

        return contentView;
    }

    private void initData() {

        // The spinner stays on until either load callback clears it.
        mRefreshLayout.setRefreshing(true);
        mContactManager.loadSameDomainContact(this, mAccount);
    }

    @Override
    public void loadSameDomainContactSuccess(final List<ContactInfoWrapper> sameDomainContacts) {

        // A load that finishes after detachment finds no activity and is dropped; otherwise the
        // view work is posted to the main thread.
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
                    if (sameDomainContacts != null && sameDomainContacts.size() > 0) {
                        mBottomDivider.setVisibility(View.GONE);
                    } else {
                        mBottomDivider.setVisibility(View.VISIBLE);
                    }
                }

                mRefreshLayout.setRefreshing(false);
                // The result goes to the adapter as received, with no copy and no filtering.
                mContactAdapter.setDatas(sameDomainContacts);
            }
        });
    }

    @Override
    public void loadSameDomainContactFail(final Exception e) {

        // Runs on whatever thread calls it, without the runOnUiThread step of the success path.
        mRefreshLayout.setRefreshing(false);

        if (mWorkMode == WorkMode.Select) {
            mBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContactInfoChanged(String contactEmail, ContactInfoChangeMode mode) {

        // Events before onCreateView are ignored because the adapter does not exist yet, and
        // Select mode never reloads here.
        if (mContactAdapter != null) {
            if (mWorkMode == WorkMode.Show) {
                mContactManager.loadSameDomainContact(SameDomainContactFragment.this, mAccount);
            }
        }
    }

    @Override
    public void onNeedReloadContactsInfo() {

        // Uses the same guards as onContactInfoChanged: it reloads only when the adapter exists
        // and only in Show mode.
        if (mContactAdapter != null) {
            if (mWorkMode == WorkMode.Show) {
                mContactManager.loadSameDomainContact(SameDomainContactFragment.this, mAccount);
            }
        }
    }

    public void updateIndexViewLetters(String allLetters) {

        // Null, empty or whitespace-only letters hide the index. Otherwise its height is the 16 dp
        // slot in pixels times the letter count, so 10 letters give ten 16 dp slots.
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

    /**
     * Gathers the email of each item in the adapter, in order, and returns an empty list when it
     * holds none.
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
}
