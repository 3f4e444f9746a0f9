/*
 * Shows one catalog type as a paged product grid, loaded lazily when the tab is first shown.
 * Subclasses set catalogType. Every load goes through loadProducts, which posts to /product/list.
 * responseListener stores the returned entry, and showEntries then replaces or appends the adapter
 * rows depending on the appending flag. When scrolling stops with the last row visible, the next
 * page of 10 is requested. Swipe-to-refresh re-requests every page loaded so far as a single page
 * starting at page 1. onHidden and onPause cancel the request, and onResume resends a first load
 * that onPause cut off.
 */
package com.norvefen.product;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.model.restapi.ProductListJson;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;

public abstract class ProductListFragment extends LazyFragment {
    private PostRequest<ProductListJson.Response, Void> apiClient;
    private ProductAdapter adapter;
    private SwipeRefresh swipeRefresh;
    /**
     * Entry from the last successful response; loadProducts clears it when each request starts.
     */
    private ProductListJson.Entry entry;
    /**
     * Set by the scroll listener before a page load, cleared by a refresh and after each
     * showEntries; decides whether results are appended or replace the rows.
     */
    private boolean appending;
    /**
     * Adapter row count after the last shown result; it drives the page number and limit of the
     * next request.
     */
    private int loadedCount = 0;
    /**
     * Sent with page loads and cleared by a refresh.
     */
    private String searchKeyword = "";
    /**
     * Set by subclasses in onCreate; stays null in a subclass that does not set it.
     */
    protected String catalogType;
    /**
     * True from a post until its response arrives or stopLoading cancels it.
     */
    private boolean loading;
    /**
     * Set by onPause when it cut off a first load, so onResume sends it again.
     */
    private boolean loadCancelled;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Checks only once scrolling has come to rest, not on every scroll step.
            if (scrollState != SCROLL_STATE_IDLE) return;

            int last = view.getLastVisiblePosition();
            int count = view.getCount();
            // True when the last row is on screen; with 10 rows, reaching position 9 requests the
            // next page.
            if (last >= count - 1) {
                appending = true;
                loadProducts(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private DetailedCallback<ProductListJson.Response, Void> responseListener = new DetailedCallback<ProductListJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, ProductListJson.Response result, Void param, String message) {
            loading = false;
            // A missing result or entry counts as a failure, and the error dialog offers a retry
            // through apiClient.
            if (status == ResultStatus.Success && result != null && result.entry != null) {
                entry = result.entry;
                showEntries();
            } else
                DialogHelper.showErrorWithRetry(getActivity(), getView(), "Gagal mengambil list produk. " + message, apiClient);
            // The spinner stops whether the load succeeded or failed.
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
        }
    };

    private void openDetail(ProductGetJson.Product product) {
        ProductDetails.ProductState state = new ProductDetails.ProductState();
        state.inWishlist = false;
        state.product = product;
        ActivityHelper.openActivityFromFragmentWithExtra(this, ProductDetails.class, ProductDetails.productExtraKey, state);
    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks on positions that do not hold a Product are ignored.
            ProductGetJson.Product product = ConversionUtils.castOrNull(ProductGetJson.Product.class,
                    parent.getItemAtPosition(position));
            if (product != null) {
                openDetail(product);
            }
        }
    };

    private void loadProducts(boolean refresh) {
        // A refresh comes from the swipe gesture, which already shows the spinner, so only other
        // loads turn it on here.
        if (!refresh && swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        entry = null;
        ProductListJson.Request request = new ProductListJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(getActivity());
        request.catalogType = catalogType;

        int pageSize = 10;
        // With 20 rows loaded, currentpage is 2: a page load asks for page 3 with limit 10, and a
        // refresh asks for page 1 with limit 20. With 0 rows loaded, both ask for page 1 with
        // limit 10.
        int currentpage = (int) Math.ceil(loadedCount / (double) pageSize);
        if (refresh) {
            // A refresh reloads every page loaded so far in one request
            request.currentpage = "1";
            request.limit = String.valueOf(pageSize * (currentpage == 0 ? 1 : currentpage));
            request.search = "";
            searchKeyword = "";
        } else {
            request.currentpage = String.valueOf(currentpage + 1);
            request.limit = String.valueOf(pageSize);
            request.search = searchKeyword;
        }
        request.search_by = null;
        // Results arrive in responseListener; apiClient must already exist, so this runs only
        // after onActivityCreated.
        apiClient.post2("/product/list", request.createParams(), null, responseListener);
        loading = true;
    }

    /**
     * Cancels the pending request, hides the keyboard and stops the spinner, so a cancelled load
     * leaves no busy state behind.
     */
    private void stopLoading() {
        apiClient.cancel();
        loading = false;
        AppUtils.hideKeyboard(getActivity(), getView());
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    private void setupSwipeRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Cleared so the refreshed rows replace the grid instead of being appended.
                    appending = false;
                    loadProducts(true);
                }
            });
        }
    }

    private void showEntries() {
        if (entry != null) {
            // Replacing loads clear the old rows; appending loads keep them, and the flag is then
            // reset for the next load.
            if (!appending)
                adapter.clear();
            appending = false;
            if (entry.productlist != null) {
                for (ProductGetJson.Product product : entry.productlist) {
                    adapter.add(product);
                }
            }
            // Counts all rows, so 10 rows plus an appended page of 10 gives 20.
            loadedCount = adapter.getCount();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Loads only while nothing has been shown yet, so returning to the tab keeps its rows and
        // scroll position.
        if (loadedCount <= 0)
            loadProducts(false);
    }

    @Override
    public void onHidden() {
        stopLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before the views are wired up, since every load and cancel goes through this
        // client.
        apiClient = new PostRequest<>(getActivity(), ProductListJson.Response.class);
        final View contentView = getView();
        if (contentView != null) {
            GridView grid = ConversionUtils.castOrNull(GridView.class, contentView.findViewById(R.id.gridFeed));
            if (grid != null) {
                adapter = new ProductAdapter(getActivity(), R.layout.d_product_item);
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(itemClickListener);
                grid.setOnScrollListener(scrollListener);
            }
            swipeRefresh = ConversionUtils.castOrNull(SwipeRefresh.class, contentView.findViewById(R.id.swipeRefreshProduct));
            setupSwipeRefresh();
            // After a state restore the first load starts here directly; otherwise it waits for
            // lazyLoad.
            if (savedInstanceState != null) {
                lazyLoad();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_product_grid, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A first load still running is cancelled here and sent again in onResume.
        loadCancelled = loading && loadedCount <= 0;
        stopLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so each interrupted load is resent only once.
        if (loadCancelled) {
            loadCancelled = false;
            loadProducts(false);
        }
    }
}
