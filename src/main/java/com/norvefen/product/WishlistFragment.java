/*
 * Shows the logged-in user's wishlist in a grid. Each fetch posts the access token to
 * /product/wishlist/getall, and itemsListener replaces all adapter rows with the result. The list
 * is reloaded every time the tab is lazily shown, on swipe-to-refresh, and when a broadcast
 * carries a ProductDetails.RefreshResult with refresh set. A fetch cut off by onPause is sent
 * again in onResume.
 */
package com.norvefen.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProductWishlistGetAllJson;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;

public class WishlistFragment extends LazyFragment {
    private PostRequest<ProductWishlistGetAllJson.Item[], Void> apiClient;
    /**
     * Last successful result; each fetch replaces it whole.
     */
    private ProductWishlistGetAllJson.Item[] items;
    private ProductWishlistAdapter adapter;
    private SwipeRefresh swipeRefresh;
    /**
     * True from a post until its response arrives or stopLoading cancels it.
     */
    private boolean loading;
    private boolean loadCancelled;

    private DetailedCallback<ProductWishlistGetAllJson.Item[], Void> itemsListener = new DetailedCallback<ProductWishlistGetAllJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, ProductWishlistGetAllJson.Item[] result, Void param, String message) {
            loading = false;
            // A null result counts as a failure; the dialog shows the server message and can retry
            // through apiClient.
            if (status == ResultStatus.Success && result != null) {
                items = result;
                showItems();
            } else
                DialogHelper.showErrorWithRetry(getContext(), getView(), message, apiClient);
            // The spinner stops on success and on failure.
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
        }
    };

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductWishlistGetAllJson.Item item = ConversionUtils.castOrNull(ProductWishlistGetAllJson.Item.class, parent.getItemAtPosition(position));
            if (item != null) {
                ProductDetails.ProductState state = new ProductDetails.ProductState();
                // Marks the product as wishlisted and carries the wishlist entry id along with it.
                state.inWishlist = true;
                state.wishlistId = item.id;
                state.product = item.product_json;
                ActivityHelper.openActivityFromFragmentWithExtra(getParentFragment(), ProductDetails.class, ProductDetails.productExtraKey, state);
            }
        }
    };

    private BroadcastReceiver productUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProductDetails.RefreshResult result = ActivityHelper.readExtra(intent, ProductDetails.refreshExtraKey, ProductDetails.RefreshResult.class);
            // A broadcast without a RefreshResult, or with refresh false, leaves the list as it
            // is.
            if (result != null && result.refresh) {
                reload();
            }
        }
    };

    /**
     * Cancels the fetch, hides the keyboard and stops the spinner, so a cancelled fetch leaves no
     * busy state behind.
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
                    // Calls fetchWishlist directly, since the swipe gesture already shows the
                    // spinner.
                    fetchWishlist();
                }
            });
        }
    }

    /**
     * Used for fetches that do not come from a swipe; it turns the spinner on itself.
     */
    private void reload() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(true);
        fetchWishlist();
    }

    private void fetchWishlist() {
        ProductWishlistGetAllJson.Request request = new ProductWishlistGetAllJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(getActivity());
        apiClient.post2("/product/wishlist/getall", request.createParams(), null, itemsListener);
        loading = true;
    }

    private void showItems() {
        if (items != null) {
            // Rows are always replaced, never appended, so an empty array empties the grid.
            adapter.clear();
            for (ProductWishlistGetAllJson.Item item : items) {
                adapter.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Unlike the product lists, this reloads every time the tab is shown, so wishlist changes
        // made elsewhere appear.
        reload();
    }

    @Override
    public void onHidden() {
        stopLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View contentView = getView();
        if (contentView != null) {
            // Created before any fetch, since every fetch and cancel goes through this client.
            apiClient = new PostRequest<>(getActivity(), ProductWishlistGetAllJson.Item[].class);
            GridView grid = ConversionUtils.castOrNull(GridView.class, contentView.findViewById(R.id.gridFeed));
            if (grid != null) {
                adapter = new ProductWishlistAdapter(getActivity());
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(itemClickListener);
                // The receiver registered here is removed in onDestroy.
                ActivityHelper.registerReceiver2(getActivity(), productUpdateReceiver, ProductDetails.resultExtraKey);
                if (savedInstanceState != null) {
                    lazyLoad();
                }
                swipeRefresh = ConversionUtils.castOrNull(SwipeRefresh.class, contentView.findViewById(R.id.swipeRefreshProduct));
                setupSwipeRefresh();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_product_grid_wishlist, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.unregisterReceiver2(getActivity(), productUpdateReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fetch still running is cancelled here and sent again in onResume.
        loadCancelled = loading;
        stopLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadCancelled) {
            // The flag is cleared first, so each interrupted fetch is resent only once.
            loadCancelled = false;
            reload();
        }
    }
}
