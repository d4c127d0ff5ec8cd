/*
 * Search screen for mail with a keyword box and four tabs: full text, sender, recipient and
 * subject, each a page of a ViewPager. A keyword edit or a tab change calls
 * SearchResultFragmentAdapter.search with the current range in mSearchRange and the current
 * keyword, so the range and the text stay in step. Tab labels and page swipes both go through
 * updateIndicator, which updates the highlight and the range before searching.
 */
package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.view.SimpleIndicator;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.ui.adapter.SearchResultFragmentAdapter;
import net.cynefen.ares.mail.util.DeleteEmail;

public class MailSearchActivity extends BaseSwipeBackActivity implements DeleteEmail {
    private SearchResultFragmentAdapter mAdapter;

    private TextView mCancelTextView;

    private EditText mKeywordEditText;

    /**
     * Current search scope; it starts as full text to match the first page and changes only in
     * updateIndicator.
     */
    private Mail.SearchRange mSearchRange = Mail.SearchRange.FULLTEXT;

    private TextView mSearchByRecipientTextView;

    private TextView mSearchBySenderTextView;

    private TextView mSearchBySubjectTextView;

    private TextView mSearchFulltextTextView;

    private SimpleIndicator mSimpleIndicator;

    private ViewPager mViewPager;

    /**
     * Starts the search screen from the given activity.
     */
    public static void actionMailSearch(Activity activity) {
        Intent intent = new Intent(activity, MailSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is closed instead of being rebuilt, so the screen never comes back
        // with stale fragments.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_mail_search);
        setSwipeBack();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mKeywordEditText = findViewById(R.id.edittext_keyword);
        mCancelTextView = findViewById(R.id.cancel_tv);
        mSearchFulltextTextView = findViewById(R.id.search_fulltext_tv);
        mSearchBySenderTextView = findViewById(R.id.search_by_sender_tv);
        mSearchByRecipientTextView = findViewById(R.id.search_by_receiver_tv);
        mSearchBySubjectTextView = findViewById(R.id.search_by_subject_tv);

        mSimpleIndicator = findViewById(R.id.indicator_wrapper);

        // Searches on every keyword change, including an empty one after the box is cleared;
        // mAdapter is assigned later in initView but before any text can be typed.
        mKeywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String keyword = editable.toString();
                mAdapter.search(mSearchRange, keyword, false);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each tab label sets the highlight and range and then moves the pager; when the page
        // actually changes, onPageSelected calls updateIndicator again with the same position.
        mSearchFulltextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIndicator(0);
                mViewPager.setCurrentItem(0);
            }
        });
        mSearchBySenderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIndicator(1);
                mViewPager.setCurrentItem(1);
            }
        });

        mSearchByRecipientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIndicator(2);
                mViewPager.setCurrentItem(2);
            }
        });

        mSearchBySubjectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIndicator(3);
                mViewPager.setCurrentItem(3);
            }
        });

        // The tab listeners refer to mViewPager, which is assigned here; this is enough because
        // they run only on a later click.
        mViewPager = findViewById(R.id.vp);
        // A limit of 4 keeps all four result pages alive, so switching tabs does not rebuild their
        // fragments.
        mViewPager.setOffscreenPageLimit(4);
        mAdapter = new SearchResultFragmentAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes take the same path as tab clicks, keeping range, highlight and results in
                // line with the visible page.
                updateIndicator(position);
            }
        });
        mSimpleIndicator.setViewPager(mViewPager);
    }

    /**
     * Greys all four labels, then highlights the one for position and sets the matching range,
     * e.g. position 2 gives RECIPIENT with the recipient label in blue. An out-of-range position
     * leaves the range unchanged but still runs the search.
     */
    private void updateIndicator(int position) {
        mSearchFulltextTextView.setTextColor(getResources().getColor(R.color.text_grey));
        mSearchBySenderTextView.setTextColor(getResources().getColor(R.color.text_grey));
        mSearchByRecipientTextView.setTextColor(getResources().getColor(R.color.text_grey));
        mSearchBySubjectTextView.setTextColor(getResources().getColor(R.color.text_grey));
        switch (position) {
            case 0:
                mSearchRange = Mail.SearchRange.FULLTEXT;
                mSearchFulltextTextView.setTextColor(getResources().getColor(R.color.ac_base_blue));
                break;
            case 1:
                mSearchRange = Mail.SearchRange.SENDER;
                mSearchBySenderTextView.setTextColor(getResources().getColor(R.color.ac_base_blue));
                break;
            case 2:
                mSearchRange = Mail.SearchRange.RECIPIENT;
                mSearchByRecipientTextView.setTextColor(getResources().getColor(R.color.ac_base_blue));
                break;
            case 3:
                mSearchRange = Mail.SearchRange.SUBJECT;
                mSearchBySubjectTextView.setTextColor(getResources().getColor(R.color.ac_base_blue));
                break;
            default:
                break;
        }
        mAdapter.search(mSearchRange, mKeywordEditText.getText().toString(), false);
    }

    @Override
    public void finishDelete() {
    }

    @Override
    public void startDelete() {
    }
}
