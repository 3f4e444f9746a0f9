package com.norvefen.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.norvefen.ServerConfig;
import com.norvefen.util.AppUtils;
import com.norvefen.util.UrlUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Common part of the API clients: the context, the OkHttp client and the URL/body builders.
 * Every call is tagged with the request object, so cancel() stops all of its calls.
 * @param <R> type of the response object
 * @param <T> type of the payload
 */
public abstract class BaseRequest<R, T> {

    @NonNull
    protected final WeakReference<Context> contextRef;
    @NonNull
    protected final Class<R> returnType;
    @NonNull
    protected final OkHttpClient client;
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Start time of the first call since the last cancel, -1 when there is none. A handler whose
     * call started before it (or after a cancel) no longer delivers.
     */
    protected long lastRequestTime = -1L;

    public BaseRequest(@NonNull Context context, @NonNull Class<R> returnType) {
        this(context, returnType, null);
    }

    public BaseRequest(@NonNull Context context, @NonNull Class<R> returnType,
                       @Nullable OkHttpClient customClient) {
        this.contextRef = new WeakReference<>(context);
        this.returnType = returnType;
        this.client = customClient != null ? customClient : SecureHttpClient.getClient();
    }

    /**
     * Sends the last request again with the same handler, e.g. from a retry dialog
     */
    public abstract void retry();

    /**
     * Cancels every running call of this request; their results are no longer delivered
     */
    public void cancel() {
        client.cancel(this);
        lastRequestTime = -1L;
    }

    /**
     * @return false when the context is gone or there is no network; the latter is reported to
     * the callback as Fail
     */
    protected boolean canRequest(@Nullable final T payload, @Nullable final DetailedCallback<R, T> callback) {
        Context context = contextRef.get();
        if (context == null) return false;
        if (!AppUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(ResultStatus.Fail, null, payload, "Tidak ada koneksi internet");
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * @param endpoint path under the server base URL, or a full http(s) URL used as is
     */
    @NonNull
    protected String buildUrl(@NonNull String endpoint) {
        Context context = contextRef.get();
        if (context == null) return "";
        if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) return endpoint;
        return UrlUtils.joinPath(ServerConfig.getBaseUrlWithPort(context), endpoint);
    }

    /**
     * Form body with one field per pair, in order; pairs with a null key or value are left out
     */
    @NonNull
    protected RequestBody buildBody(@Nullable ArrayList<Pair<String, String>> pairs) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (pairs != null) {
            for (Pair<String, String> pair : pairs) {
                if (pair.first != null && pair.second != null) builder.add(pair.first, pair.second);
            }
        }
        return builder.build();
    }

    /**
     * Multipart form body: File values become file parts, other values text parts
     */
    @NonNull
    protected RequestBody buildRawBody(@Nullable ArrayList<? extends Pair<String, ?>> pairs) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (pairs != null) {
            for (Pair<String, ?> pair : pairs) {
                if (pair.first == null || pair.second == null) continue;
                if (pair.second instanceof File) {
                    File file = (File) pair.second;
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    builder.addFormDataPart(pair.first, file.getName(), RequestBody.create(
                            MediaType.parse(type != null ? type : "application/octet-stream"), file));
                } else {
                    builder.addFormDataPart(pair.first, pair.second.toString());
                }
            }
        }
        return builder.build();
    }

    /**
     * GET request with the pairs as the query string, or null when the URL is not valid
     */
    @Nullable
    protected Request buildRequest(@NonNull String url, @Nullable ArrayList<Pair<String, String>> pairs) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return null;
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (pairs != null) {
            for (Pair<String, String> pair : pairs) {
                if (pair.first != null && pair.second != null) builder.addQueryParameter(pair.first, pair.second);
            }
        }
        return new Request.Builder().url(builder.build()).get().tag(this).build();
    }

    /**
     * Parameters as text for the log, with pin and passcode values masked
     */
    @NonNull
    protected String toLogString(@Nullable ArrayList<? extends Pair<String, ?>> pairs) {
        StringBuilder text = new StringBuilder();
        if (pairs != null) {
            for (Pair<String, ?> pair : pairs) {
                boolean secret = pair.first != null && ("pin".equals(pair.first) || pair.first.contains("passcode"));
                text.append(text.length() > 0 ? "&" : "").append(pair.first).append('=')
                        .append(secret && pair.second != null ? "***" : pair.second);
            }
        }
        return text.toString();
    }
}
