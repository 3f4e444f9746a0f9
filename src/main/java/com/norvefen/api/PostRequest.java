/*
 * Sends POST calls without a loading dialog, keeping the handler and the last Request so retry can
 * resend the same call. Each send first passes canRequest, then builds a new CallbackHandler wired
 * directly to the user callback, and then builds the body and enqueues it.
 */
package com.norvefen.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.norvefen.util.Logger;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

public class PostRequest<R,T> extends BaseRequest<R,T> {

    /**
     * Replaced on every post2 call, so retry always reuses the handler of the latest request.
     */
    @Nullable
    private CallbackHandler<R,T> handler;
    /**
     * The last enqueued request, which retry sends again unchanged.
     */
    @Nullable
    private Request lastRequest;

    public PostRequest(@NonNull Context context, @NonNull Class<R> returnType) {
        super(context, returnType);
    }

    private void sendPost(@NonNull String url, @NonNull RequestBody body, @Nullable String toLog) {
        if (handler != null){
            Request request = new Request.Builder().url(url).post(body).tag(this).build();
            // lastRequestTime is set only while it is negative, marking the first send, whereas
            // startTime is refreshed on each send. The tag ties the call to this instance.
            if (lastRequestTime < 0) lastRequestTime = System.nanoTime();
            handler.startTime = System.nanoTime();
            client.newCall(request).enqueue(handler);
            Logger.logDebug("POST", url+", "+toLog);
            lastRequest = request;
        }
    }

    private void initHandler(@Nullable T payload, @Nullable DetailedCallback<R,T> userCallback){
        handler = createHandler(payload, userCallback);
    }

    protected CallbackHandler<R,T> createHandler(
            @Nullable T payload, @Nullable DetailedCallback<R,T> userCallback){
        // Unlike in DialogRequest, the user callback is handed to the handler directly and the
        // dialog argument is null.
        return new CallbackHandler<>(this, payload, userCallback, null);
    }


    @Override
    public void retry() {
        if (handler != null && lastRequest != null){
            client.newCall(lastRequest).enqueue(handler);
            Logger.logDebug("RETRY", lastRequest.toString());
        }
    }

    /**
     * Create a new Post request, without ProgressDialog
     * @param url API action endpoint
     * @param overwrite key-value pair overwrite parameter in the request body
     * @param payload payload to be delivered to the user callback
     * @param userCallback callback to parse the response
     */
    public void post2(@NonNull String url, @Nullable ArrayList<Pair<String,String>> overwrite,
                      @Nullable T payload, @Nullable DetailedCallback<R,T> userCallback){
        if (canRequest(payload, userCallback)){
            String urlFull = buildUrl(url);
            initHandler(payload, userCallback);
            RequestBody body = buildBody(overwrite);

            // Nothing is sent when the full URL is empty or the body could not be built.
            if (!TextUtils.isEmpty(urlFull) && body != null){
                sendPost(urlFull, body, toLogString(overwrite));
            }
        }
    }

    /**
     * post and send both delegate unchanged to post2.
     */
    public void post(@NonNull String url, @Nullable ArrayList<Pair<String,String>> overwrite,
                     @Nullable T payload, @Nullable DetailedCallback<R,T> userCallback){
        post2(url, overwrite, payload, userCallback);
    }

    public void send(@NonNull String url, @Nullable ArrayList<Pair<String,String>> overwrite,
                     @Nullable T payload, @Nullable DetailedCallback<R,T> userCallback){
        post2(url, overwrite, payload, userCallback);
    }

    /**
     * Calls the inherited cancel; this class adds no handler detaching of its own.
     */
    public void stop(){
        cancel();
    }

}
