package com.norvefen.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Custom callback to pass result from API calls
 * @param <R> type of the response object
 * @param <T> type of the payload
 */
public interface DetailedCallback<R,T>{

    /**
     * Callback to pass the result of the network call.
     *
     * @param status enum status of the network transaction
     * @param response object result of the API call
     * @param payload object generic payload, could be any object or class
     * @param message returned message, can be used to display to user
     */
    void onResult(@NonNull ResultStatus status, @Nullable R response,
                  @Nullable T payload, @Nullable String message);

}
