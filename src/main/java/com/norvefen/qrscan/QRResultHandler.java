/*
 * Routes a scanned or typed QR string either to an in-app screen or to the merchant payment
 * screen. The first colon-separated segment is lowercased and rejoined with the rest, then checked
 * for markers such as #topup:, #merchandise:, #news:, #tiket:, #profile:, #kodecredit:, #p2p: and
 * #web:; a match builds a route that openInApp stores for AppToolbar before starting it. Text with
 * no marker goes unchanged to QRInfo as a merchant code.
 */
package com.norvefen.qrscan;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norvefen.maintab.AppToolbar;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.util.ActivityHelper;

import java.util.Locale;

class QRResultHandler {
    private void openInApp(Context context, String uri) {
        // The route is saved before AppToolbar is started so it is in place when that screen
        // opens.
        AppNavigation.setRoute(context, uri, AppToolbar.class);
        ActivityHelper.startActivityClearTop(context, AppToolbar.class);
    }

    public void handleScanResult(QRScan2 owner, String resultString) {
        // Any earlier route is cleared first, so a merchant code, or a marker that opens nothing,
        // leaves no stale route behind.
        AppNavigation.clearRoute(owner);

        Uri.Builder uriBuilder = new Uri.Builder();
        String[] parts = resultString.split(":");
        String keyword = parts[0].toLowerCase();

        // Example: "#TOPUP:12345" gives keyword "#topup" and appQrUrl "#topup:12345"; text without
        // a colon has prefixIndex equal to its length, so appQrUrl stays empty and falls through
        // to QRInfo.
        int prefixIndex = keyword.length();
        int resultLength = resultString.length();
        String appQrUrl = "";
        if (prefixIndex < resultLength) {
            String payload = resultString.substring(prefixIndex + 1, resultLength);
            appQrUrl = String.format(Locale.US, "%s:%s", keyword, payload);
        }

        if (appQrUrl.contains("#topup:")) {
            // Removing the marker leaves only the value; "#topup:12345" becomes "12345", giving
            // the path segments topup and 12345.
            appQrUrl = appQrUrl.replace("#topup:", "");
            if(!TextUtils.isEmpty(appQrUrl)) {
                uriBuilder.appendPath("topup").appendPath(appQrUrl);
                openInApp(owner, uriBuilder.toString());
            }
        } else if (appQrUrl.contains("#merchandise:")) {
            appQrUrl = appQrUrl.replace("#merchandise:", "");
            if(!TextUtils.isEmpty(appQrUrl)) {
                uriBuilder.appendPath("products");
                // A value of "00" opens the product list itself; any other value opens that item.
                if(!"00".equals(appQrUrl)) {
                    uriBuilder.appendPath("item").appendPath(appQrUrl);
                }
                openInApp(owner, uriBuilder.toString());
            }
        } else if (appQrUrl.contains("#news:")) {
            appQrUrl = appQrUrl.replace("#news:", "");
            if(!TextUtils.isEmpty(appQrUrl)) {
                uriBuilder.appendPath("news");
                if(!"00".equals(appQrUrl)) {
                    uriBuilder.appendPath(appQrUrl);
                }

                openInApp(owner, uriBuilder.toString());
            }
        } else if (appQrUrl.contains("#tiket:")) {
            appQrUrl = appQrUrl.replace("#tiket:", "");
            // Ticket and profile open only for the exact value "00"; any other value opens
            // nothing.
            if("00".equals(appQrUrl)) {
                uriBuilder.appendPath("home").appendPath("ticket");
                openInApp(owner, uriBuilder.toString());
            }
        } else if (appQrUrl.contains("#profile:")) {
            appQrUrl = appQrUrl.replace("#profile:", "");
            if("00".equals(appQrUrl)) {
                uriBuilder.appendPath("profile");
                openInApp(owner, uriBuilder.toString());
            }
        } else if (appQrUrl.contains("#kodecredit:")) {
            appQrUrl = appQrUrl.replace("#kodecredit:", "");
            if(!TextUtils.isEmpty(appQrUrl)) {
                uriBuilder.appendPath("topup").appendPath("credit-code").appendPath(appQrUrl);
                openInApp(owner, uriBuilder.toString());
            }
        } else if (appQrUrl.contains("#p2p:")) {
            appQrUrl = appQrUrl.replace("#p2p:", "");
            if(!TextUtils.isEmpty(appQrUrl)) {
                uriBuilder.appendPath("transfer").appendPath(appQrUrl);
                openInApp(owner, uriBuilder.toString());
            }
        } else if (appQrUrl.contains("#web:")) {
            appQrUrl = appQrUrl.replace("#web:", "");
            // Only values whose scheme contains http, such as http and https, are routed, and the
            // whole URL is the route rather than a built path.
            if(!TextUtils.isEmpty(appQrUrl) && Uri.parse(appQrUrl).getScheme() != null
                    && Uri.parse(appQrUrl).getScheme().contains("http")) {
                openInApp(owner, appQrUrl);
            }
        } else {
            // The original, un-lowercased text is passed as the merchant code.
            ActivityHelper.openActivityWithExtraForResult(owner, QRInfo.class, QRInfo.EXTRA_MERCHANT_CODE, resultString, QRInfo.QR_INFO_REQUEST_CODE);
        }
    }
}
