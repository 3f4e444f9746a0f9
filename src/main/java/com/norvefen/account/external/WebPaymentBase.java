/*
 * Base activity that hosts a web payment page in a WebView and then polls the backend for the
 * outcome. Subclasses load the page through loadPaymentUrl and fill state with the merchant
 * transaction id and the redirect URL. When the WebView reports the redirect URL, the page is
 * hidden and a status check is scheduled every 5 seconds while the reply stays PENDING, up to the
 * retry limit. The final reply is returned under getResultType() unless it is CANCEL, and the
 * activity then finishes.
 */
package com.norvefen.account.external;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PlainHttpClient;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.api.StringRequest;
import com.norvefen.lib.DualResultCallback;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PaymentWindowCheckJson;
import com.norvefen.ui.dialog.LoadingDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.ViewUtils;
import com.norvefen.util.WebViewManager;

public abstract class WebPaymentBase extends Activity {

    /**
     * Removes all WebView cookies. API 22 and up use removeAllCookies plus flush; older versions
     * use the CookieSyncManager calls, wrapped in startSync, stopSync and sync.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Logger.logDebug("Cookie", "Using clearCookies code for API >=" + 22);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Logger.logDebug("Cookie", "Using clearCookies code for API <" + 22);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    private static final String STATE_KEY = WebPaymentBase.class.getName() + "cStateKey";

    /**
     * merchantTranId identifies the transaction in each status check; redirectUrl is the page
     * whose arrival starts polling.
     */
    protected class WebPaymentState {
        public String merchantTranId;
        public String redirectUrl;
    }

    public static class WebPaymentCheckResult extends PaymentWindowCheckJson.Response {

    }

    protected WebPaymentState state;
    private EditText debugAddressInput;
    private WebViewManager webHelper;
    protected StringRequest<String> configTask;
    private PostRequest<PaymentWindowCheckJson.Response, Void> checkTask;
    private Handler handler;
    private LoadingDialog loadingDialog;

    protected abstract String getResultType();

    @Nullable
    protected String stripLastPathSegment(@NonNull String source) {
        String result = null;

        String removeLast = Uri.parse(source).getLastPathSegment();
        if (removeLast != null) {
            int index = source.lastIndexOf(removeLast);
            if (index >= 0) {
                result = source.substring(0, index);
            }
        }

        return result;
    }

    /**
     * Does nothing when the layout had no WebView. Cookies are cleared first, so none from an
     * earlier load carry over.
     */
    protected void loadPaymentUrl(@Nullable String baseUrl, @NonNull String paymentUrl) {
        if (webHelper != null) {
            clearCookies(this);
            webHelper.loadHtml(baseUrl, paymentUrl);
        }
    }

    // The backend is polled every 5 seconds, at most 24 times.
    private long retriesLeft = 24;
    /**
     * Set when polling starts and never cleared in this class, so every later onResume runs a
     * fresh check.
     */
    private boolean polling;

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            checkPaymentStatus();
        }
    };

    /**
     * Each scheduled check uses up one retry. Starting from 24, the 24th schedule brings
     * retriesLeft to 0, and a PENDING reply to that check ends as a timeout. The loading dialog
     * stays up while waiting.
     */
    private void startRetryCountdown() {
        this.retriesLeft--;
        polling = true;
        handler.postDelayed(retryRunnable, 5000L);

        loadingDialog = LoadingDialog.showLoading(this, true, null);
    }

    /**
     * Cancels any queued check and dismisses the loading dialog; runs before every check and on
     * pause.
     */
    private void stopRetryCountdown() {
        handler.removeCallbacks(retryRunnable);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks at once; checkCallback decides whether to schedule another check.
     */
    protected void checkPaymentStatus() {
        stopRetryCountdown();

        PaymentWindowCheckJson.Request req = new PaymentWindowCheckJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(this);
        req.merchant_tranid = this.state.merchantTranId;

        checkTask.post2("/user/trx/payment_window/check", req.createParams(), null, checkCallback);
    }

    private DetailedCallback<PaymentWindowCheckJson.Response, Void> checkCallback = new DetailedCallback<PaymentWindowCheckJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, PaymentWindowCheckJson.Response response, Void payload, String errorMessage) {
            if (status == ResultStatus.Success && response != null) {
                // A PENDING reply with retries left schedules the next check and returns without
                // finishing. Once retries are spent, the reply is rewritten into an ERROR/TIMEOUT
                // result, so the caller still gets a definite outcome.
                if (retriesLeft > 0L && "PENDING".equals(response.status)) {
                    startRetryCountdown();
                    Logger.logDebug("WebPaymentBase", "Retry " + (24 - retriesLeft) + " of 24");
                    return;
                } else if (retriesLeft <= 0L && "PENDING".equals(response.status)) {
                    Logger.logDebug("WebPaymentBase", "Timeout after 24 retries.");
                    response.status = "ERROR";
                    response.message = "TIMEOUT";
                    response.description = "Pengecekan ke backend telah melebihi batas retry.";
                }

                // CANCEL sets no result, and neither does a failed call; every path that reaches
                // here still finishes.
                if (!"CANCEL".equals(response.status)) {
                    ActivityHelper.setResultAndFinish(WebPaymentBase.this, getResultType(), response);
                }
            }

            finish();
        }
    };

    private SingleResultCallback<Void> finishCallback = new SingleResultCallback<Void>() {
        @Override
        public void onResult(@Nullable Void model) {
            finish();
        }
    };

    /**
     * Registered as the WebView helper's page-start callback in initWebView.
     */
    private DualResultCallback<WebView, String> pageFinishedCallback = new DualResultCallback<WebView, String>() {
        @Override
        public void onResult(WebView view, String url) {
            // Polling starts only on an exact match with a non-empty redirect URL; the WebView is
            // hidden so that only the loading dialog shows.
            if (!TextUtils.isEmpty(state.redirectUrl) && state.redirectUrl.equals(url)) {
                Logger.logDebug("WebView", "Start checking result to backend.");
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }

                startRetryCountdown();
            }
        }
    };

    private void initWebView(@NonNull View contentView) {
        WebView host = ConversionUtils.castOrNull(WebView.class, contentView.findViewById(R.id.webContainer));
        if (host != null) {
            webHelper = new WebViewManager(this, host);
            // The helper's sslCallback closes the activity through finishCallback.
            webHelper.sslCallback = finishCallback;
            webHelper.pageStartCallback = pageFinishedCallback;
        }
    }

    private void initDebugBar(@NonNull View contentView) {
        // castOrThrow means the layout must contain this EditText.
        debugAddressInput = ConversionUtils.castOrThrow(EditText.class, contentView.findViewById(R.id.inputDebugAddressBar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_web_payment_view);
        AppUtils.lockOrientation(this);

        // Created on the UI thread in onCreate, so scheduled checks run on that thread.
        handler = new Handler();
        configTask = new StringRequest<>(this, PlainHttpClient.getClient());
        checkTask = new PostRequest<>(this, PaymentWindowCheckJson.Response.class);

        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView == null) return;

        initWebView(contentView);
        initDebugBar(contentView);

        if (savedInstanceState != null) {
            // Restores the transaction id and redirect URL when a saved bundle carries them;
            // otherwise a fresh empty state is used.
            state = new Gson().fromJson(savedInstanceState.getString(STATE_KEY), WebPaymentState.class);
        }

        if (state == null) {
            state = new WebPaymentState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the config request, then wipes the WebView's cache and history and all cookies.
        configTask.cancel();
        webHelper.getWebView().clearCache(true);
        webHelper.getWebView().clearHistory();
        clearCookies(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing drops the in-flight check and any queued retry; onResume checks again at once if
        // polling had begun.
        checkTask.cancel();

        stopRetryCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (polling) {
            checkPaymentStatus();
        }
    }

}
