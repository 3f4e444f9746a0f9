/*
 * Hosts the Promo, All and Wishlist product tabs in a pager. onActivityCreated builds the tab
 * view, the pager, a PostRequest and a ProductRouter that is given that same request client.
 * lazyLoad adds the tabs the first time it runs and selects All, and loadData registers the
 * router. Hiding the fragment cancels the request client.
 */
package com.norvefen.product;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.api.PostRequest;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.navigation.ProductRouter;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.ui.tab.TabAdapter;
import com.norvefen.ui.tab.TabPager;
import com.norvefen.ui.tab.TabView;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.Logger;

public class ProductTabFragment extends LazyFragment {
    private PostRequest<ProductGetJson.Response, Void> apiClient;
    private TabView tabView;
    private ProductRouter loader;
    private TabPager tabPager;

    /**
     * Reset in onActivityCreated, so a recreated view gets its tabs added again.
     */
    private boolean tabsInitialized;

    private void cancelRequests() {
        apiClient.cancel();
    }

    private void initTabs() {
        FragmentActivity activity = getActivity();
        // Without an activity no tabs are added and the flag stays false, so the next lazyLoad
        // tries again.
        if (activity != null) {
            // Titles must be loaded before createTab reads them.
            ProductTab.loadTitles(activity);
            tabView.addTab(ProductTab.Promo.createTab());
            tabView.addTab(ProductTab.All.createTab());
            tabView.addTab(ProductTab.Wishlist.createTab());
            tabView.populate();
            tabsInitialized = true;
        }
    }

    @Override
    public void lazyLoad() {
        Logger.logDebug("ProductTab", "OnSelected");
        if (!tabsInitialized)
            initTabs();
        // Index 1 is All because of the order of the addTab calls above.
        tabPager.setCurrentItem(1);//1==default all product
        super.lazyLoad();
    }

    @Override
    public void onHidden() {
        cancelRequests();
    }

    @Override
    public void loadData() {
        loader.register();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View contentView = getView();
        if (contentView != null) {
            apiClient = new PostRequest<>(getActivity(), ProductGetJson.Response.class);
            tabView = ConversionUtils.castOrThrow(TabView.class, contentView.findViewById(R.id.tabProducts));
            tabPager = ConversionUtils.castOrThrow(TabPager.class, contentView.findViewById(R.id.tabContentProducts));
            TabAdapter adapter = new TabAdapter(getChildFragmentManager());
            tabView.setupWithPager(tabPager, adapter);
            loader = new ProductRouter(this, tabPager, apiClient);
            tabsInitialized = false;
            // After a state restore, tab setup starts here instead of waiting for selection.
            if (savedInstanceState != null) {
                lazyLoad();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_product_tabs_view, container, false);
    }
}
