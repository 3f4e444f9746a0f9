/*
 * Feeds the home menu pager one HomeTransactionFragment per child of a server-sent menu, along
 * with the tab titles and the bold or normal tab views. getItemPosition returns POSITION_NONE for
 * every page, so each setMenu makes the pager rebuild all pages, and saveState returns null, so no
 * page state is kept. setPrimaryItem asks a CustomViewPager container to size itself to the
 * current page's view.
 */
package com.norvefen.home;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.model.menugen.MGDef;
import com.norvefen.ui.CustomViewPager;
import com.norvefen.ui.opensans.TextViewOSR;
import com.norvefen.util.ConversionUtils;

/**
 * {@link android.support.v4.view.PagerAdapter} implementation for menu generator tab items
 * received from the server.
 */
public class MenuPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    /**
     * -1 means no page has been used for height yet. setMenu resets it so the first page of a new
     * menu is measured again.
     */
    private int currentPosition = -1;
    private MGDef menu;

    public MenuPagerAdapter(final Context pContext, final FragmentManager manager){
        super(manager);
        context = pContext;
    }

    public View createTabView() {
        // Inflated without a parent. TabLayout attaches it when it is set as a tab's custom view.
        return LayoutInflater.from(context).inflate(R.layout.d_tab_item_view, null);
    }

    /**
     * Only a root view of type TextViewOSR is restyled. Any other view, or null, is left
     * unchanged.
     */
    public void setTabSelected(View customView, boolean isSelected) {
        TextViewOSR textView =  ConversionUtils.castOrNull(TextViewOSR.class, customView);
        if (textView != null) {
            int style = Typeface.NORMAL;
            if (isSelected) {
                style = Typeface.BOLD;
            }
            textView.setTypeface(null, style);
        }
    }

    public void setMenu(@NonNull MGDef menu) {
        this.menu = menu;
        currentPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    @Override
    public Parcelable saveState() {
        // Returning null means no fragment state is saved, so pages are always rebuilt from the
        // current menu.
        return null;
    }

    @Override
    public int getCount() {
        if (menu == null || menu.items == null) {
            return 0;
        }
        return menu.items.length;
    }

    @Override
    public Fragment getItem(final int position) {
        // getCount is 0 in this case, so the pager does not request pages.
        if (menu == null || menu.items == null) {
            return null;
        }
        return HomeTransactionFragment.newInstance(menu.items[position]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (menu == null || menu.items == null) {
            return "";
        }
        return menu.items[position].title;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
  }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The position is recorded only once the fragment has a view. A page whose view is not
        // built yet is checked again on the next call.
        if (position != currentPosition) {
            Fragment fragment = ConversionUtils.castOrNull(Fragment.class, object);
            CustomViewPager pager = ConversionUtils.castOrNull(CustomViewPager.class, container);
            if (fragment != null && pager != null) {
                pager.setFitToContent(true);

                if (fragment.getView() != null) {
                    currentPosition = position;
                    pager.setHeightSourceView(fragment.getView());
                }
            }
        }
    }
}
