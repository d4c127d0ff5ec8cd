package com.net.eyou.contactdata.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.ui.fragment.RefreshableFragment;

/**
 * @Desc 联系人页面viepager adapter
 */
public class ContactInfoFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments = new ArrayList<>();
    private String[] titles;

    /**
     * The fragment list is kept by reference. Titles must have an entry for every fragment
     * position, because getPageTitle indexes them the same way.
     */
    public ContactInfoFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.mFragments = fragments;
        this.titles = titles;
    }

    //刷新fragment，通过调用fragment的接口实现。
    public void refreshFragments() {

        for (Fragment fragment : mFragments) {

            // Only fragments that implement RefreshableFragment and have been created are
            // refreshed; a page the pager has not created yet loads its content when it is.
            if (fragment instanceof RefreshableFragment && fragment.isAdded()) {

                ((RefreshableFragment) fragment).refresh();

            }

        }

    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
