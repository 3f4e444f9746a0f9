/*
 * Feeds a ViewPager with pages described by TabItem objects, creating each page's fragment from
 * its TabItem. It keeps weak references to the live LazyFragment pages so callers can reach them
 * by position. Entries are recorded in instantiateItem and dropped in destroyItem.
 */
package com.norvefen.ui.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norvefen.util.ConversionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {
    private List<TabItem> tabs = new ArrayList<>();
    /**
     * Maps position to live page; weak so it never keeps a destroyed fragment in memory, and get()
     * may return null once the fragment is collected.
     */
    private SparseArray<WeakReference<LazyFragment>> fragmentRefs = new SparseArray<>();

    public TabAdapter(FragmentManager fm) {
        super(fm);
    }

    public TabItem getTabItem(final int position) {
        return tabs.get(position);
    }

    @SuppressWarnings("unchecked")
    public <T extends LazyFragment> T getFragment(final int position, Class<T> clazz) {
        WeakReference<LazyFragment> w = fragmentRefs.get(position);
        return w != null ? ConversionUtils.castOrNull(clazz, w.get()) : null;
    }

    /**
     * Null tabs are dropped; the pager is not told about new tabs, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public void addTab(TabItem tab) {
        if (tab != null) {
            tabs.add(tab);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cleared before super tears the fragment down, so getFragment stops handing it out.
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabItem tab = getTabItem(position);
        return tab.createFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabItem(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LazyFragment fragment = ConversionUtils.castOrNull(LazyFragment.class, super.instantiateItem(container, position));
        if (fragment != null) {
            fragmentRefs.put(position, new WeakReference<>(fragment));
        }
        return fragment;
    }
}
