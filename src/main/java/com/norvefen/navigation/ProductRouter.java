/*
 * Routes product deep links for a tabbed product screen. A named route either switches the pager
 * to a tab or, for "item", loads a single product and opens its detail screen. register hands
 * routeCallback to AppNavigation.navigate. routeProduct picks the tab or calls handleItemUri,
 * which takes the first path segment as the item code, and fetchProduct posts that code through
 * the shared loader with productCallback. On success openProductDetail starts ProductDetails, and
 * on any failure a message dialog is shown. The fragment, pager and loader are held weakly, so
 * each step is skipped once its target is gone.
 */
package com.norvefen.navigation;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.DualResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.product.ProductDetails;
import com.norvefen.product.ProductTab;
import com.norvefen.ui.tab.TabPager;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProductRouter {
    @NonNull
    private final WeakReference<Fragment> fragment;
    @NonNull
    private final WeakReference<TabPager> pager;
    @NonNull
    private final WeakReference<PostRequest<ProductGetJson.Response, Void>> loader;

    public ProductRouter(@NonNull Fragment fragment, @NonNull TabPager pager, @NonNull PostRequest<ProductGetJson.Response, Void> loader) {
        this.fragment = new WeakReference<>(fragment);
        this.pager = new WeakReference<>(pager);
        this.loader = new WeakReference<>(loader);
    }

    private void fetchProduct(@NonNull Activity activity, @NonNull String itemCode) {
        ProductGetJson.Request req = new ProductGetJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(activity);
        req.item_code = itemCode;

        PostRequest<ProductGetJson.Response, Void> l = loader.get();
        if (l != null) {
            l.post2("/product/getItem", req.createParams(), null, productCallback);
        }
    }

    private void handleItemUri(@NonNull Fragment f, @NonNull Uri uri) {
        List<String> paths = uri.getPathSegments();
        // Only the first segment is used as the item code: a uri with no path sends no request,
        // and extra segments are ignored.
        if (paths.size() >= 1) {
            String itemCode = paths.get(0);
            FragmentActivity activity = f.getActivity();
            if (activity != null && !TextUtils.isEmpty(itemCode)) {
                this.fetchProduct(activity, itemCode);
            }
        }
    }

    private void routeProduct(@NonNull Fragment f, @NonNull String name, @Nullable Uri uri) {
        if (!TextUtils.isEmpty(name)) {
            ProductTab tab;
            // Tab names map to ProductTab constants. "item" and unknown names return early, so
            // they never move the pager.
            switch (name) {
                case "promo":
                    tab = ProductTab.Promo;
                    break;
                case "all":
                    tab = ProductTab.All;
                    break;
                case "wishlist":
                    tab = ProductTab.Wishlist;
                    break;
                case "item":
                    // An "item" route without a uri does nothing.
                    if (uri != null) {
                        this.handleItemUri(f, uri);
                    }
                    return;
                default:
                    Logger.logDebug("ProductTabs", "Unknown product route: " + name);
                    return;
            }

            TabPager p = pager.get();
            if (p != null) {
                // The page index is the enum ordinal, so the declaration order in ProductTab must
                // match the pager's page order; the page change is animated.
                p.setCurrentItem(tab.ordinal(), true);
            }
        }
    }

    // Callbacks
    private DualResultCallback<String, Uri> routeCallback = new DualResultCallback<String, Uri>() {
        @Override
        public void onResult(@NonNull String route, @Nullable Uri uri) {
            // A collected fragment means the route is dropped, even for tab routes that only touch
            // the pager.
            Fragment f = fragment.get();
            if (f != null) {
                routeProduct(f, route, uri);
            }
        }
    };

    private DetailedCallback<ProductGetJson.Response, Void> productCallback = new DetailedCallback<ProductGetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, ProductGetJson.Response response, Void payload, String responseBody) {
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status) && response.data != null) {
                openProductDetail(response.data);
            } else {
                Fragment f = fragment.get();
                if (f != null) {
                    // If the request succeeded but the body was not OK or had no data, the
                    // server's message field is shown; for any other status the raw response body
                    // is shown instead.
                    String message = status == ResultStatus.Success ? (response != null ? response.message : null) : responseBody;
                    DialogHelper.showMessage(f.getActivity(), f.getView(), "Gagal mengambil produk. " + message);
                }
            }
        }
    };

    private void openProductDetail(ProductGetJson.Product product) {
        ProductDetails.ProductState args = new ProductDetails.ProductState();
        // The detail screen is always started with inWishlist set to false, and it is opened with
        // request code 0.
        args.inWishlist = false;
        args.product = product;

        Fragment f = fragment.get();
        if (f != null) {
            ActivityHelper.openActivityFromFragmentWithExtraForResult(f, ProductDetails.class, ProductDetails.productExtraKey, args, 0);
        }
    }

    public void register() {
        Fragment f = fragment.get();
        if (f != null) {
            AppNavigation.navigate(f.getActivity(), f, routeCallback);
        }
    }
}
