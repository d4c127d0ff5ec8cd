/*
 * Serves the two signature pages to a pager and keeps references to the fragments actually
 * attached, so that the save calls reach the pages the user edited. The references start as new
 * instances and are replaced in instantiateItem by whatever fragment the FragmentManager hands
 * back.
 */
package net.cynefen.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cnpc.com.cn.umail.R;

import net.cynefen.ui.fragment.MailSignAccountSettingFragment;
import net.cynefen.ui.fragment.MailSignGlobalSettingFragment;

/**
 * The two pages of the signature setting: page 0 the current account's signature, page 1 the
 * global one. Saving is handed to the page that holds the text.
 */
public class MailSignAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    /**
     * These eager instances are only used if the FragmentManager has no stored fragment for the
     * position; after a recreation instantiateItem swaps in the restored ones.
     */
    private MailSignAccountSettingFragment mAccountPage = new MailSignAccountSettingFragment();
    private MailSignGlobalSettingFragment mGlobalPage = new MailSignGlobalSettingFragment();

    public MailSignAdapter(Context context, FragmentManager fm) {
        // With this behaviour only the visible page is resumed; the other page stops at the
        // started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the global page; getCount keeps positions to 0 and 1.
        return position == 0 ? mAccountPage : mGlobalPage;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an existing fragment found by tag rather than the one from
        // getItem, so the field is overwritten; the cast holds because page 0 is always the
        // account page.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            mAccountPage = (MailSignAccountSettingFragment) item;
        } else {
            mGlobalPage = (MailSignGlobalSettingFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.mail_sign_tab_account : R.string.mail_sign_tab_global);
    }

    public void saveAccountMailSignSet() {
        mAccountPage.saveAccountMailSignSet();
    }

    public void saveAccountMailSignSet(String sign) {
        mAccountPage.saveAccountMailSignSet(sign);
    }

    /**
     * Returns whatever the global page's save returns.
     */
    public String saveGlobalMailSignSet() {
        return mGlobalPage.saveGlobalMailSignSet();
    }
}
