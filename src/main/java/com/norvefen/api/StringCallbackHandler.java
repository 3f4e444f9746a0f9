/*
 * Parses a response by reading its whole body as a string and passing that string on unchanged as
 * the parsed result.
 */
package com.norvefen.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.util.Logger;
import com.squareup.okhttp.Response;

public class StringCallbackHandler<T> extends CallbackHandler<String, T> {

    public StringCallbackHandler(@NonNull BaseRequest<String, T> request, @Nullable T payload,
                                 @Nullable DetailedCallback<String, T> userCallback,
                                 @Nullable DialogRunnable<String, T> loadingDialog) {
        super(request, payload, userCallback, loadingDialog);
    }

    @NonNull
    @Override
    protected CallbackHandler.ParsedResult<String> parseResponse(@NonNull ResultStatus status, @Nullable Response response) {

        // The result starts as a failure with no body. success is set only when the status is
        // Success, a response exists and reading the body completes.
        String originResponse = "";
        CallbackHandler.ParsedResult<String> parsedResult = new CallbackHandler.ParsedResult<>();
        parsedResult.success = false;

        if (status == ResultStatus.Success && response != null){

            try {
                // If reading throws, the exception is logged and the result stays unsuccessful;
                // the logged response is then the initial empty string.
                originResponse = response.body().string();
                Logger.logDebug("Net", originResponse);
                parsedResult.body = originResponse;
                parsedResult.success = true;
            } catch (Exception e) {
                Logger.logException(e);
                Logger.logDebug("Net", "Response= "+originResponse);
            }

        }

        return parsedResult;

    }

}
