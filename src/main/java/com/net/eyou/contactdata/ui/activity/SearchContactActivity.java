/*
 * Searches contacts as the user types and shows either the matches, a no-result hint or a
 * background image. A static launcher sets the search mode before the screen starts. Each search
 * passes that mode and the default account to the contact manager, and results come back through
 * searchContactCallback. Typing is debounced: every change cancels requests tagged 10011 and the
 * pending task, then posts a new task 500 ms later. Replies whose keyword no longer equals the
 * current text are dropped, and resumes or contact-change notifications rerun the search for the
 * current keyword.
 */
package com.net.eyou.contactdata.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.adapter.PersonalContactAdapter;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.business.callback.SearchContactCallback;
import com.net.eyou.contactdata.business.listener.ContactInfoListener;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.ui.fragment.PersonalContactFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.config.MailConfigManager;

import org.apache.commons.lang3.StringUtils;

public class SearchContactActivity extends BaseSwipeBackActivity implements
        SearchContactCallback, ContactInfoListener {
    private EditText mInputEditText;

    private ImageView mBgImageView;
    private TextView mCancelTextView;

    private PersonalContactAdapter mContactAdapter;
    private ListView mContactListView;
    private RelativeLayout mNoResultHint;
    private static int searchType;//0.全局联系人  1.域内联系人  2.其他
    private String keyword;

    private ContactManager mContactManager;
    private Account account;
    private AccountManager accountManager;

    /**
     * Maps the caller's string to the static mode. A null string gives 0, and when the configured
     * upgrade domain contains the fixed marker every string gives 0. Otherwise "global" gives 0,
     * "domain" gives 1 and anything else gives 2. The mode is static, so it is set before the
     * activity starts and is read by every later search; for example, launching with "domain"
     * makes each search pass 1.
     */
    public static void actionSearchContact(Activity activity, String searchStr) {
        if (searchStr != null) {
            if (MailConfigManager.getInstance().upgradeDomain().contains("cnpc")) {
                SearchContactActivity.setSearchType(0);
            } else if (searchStr.equals("global")) {
                SearchContactActivity.setSearchType(0);
            } else if (searchStr.equals("domain")) {
                SearchContactActivity.setSearchType(1);
            } else {
                SearchContactActivity.setSearchType(2);
            }
        } else {
            SearchContactActivity.setSearchType(0);
        }
        Intent intent = new Intent(activity, SearchContactActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        this.setSwipeBack();
        // Views are bound first because the adapter and listeners set up in initView need them;
        // the account is fetched right after, before any keystroke can read it.
        initView();

        mContactManager = ContactManager.getInstance();
        accountManager = AccountManager.getInstance(this);
        this.account = accountManager.getDefaultAccount();

        // Registration makes contact changes rerun the search; onDestroy removes it so the manager
        // stops calling this screen once it is gone.
        ContactManager.getInstance().registContactInfoListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending debounced search so it cannot run after the screen is destroyed.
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
        // Reruns the search on each resume so the list reflects edits made on the detail screen;
        // with no keyword this only shows the background.
        doSearch();
    }

    private void initView() {
        mInputEditText = findViewById(R.id.edittext_input);
        mContactListView = findViewById(R.id.listview_contacts);
        mBgImageView = findViewById(R.id.imageview_bg);
        mCancelTextView = findViewById(R.id.cancel_tv);
        mNoResultHint = findViewById(R.id.no_result_hint);

        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                // Nothing is scheduled when the contact module is off or the trimmed text is
                // empty; empty text drops any pending search and shows the background at once.
                if (account.getIsContactModule() && keyword.length() > 0) {
                    // Cancels in-flight HTTP requests tagged 10011 so an older search stops
                    // loading before a new one is queued.
                    OkHttpUtils.getInstance().cancelTag(10011);
                    mHandler.removeCallbacks(mSearchTask);
                    // Three quick keystrokes each replace the pending task, so only one search
                    // runs, 500 ms after the last keystroke.
                    mHandler.postDelayed(mSearchTask, 500);
                } else if (keyword.length() == 0) {
                    mHandler.removeCallbacks(mSearchTask);
                    doSearch();
                }
            }
        });

        // The adapter starts empty and is filled through setDatas when results arrive.
        mContactAdapter = new PersonalContactAdapter(this, PersonalContactFragment.WorkMode.Show, null, mContactListView, null);
        mContactListView.setAdapter(mContactAdapter);

        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows occupy list positions, so the click position is shifted to an
                // adapter index; with one header, a tap at position 3 reads item 2.
                position -= mContactListView.getHeaderViewsCount();
                ContactInfoWrapper ciw = (ContactInfoWrapper) mContactAdapter.getItem(position);
                Intent intent = new Intent(SearchContactActivity.this, ContactInfoActivity.class);
                intent.putExtra("contact_email", ciw.contactInfo.getEmail());
                startActivity(intent);
            }
        });
    }

    /**
     * Created with the activity on the main thread, so the delayed search task runs on the UI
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


    /**
     * A null or blank keyword resets the screen to the background image instead of querying.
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
        mContactManager.searchContact(keyword, searchType, this, this.account);
    }

    @Override
    public void searchContactCallback(final String argKeyword, final List<ContactInfoWrapper> contacts) {
        // The callback may arrive off the UI thread, so the view changes are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reply for any keyword other than the current one is stale and ignored; null
                // and empty lists both show the no-result hint.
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

    public static int getSearchType() {
        return searchType;
    }

    public static void setSearchType(int searchType) {
        SearchContactActivity.searchType = searchType;
    }
}
