/*
 * Contact search screen in which the user picks a search group from the default account before
 * searching. The groups are copied from the account, and the one flagged as default sets the
 * subtitle and the type string. getSearchType turns that string into 0, 1 or 2 for the contact
 * manager. Tapping the title opens a popup of the groups; choosing one makes it the only default,
 * updates the subtitle and type, and posts it on the EventBus. Typing schedules a debounced
 * search, and results are shown only while their keyword still matches the current text.
 */
package com.net.eyou.contactdata.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.adapter.AccountAdapter;
import com.net.eyou.contactdata.adapter.PersonalContactAdapter;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.business.callback.SearchContactCallback;
import com.net.eyou.contactdata.business.listener.ContactInfoListener;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.ui.fragment.PersonalContactFragment;
import com.net.eyou.contactdata.ui.view.stickyheaderlistview.StickyHeaderListView;
import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.StructEvent;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class SearhCnoocContactActivity extends BaseSwipeBackActivity implements
        SearchContactCallback, ContactInfoListener {
    ImageView im_finish;
    TextView contactlist_cnoocsure_tv;
    LinearLayout layout_toolbar_cnooctitle_view;
    TextView subtitle;
    ImageView contactlist_toolbar_cnoocshow_more;
    EditText mInputEditText;
    StickyHeaderListView mContactListView;
    RelativeLayout mNoResultHint;
    ImageView mBgImageView;
    private PopupWindow mDomainPopupWindow;
    /**
     * Records which way the arrow points, so each call to rotateAccountMoreArrow turns it the
     * other way.
     */
    private boolean isAccountMoreArrowUp;//箭头是否向上
    private ListView mDomainListView;
    private AccountAdapter mAdapter;
    /**
     * The list holds the account's own group objects, because addAll copies references. Flag
     * changes made here are therefore visible through account.getItems(), and the popup adapter
     * shows this same list.
     */
    private List<StructEvent> items = new ArrayList<>();
    private PersonalContactAdapter mContactAdapter;
    /**
     * Type string of the selected group; stays null when no group is flagged default, and
     * getSearchType then yields 0.
     */
    private String searchType;
    private ContactManager mContactManager;
    private String keyword;


    private AccountManager accountManager;
    private Account account;


    public static void actionShow(Activity activity) {
        Intent intent = new Intent(activity, SearhCnoocContactActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_cnooccontact);
        initview();
        initdata();
    }

    private void initview() {
        im_finish = findViewById(R.id.im_cnoocfinish);
        layout_toolbar_cnooctitle_view = findViewById(R.id.layout_toolbar_cnooctitle_view);
        subtitle = findViewById(R.id.contactlist_textView_toolbar_sub_cnooctitle);
        contactlist_toolbar_cnoocshow_more = findViewById(R.id.contactlist_toolbar_cnoocshow_more);
        contactlist_cnoocsure_tv = findViewById(R.id.contactlist_cnoocsure_tv);

        mInputEditText = findViewById(R.id.edittext_cnoocinput);
        mContactListView = findViewById(R.id.listview_cnooccontacts);
        mNoResultHint = findViewById(R.id.no_result_cnoochint);
        mBgImageView = findViewById(R.id.imageview_cnoocbg);

    }

    private void initdata() {
        mContactManager = ContactManager.getInstance();
        accountManager = AccountManager.getInstance(this);
        this.account = accountManager.getDefaultAccount();

        // Lets contact changes rerun the search; onDestroy removes this registration.
        ContactManager.getInstance().registContactInfoListener(this);

        if (account.getItems() != null && account.getItems().size() > 0) {
            items.addAll(account.getItems());
        }
        // Every group flagged default is applied in order, so if several carry the flag, the last
        // one sets the subtitle and type.
        if (items != null && items.size() > 0) {
            for (StructEvent st : items) {
                if (st.getIs_default() == 1) {
                    Log.i("group==", st.getName());
                    setSubTitle(st.getName());
                    setSearchType(st);
                }
            }
        }


        im_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The popup is rebuilt on each tap so it reflects the current flags; the arrow turns up
        // before showing and turns back through the dismiss listener.
        layout_toolbar_cnooctitle_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initDomainOptionsPopowindow();
                rotateAccountMoreArrow();
                mDomainPopupWindow.showAsDropDown(layout_toolbar_cnooctitle_view, 0, 0);

            }
        });
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//文本改变之前调用

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//文本正在改变

            }

            @Override
            public void afterTextChanged(Editable s) {//文本改变之后调用
                keyword = mInputEditText.getText().toString().trim();
                // Only non-empty text schedules a search. Each keystroke cancels requests tagged
                // 10011 and the pending task, then waits 500 ms, so a burst of typing produces one
                // search. Empty text schedules nothing here; the background view for a blank
                // keyword is applied only when doSearch next runs, for example on resume.
                if (account.getIsContactModule() && keyword.length() > 0) {
                    OkHttpUtils.getInstance().cancelTag(10011);
                    mHandler.removeCallbacks(mSearchTask);
                    mHandler.postDelayed(mSearchTask, 500);
                }
            }
        });
        // The adapter starts empty and is filled by setDatas in the callback.
        mContactAdapter = new PersonalContactAdapter(this, PersonalContactFragment.WorkMode.Show, null, mContactListView, null);
        mContactListView.setAdapter(mContactAdapter);

        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take list positions, so the position is shifted to an adapter index;
                // with one header, a tap at 3 reads item 2.
                position -= mContactListView.getHeaderViewsCount();
                ContactInfoWrapper ciw = (ContactInfoWrapper) mContactAdapter.getItem(position);
                Intent intent = new Intent(SearhCnoocContactActivity.this, ContactInfoActivity.class);
                intent.putExtra("contact_email", ciw.contactInfo.getEmail());
                startActivity(intent);
            }
        });

    }

    /**
     * A null or empty title leaves the subtitle unchanged, and the null check skips the update if
     * the view is not bound.
     */
    public void setSubTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (subtitle != null) {
            subtitle.setText(title);
        }
    }

    /**
     * A null or blank keyword shows only the background image and sends no query.
     */
    private void doSearch() {
        if (!StringUtils.isBlank(this.keyword)) {
            doSearch(this.keyword);
        } else {
            mContactListView.setVisibility(View.GONE);
            mNoResultHint.setVisibility(View.GONE);
            mBgImageView.setVisibility(View.VISIBLE);
        }
    }

    private void doSearch(String keyword) {
        // The mode comes from the selected group's type string held by this instance, so a change
        // in the popup affects the next search.
        mContactManager.searchContact(keyword, getSearchType(), this, this.account);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending debounced search and unregisters before the screen is gone.
        mHandler.removeCallbacks(mSearchTask);
        ContactManager.getInstance().removeContactInfoListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reruns the search with the current keyword and group type.
        doSearch();
    }

    /**
     * Built on the main thread with the activity, so the delayed search task runs on the UI
     * thread.
     */
    Handler mHandler = new Handler();
    SearchTask mSearchTask = new SearchTask();

    class SearchTask implements Runnable {
        @Override
        public void run() {
            doSearch();
        }
    }


    @Override
    public void searchContactCallback(final String argKeyword, final List<ContactInfoWrapper> contacts) {
        // The callback may arrive off the UI thread, so view changes are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replies for an older keyword are ignored; null and empty lists both show the
                // no-result hint.
                if (argKeyword.equals(keyword)) {
                    if (contacts != null && contacts.size() > 0) {
                        mContactListView.setVisibility(View.VISIBLE);
                        mBgImageView.setVisibility(View.GONE);
                        mNoResultHint.setVisibility(View.GONE);
                        mContactAdapter.setDatas(contacts);
                    } else {
                        mContactListView.setVisibility(View.GONE);
                        mBgImageView.setVisibility(View.GONE);
                        mNoResultHint.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onContactInfoChanged(String emails, ContactInfoListener.ContactInfoChangeMode event) {
        doSearch();
    }

    @Override
    public void onNeedReloadContactsInfo() {
        doSearch();
    }

    /**
     * The popup is focusable, has an empty ColorDrawable background and allows outside touches, so
     * tapping outside or pressing back dismisses it. Tapping its root view also dismisses it.
     * Every dismissal fires the listener that turns the arrow back.
     */
    private void initDomainOptionsPopowindow() {
        View view = getLayoutInflater().inflate(R.layout.layout_popo_account, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDomainPopupWindow.dismiss();
            }
        });
        mDomainPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDomainPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mDomainPopupWindow.setTouchable(true);
        mDomainPopupWindow.setOutsideTouchable(true);
        mDomainListView = view.findViewById(R.id.lv_pupu_accounts);
        mAdapter = new AccountAdapter(this, items);
        mDomainListView.setAdapter(mAdapter);

        mDomainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                popupChangDomain(position);
            }
        });

        // A row click and the adapter's head click both go to popupChangDomain, so either one
        // selects the group.
        mAdapter.setOnItemClickAccountHeadListener(new AccountAdapter.OnItemClickAccountHeadListener() {
            @Override
            public void onItemClick(int position) {
                popupChangDomain(position);
            }
        });
        mDomainPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateAccountMoreArrow();
            }
        });
    }

    /**
     * Clears every flag before setting the chosen one, so exactly one group stays default;
     * choosing position 2 of three groups leaves the flags 0, 0, 1. The type is updated, but no
     * search starts here, so the next keystroke, resume or contact change uses it. The chosen
     * group is posted on the default EventBus for any subscribers.
     */
    private void popupChangDomain(int position) {

        StructEvent st = items.get(position);
        for (StructEvent statev : items) {
            statev.setIs_default(0);
        }
        st.setIs_default(1);
        mAdapter.notifyDataSetChanged();
        setSubTitle(st.getName());
        setSearchType(st);
        EventBus.getDefault().post(st);
        mDomainPopupWindow.dismiss();
    }

    /**
     * 旋转账号箭头
     */
    private void rotateAccountMoreArrow() {
        // Each call flips the flag and rotates the icon about its centre over 200 ms, either from
        // 0 to 180 degrees or from 180 to 360. Because fillAfter keeps the final angle and 360
        // looks like 0, the arrow alternates between pointing up and pointing down.
        RotateAnimation rotateAnimation = null;
        if (isAccountMoreArrowUp) {
            isAccountMoreArrowUp = false;
            rotateAnimation = new RotateAnimation(180f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            isAccountMoreArrowUp = true;
            rotateAnimation = new RotateAnimation(0f, 180f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

        }
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        contactlist_toolbar_cnoocshow_more.startAnimation(rotateAnimation);

    }


    /**
     * A blank or null type gives 0, "global" gives 0, "domain" gives 1 and any other non-blank
     * string gives 2; for example, a group of type "domain" makes searches pass 1.
     */
    public int getSearchType() {
        if (StringUtils.isNotBlank(searchType)) {
            if (searchType.equals("global")) {
                return 0;
            } else if (searchType.equals("domain")) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Stores the group's type string, which takes effect at the next search.
     */
    public void setSearchType(StructEvent name) {
        this.searchType = name.getType();
    }
}
