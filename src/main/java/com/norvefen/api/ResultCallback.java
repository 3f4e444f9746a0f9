package com.norvefen.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Custom callback to pass result from API calls
 * @param <T> type of the payload
 */
public interface ResultCallback<T>{

    /**
     * Callback to pass the result of the network call.
     *
     * @param status enum status of the network transaction
     * @param payload generic payload, could be any object or class
     * @param response response string
     */
    void onResult(@NonNull ResultStatus status,
                  @Nullable T payload,
                  @Nullable String response);

}
