/*
 * Applies topup deep-link routes to a TopupBalance screen held by weak reference. A "credit-code"
 * route opens the credit-code dialog with the first uri path segment, a purely numeric route sets
 * the amount, and any other route is only logged. register passes the activity as both of the
 * first two arguments to AppNavigation.navigate, along with routeCallback.
 */
package com.norvefen.navigation;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvefen.balance.TopupBalance;
import com.norvefen.lib.DualResultCallback;
import com.norvefen.util.Logger;

import java.lang.ref.WeakReference;

public class TopupRouter {
    @NonNull
    private final WeakReference<TopupBalance> balance;

    public TopupRouter(@NonNull TopupBalance balance) {
        this.balance = new WeakReference<>(balance);
    }

    private void routeTopup(@NonNull String route, @Nullable Uri uri) {
        if (!TextUtils.isEmpty(route)) {
            TopupBalance b = balance.get();
            if (b != null) {
                switch (route) {
                    case "credit-code":
                        // Without a uri or a path segment, the dialog still opens, with an empty
                        // code.
                        String code = uri != null && uri.getPathSegments().size() > 0 ?
                                uri.getPathSegments().get(0) : "";
                        b.showCreditCodeDialog(code);
                        break;
                    default:
                        // A numeric route such as "50000" is passed on as the amount string. Empty
                        // routes were already filtered out above, which matters because
                        // isDigitsOnly accepts them.
                        if (TextUtils.isDigitsOnly(route)) {
                            b.setAmount(route);
                        } else {
                            Logger.logDebug("TopupBalance", "Unknown topup route: " + route);
                        }
                        break;
                }
            }
        }
    }

    // Callbacks
    private DualResultCallback<String, Uri> routeCallback = new DualResultCallback<String, Uri>() {
        @Override
        public void onResult(String route, Uri uri) {
            routeTopup(route, uri);
        }
    };

    public void register(Activity activity) {
        AppNavigation.navigate(activity, activity, routeCallback);
    }
}
