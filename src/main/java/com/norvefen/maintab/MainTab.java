package com.norvefen.maintab;

import com.norvefen.calendar.CalendarFragment;
import com.norvefen.home.HomeFragment;
import com.norvefen.news.cards.NewsListFragment;
import com.norvefen.product.ProductTabFragment;
import com.norvefen.search.SearchFragment;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.ui.tab.TabItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tabs of the main screen. targetClass is both the page fragment and the route target that
 * AppToolbar2 stores before selecting the tab.
 */
public enum MainTab {
    Home(HomeFragment.class, "Beranda"),
    News(NewsListFragment.class, "Berita"),
    Products(ProductTabFragment.class, "Produk"),
    Calendar(CalendarFragment.class, "Kalender"),
    Search(SearchFragment.class, "Cari");

    /**
     * Page order of the main pager, so indexOf gives a tab's page index.
     */
    public static final List<MainTab> TAB_ORDER = Collections.unmodifiableList(Arrays.asList(Home, News, Products, Calendar, Search));

    public final Class<? extends LazyFragment> targetClass;
    public final String title;

    MainTab(Class<? extends LazyFragment> targetClass, String title) {
        this.targetClass = targetClass;
        this.title = title;
    }

    public TabItem createTab() {
        return new TabItem(title, targetClass);
    }
}
