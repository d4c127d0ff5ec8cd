/*
 * Keeps four search-mode mail list pages for a view pager, in the fixed order full text, sender,
 * recipient and subject, and sends each search to the page for its range. The constructor fills
 * the list and the four named fields with the same fragments. instantiateItem later swaps in
 * whichever fragment the FragmentManager returns and re-reads every named field from the list, so
 * search reaches the instance that is actually attached. getCount stays four because the list is
 * only set by index and never grows or shrinks.
 */
package net.cynefen.ares.mail.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;

public class SearchResultFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Index is the page position: 0 full text, 1 sender, 2 recipient, 3 subject. The named fields
     * below must point at these same objects.
     */
    private List<MailListFragment> mFragments;
    private MailListFragment mFulltextSearchResultFragment;
    private MailListFragment mSenderSearchResultFragment;
    private MailListFragment mRecipientSearchResultFragment;
    private MailListFragment mSubjectSearchResultFragment;

    public SearchResultFragmentAdapter(FragmentManager fm) {
        super(fm);
        mFragments = new ArrayList<>();
        mFulltextSearchResultFragment = new MailListFragment();
        mFulltextSearchResultFragment.setMode(MailListFragment.Mode.SEARCH);
        mFragments.add(mFulltextSearchResultFragment);
        mSenderSearchResultFragment = new MailListFragment();
        mSenderSearchResultFragment.setMode(MailListFragment.Mode.SEARCH);
        mFragments.add(mSenderSearchResultFragment);
        mRecipientSearchResultFragment = new MailListFragment();
        mRecipientSearchResultFragment.setMode(MailListFragment.Mode.SEARCH);
        mFragments.add(mRecipientSearchResultFragment);
        mSubjectSearchResultFragment = new MailListFragment();
        mSubjectSearchResultFragment.setMode(MailListFragment.Mode.SEARCH);
        mFragments.add(mSubjectSearchResultFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation the FragmentManager hands back the restored fragment, so keep that one.
        MailListFragment fragment = (MailListFragment) super.instantiateItem(container, position);
        // Setting by index keeps the size at four, and re-reading all four fields keeps them in
        // step. For example, a restored fragment at position 1 becomes the sender page that a
        // SENDER search reaches.
        mFragments.set(position, fragment);
        mFulltextSearchResultFragment = mFragments.get(0);
        mSenderSearchResultFragment = mFragments.get(1);
        mRecipientSearchResultFragment = mFragments.get(2);
        mSubjectSearchResultFragment = mFragments.get(3);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void search(Mail.SearchRange searchRange, String keyword, boolean isForward) {
        // Each range goes only to its own page, so one range's results never overwrite another's.
        // A null range throws NullPointerException from the enum switch.
        switch (searchRange) {
            case FULLTEXT:
                mFulltextSearchResultFragment.search(searchRange, keyword, isForward);
                break;
            case RECIPIENT:
                mRecipientSearchResultFragment.search(searchRange, keyword, isForward);
                break;
            case SENDER:
                mSenderSearchResultFragment.search(searchRange, keyword, isForward);
                break;
            case SUBJECT:
                mSubjectSearchResultFragment.search(searchRange, keyword, isForward);
        }
    }
}
