/*
 * Pages a ViewPager through the given fragments, returning the stored instance at each position
 * and counting pages by list size. FragmentPagerAdapter reuses pages it has already added, so
 * swapping a list entry may not change a page already shown.
 */
package com.net.eyou.contactdata.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 通讯录目录页（全局/域/分组）的 ViewPager 适配器，每页一个 Fragment。
 */
public class ComPerConstactAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public ComPerConstactAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
