/*
 * Sends GET and POST calls through an OkHttp client with an optional loading dialog, and routes
 * each result to a callback the caller supplies. Every public send method first passes canRequest.
 * Then prepare stores the user callback, schedules the dialog and builds a fresh CallbackHandler,
 * and only after that is the body or request built and enqueued with that handler. The handler and
 * the last Request are kept in fields so that retry can resend the call, and cancel or the
 * dialog's cancel listener can detach the handler. Results reach the caller through
 * internalCallback, which forwards to whichever user callback was set last.
 */
package com.norvefen.api;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.norvefen.util.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

/**
 * Generic class for API calls with an optional loading dialog
 */
public class DialogRequest<R, T> extends BaseRequest<R,T> {

    /**
     * Handler for the most recent call. prepare replaces it on every request, so retry, cancel and
     * the cancel listener always act on the latest one.
     */
    @Nullable
    private CallbackHandler<R,T> handler;
    /**
     * Request most recently enqueued by sendPost or getRequest; retry reuses it unchanged.
     */
    @Nullable
    private Request lastRequest;

    public DialogRequest(@NonNull Context context, @NonNull Class<R> returnType) {
        super(context, returnType);
    }

    public DialogRequest(@NonNull Context context, @NonNull Class<R> returnType, OkHttpClient customClient){
        super(context, returnType, customClient);
    }

    /**
     * User callback, invoked through the internal callback
     */
    @Nullable
    private DetailedCallback<R,T> userCallback;
    /**
     * Handlers built by createHandler receive this forwarder rather than the user callback. It
     * reads userCallback only when a result arrives, so a result from an earlier call goes to the
     * callback set by the latest prepare, and nothing is delivered while that is null.
     */
    protected DetailedCallback<R,T> internalCallback = new DetailedCallback<R, T>() {
        @Override
        public void onResult(@NonNull ResultStatus status, R response, T payload, String errorMessage) {
            if (userCallback != null)userCallback.onResult(status, response, payload, errorMessage);
        }
    };

    /**
     * Cancels the running call when the loading dialog is cancelled and reports it as cancelled
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Requests are built with this object as their tag, so cancelling by this tag reaches
            // the calls this instance enqueued.
            client.cancel(DialogRequest.this);
            Context context = contextRef.get();
            // A fixed literal is used when the context is gone, so the Cancel result still carries
            // a message.
            String message = context != null ? context.getString(com.arema.apps.R.string.user_canceled)
                    : "Dibatalkan oleh user";
            if (handler != null) {
                // The handler is detached from uiHandler first and is then given the Cancel status
                // directly, with no response object.
                handler.detach(uiHandler);
                handler.deliver(ResultStatus.Cancel, null, message);
            }
            // Resetting to -1 lets the next sendPost or getRequest record a new start time,
            // because they set lastRequestTime only while it is negative.
            lastRequestTime = -1L;
        }
    };

    /**
     * Set up configs and handlers for the network calls
     * @param payload allow delivering the original object through the network thread
     * @param userCallback callback that will be invoked after the network call completed
     * @param message loading message to be displayed to the user. Set message to null to disable
     *                loading dialog
     */
    private void prepare(@Nullable T payload, @Nullable DetailedCallback<R,T> userCallback,
                         @Nullable String message, boolean cancelable){

        this.userCallback = userCallback;

        DialogRunnable<R,T> networkingDialog = null;
        // A null message skips the dialog entirely. Otherwise the dialog runnable is posted to the
        // UI handler after 400 ms, and the same runnable goes to the handler so it can be
        // dismissed when the call ends.
        if (message != null){
            networkingDialog = new DialogRunnable<>(this, message, cancelable, cancelListener);
            uiHandler.postDelayed(networkingDialog, 400);
        }
        // createHandler is the override point; StringRequest uses it to swap in a string-parsing
        // handler.
        handler = createHandler(payload, networkingDialog);
    }

    private void sendPost(@NonNull String url, @NonNull RequestBody body, @Nullable String toLog) {
        // Nothing is sent without a prepared handler.
        if (handler != null){
            Request request = new Request.Builder().url(url).post(body).tag(this).build();
            // lastRequestTime keeps the time of the first send since the last reset, while
            // startTime is refreshed on every send; both use System.nanoTime units.
            if (lastRequestTime < 0) lastRequestTime = System.nanoTime();
            handler.startTime = System.nanoTime();
            client.newCall(request).enqueue(handler);
            Logger.logDebug("POST", url+", "+toLog);
            lastRequest = request;
        }
    }

    /**
     * Define new handler with custom behaviour, e.g. different response parsing mechanism
     * @param payload object to be delivered to the user callback
     * @param networkingDialog the loading dialog to be dismissed after the call finished
     * @return CallbackHandler with default implementation of response parsing and deliver method
     */
    protected CallbackHandler<R,T> createHandler(
            @Nullable T payload,
           @Nullable DialogRunnable<R,T> networkingDialog){
        // The handler receives internalCallback, not the user callback, so delivery always goes
        // through the forwarder above.
        return new CallbackHandler<>(this, payload, internalCallback, networkingDialog);
    }

    @Override
    public void retry() {

        // Resends the identical Request with the existing handler and payload. startTime and
        // lastRequestTime are left as they were, and nothing happens before the first send.
        if (handler != null && lastRequest != null){
            client.newCall(lastRequest).enqueue(handler);
            Logger.logDebug("RETRY", lastRequest.toString());
        }

    }

    /**
     * Create a new Post request, with handy default configs,
     * payload, loading dialog, and cancel dialog
     * @param url API action endpoint
     * @param overwrite key-value pair overwrite parameter in the request body
     * @param payload payload to be delivered to the user callback
     * @param userCallback callback to parse the response
     * @param loadingMessage message to display in the loading dialog. Dialog will not be displayed
     *                       if message is null
     * @param cancelable whether the loading dialog can be cancelled
     */
    public void post3(@NonNull String url, @Nullable ArrayList<Pair<String,String>> overwrite,
                      @Nullable T payload, @Nullable DetailedCallback<R,T> userCallback,
                      @Nullable String loadingMessage, boolean cancelable){
        // canRequest gates the whole call; when it returns false, nothing is prepared, shown or
        // sent.
        if (canRequest(payload, userCallback)){
            String urlFull = buildUrl(url);
            // prepare runs before the body is built, so the handler and the dialog already exist
            // by the time sendPost checks for them.
            prepare(payload, userCallback, loadingMessage, cancelable);
            RequestBody body = buildBody(overwrite);

            // The request goes out only when the full URL is non-empty and the body could be
            // built.
            if (!TextUtils.isEmpty(urlFull) && body != null){
                sendPost(urlFull, body, toLogString(overwrite));
            }
        }
    }

    /**
     * post and postWithDialog both delegate unchanged to post3, so each shows a dialog only when
     * loadingMessage is non-null.
     */
    public void post(@NonNull String url, @Nullable ArrayList<Pair<String,String>> overwrite,
                     @Nullable T payload, @Nullable DetailedCallback<R,T> userCallback,
                     @Nullable String loadingMessage, boolean cancelable){
        post3(url, overwrite, payload, userCallback, loadingMessage, cancelable);
    }

    public void postWithDialog(@NonNull String url, @Nullable ArrayList<Pair<String,String>> overwrite,
                               @Nullable T payload, @Nullable DetailedCallback<R,T> userCallback,
                               @Nullable String loadingMessage, boolean cancelable){
        post3(url, overwrite, payload, userCallback, loadingMessage, cancelable);
    }

    /**
     * Cancel the current request and detach the handler from the ui handler
     */
    @Override
    public void cancel(){
        // The base cancel runs first, then the current handler is detached from uiHandler. Unlike
        // the dialog's cancel listener, this path delivers no Cancel result and does not reset
        // lastRequestTime.
        super.cancel();
        if (handler != null){
            handler.detach(uiHandler);
        }
    }

    /**
     * Post request with a body built from pairs of arbitrary values
     */
    public void postRaw(@NonNull String url, @Nullable ArrayList<? extends Pair<String,?>> overwrite,
                        @Nullable T payload, @Nullable DetailedCallback<R,T> userCallback,
                        @Nullable String loadingMessage, boolean cancelable){
        // Follows the same flow as post3, but buildRawBody accepts pairs whose values may be of
        // any type.
        if (canRequest(payload, userCallback)){
            String urlFull = buildUrl(url);

            prepare(payload, userCallback, loadingMessage, cancelable);

            RequestBody body = buildRawBody(overwrite);

            if (!TextUtils.isEmpty(urlFull) && body != null){
                sendPost(urlFull, body, toLogString(overwrite));
            }
        }

    }

    public void getRequest(@NonNull String endpoint,
                           @Nullable ArrayList<Pair<String,String>> pairs,
                           @Nullable T payload,
                           @Nullable DetailedCallback<R,T> userCallback,
                           @Nullable String loadingMessage, boolean cancelable){

        if (canRequest(payload, userCallback)){
            String urlFull = buildUrl(endpoint);

            prepare(payload, userCallback, loadingMessage, cancelable);

            // buildRequest assembles the GET request from the full URL and the pairs. A null
            // result or a missing handler means no call is made.
            Request request = buildRequest(urlFull, pairs);
            if (request != null && handler != null){
                // The timing and lastRequest bookkeeping mirror sendPost, so retry resends this
                // GET the same way it resends a POST.
                if (lastRequestTime < 0) lastRequestTime = System.nanoTime();
                handler.startTime = System.nanoTime();
                client.newCall(request).enqueue(handler);
                Logger.logDebug("GET", urlFull+", "+toLogString(pairs));
                lastRequest = request;
            }
        }
    }


}
