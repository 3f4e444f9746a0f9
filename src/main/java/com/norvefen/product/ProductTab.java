/*
 * Lists the three product tabs, each tied to the fragment class it shows and a title. loadTitles
 * must run before createTab, because titles come from string resources upper-cased with the
 * English locale and stay null until then.
 */
package com.norvefen.product;

import android.content.Context;

import com.arema.apps.R;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.ui.tab.TabItem;

import java.util.Locale;

public enum ProductTab {
    Promo(PromoProductFragment.class),
    All(AllProductFragment.class),
    Wishlist(WishlistFragment.class);

    /**
     * Cached once because values() builds a new array on every call.
     */
    public static final ProductTab[] tabs = values();
    public final Class<? extends LazyFragment> fragmentClass;
    public String title;

    ProductTab(Class<? extends LazyFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public static final void loadTitles(Context context) {
        Promo.title = context.getString(R.string.promo).toUpperCase(Locale.ENGLISH);
        All.title = context.getString(R.string.all).toUpperCase(Locale.ENGLISH);
        Wishlist.title = context.getString(R.string.wishlist).toUpperCase(Locale.ENGLISH);
    }

    public TabItem createTab() {
        return new TabItem(title, fragmentClass);
    }
}
