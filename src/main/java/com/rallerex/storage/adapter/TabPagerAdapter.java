/*
 * Serves a fixed list of fragments to a ViewPager, with page titles taken from a parallel list at
 * the same index. titles needs at least as many entries as fragments, since getCount uses only
 * fragments.
 */
package com.rallerex.storage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * The empty body skips FragmentPagerAdapter's detach, so pages scrolled away keep their
     * fragments attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
