/*
 * Manages one WebView for an activity. Each load first reconfigures it with this class's page and
 * Chrome clients, clears its cache and history and enables JavaScript, then loads a URL or an HTML
 * string. The page client reports page start, page finish, SSL failures and "apprequest:" links
 * through the public callback fields, which are read when each event fires and may be null. The
 * activity is held weakly, so link intents and finish are skipped once it is gone.
 */
package com.norvefen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvefen.lib.DualResultCallback;
import com.norvefen.lib.SingleResultCallback;

import java.lang.ref.WeakReference;

public class WebViewManager {
    /**
     * These callbacks are read each time an event fires, so they should be set before loading or
     * the first events are missed.
     */
    public DualResultCallback<WebView, String> pageStartCallback;
    public DualResultCallback<WebView, String> pageFinishCallback;
    public DualResultCallback<WebView, String> appRequestCallback;
    /**
     * Called with null after an SSL error has cancelled the load.
     */
    public SingleResultCallback<Void> sslCallback;

    @NonNull
    private final WebView webView;
    @NonNull
    private final WeakReference<Activity> activityRef;

    public WebViewManager(@NonNull Activity activity, @NonNull WebView webView) {
        this.webView = webView;
        this.activityRef = new WeakReference<>(activity);
    }

    @NonNull
    public WebView getWebView() {
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configure() {
        final WebView webView = getWebView();

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        webView.clearCache(true);
        webView.clearHistory();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public void loadUrl(@NonNull String url) {
        configure();
        WebView webView = getWebView();
        webView.loadUrl(url);
    }

    public void loadHtml(@Nullable String baseUrl, @NonNull String html) {
        configure();
        WebView webView = getWebView();
        // The HTML is loaded as UTF-8 text. baseUrl resolves relative links and may be null.
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    /**
     * This flag switches the link routing in shouldOverrideUrlLoading. Once set it stays set,
     * because configure does not reset it.
     */
    private boolean multipleWindows = false;
    public void enableMultipleWindows() {
        multipleWindows = true;
        WebSettings settings = getWebView().getSettings();
        settings.setSupportMultipleWindows(true);
    }

    private class PageClient extends WebViewClient
	{

        /**
         * Callbacks run before the superclass method, both here and in onPageStarted.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logDebug("WebView", "Finished loading URL: " + url);

            if (pageFinishCallback != null)
                pageFinishCallback.onResult(view, url);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDebug("WebView", "Loading URL: " + url);

            if (pageStartCallback != null)
                pageStartCallback.onResult(view, url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            String message;

            // Maps the primary SSL error to a message that is only logged. The load is cancelled
            // whatever the error, and only then is sslCallback notified.
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID:
                    message = "Tanggal SSL tidak ditemukan.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "Sertifikat SSL sudah tidak berlaku.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "Nama host SSL tidak sama.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "Sertifikat SSL belum aktif.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "SSL root CA tidak dikenal.";
                    break;
                default:
                    message = "Gangguan pada koneksi SSL.";
                    break;
            }

            Logger.logDebug("WebView", message);

            handler.cancel();
            if (WebViewManager.this.sslCallback != null)
                WebViewManager.this.sslCallback.onResult(null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug("WEB2PAY", "shouldOverrideUrlLoading: " + !multipleWindows);
            WebView current = view;
            final Activity activity = activityRef.get();

            if (!multipleWindows) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    current.loadUrl(url);
                }
            } else {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (activity != null)
                        activity.startActivity(Intent.createChooser(intent, "Call with:"));
                }
                else if (url.startsWith("sms:") || url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (activity != null)
                        activity.startActivity(Intent.createChooser(intent, "Send via:"));
                }
                else if (url.startsWith("apprequest:")) {
                    if (appRequestCallback != null)
                        appRequestCallback.onResult(view, url);
                }
                else
                    current.loadUrl(url);
            }

            return true;
        }
    }

	private class ChromeClient extends WebChromeClient 
	{
        /**
         * Given false, goes back one page in the WebView history if it can, and otherwise finishes
         * the activity if it still exists. Given true, it does nothing.
         */
        private SingleResultCallback<Boolean> backPressCallback = new SingleResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (!result)
                {
                    if (webView.canGoBack())
                        webView.goBack();
                    else
                    {
                        Activity activity = activityRef.get();
                        if (activity != null)
                            activity.finish();
                    }
                }
            }
        };

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning false leaves console messages to the WebView's default handling.
			return false;
		}
	}
}
