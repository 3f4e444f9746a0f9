/*
 * Connects a design-library TabLayout and a ViewPager, found by id, through a new TabAdapter; the
 * TabLayout draws its tabs from the adapter's page titles.
 */
package com.norvefen.ui.tab;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvefen.util.ConversionUtils;

public class TabView3 {
    private final TabAdapter adapter;

    public TabView3(@NonNull View root, @IdRes int tabLayoutID, @IdRes int pagerID, @NonNull FragmentManager fragmentManager) {
        final TabLayout tabLayout = ConversionUtils.castOrNull(TabLayout.class, root.findViewById(tabLayoutID));
        final ViewPager pager = ConversionUtils.castOrNull(ViewPager.class, root.findViewById(pagerID));

        if (tabLayout == null || pager == null) {
            throw new RuntimeException("Wrong TabView3 resource ID.");
        }

        adapter = new TabAdapter(fragmentManager);

        pager.setAdapter(adapter);
        // From here on the TabLayout follows the adapter, so tabs added later show up once refresh
        // notifies it.
        tabLayout.setupWithViewPager(pager);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * No tab appears until refresh is called.
     */
    public void addTab(TabItem tabItem) {
        adapter.addTab(tabItem);
    }
}
