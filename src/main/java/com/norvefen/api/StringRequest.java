/*
 * A DialogRequest whose response type is String, built with an OkHttp client the caller supplies.
 * It keeps all the sending, dialog and cancel behaviour of DialogRequest and only swaps the
 * handler for a StringCallbackHandler, which returns the raw body text.
 */
package com.norvefen.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.okhttp.OkHttpClient;

public class StringRequest<T> extends DialogRequest<String,T> {

    public StringRequest(@NonNull Context context, OkHttpClient customClient) {
        super(context, String.class, customClient);
    }

    /**
     * Override the handler for network calls with the one designed to parse String response
     * @param payload allow delivering the original object through the network thread
     * @param loadingDialog the loading dialog to be dismissed after the call finished
     * @return new CallbackHandler with String response and custom parsing mechanism
     */
    @Override
    protected CallbackHandler createHandler(@Nullable Object payload, @Nullable DialogRunnable loadingDialog) {
        // Overrides the parent's hook with raw types and passes the payload on through an
        // unchecked cast to T.
        return createStringHandler((T) payload, loadingDialog);
    }

    /**
     * Set the response and the parsing responsibility to the StringCallbackHandler
     * @param payload allow delivering the original object through the network thread
     * @param loadingDialog the loading dialog to be dismissed after the call finished
     * @return StringCallbackHandler with String response type and overriding the parsing method
     */
    protected StringCallbackHandler<T> createStringHandler(@Nullable T payload, @Nullable DialogRunnable<String,T> loadingDialog){
        // Wired to internalCallback like the parent's handler, so the user callback stored by
        // prepare still receives the result.
        return new StringCallbackHandler<>(this, payload, internalCallback, loadingDialog);
    }

}
