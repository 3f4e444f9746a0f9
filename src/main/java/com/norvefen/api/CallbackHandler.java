package com.norvefen.api;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norvefen.util.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Receives the OkHttp result on the network thread, parses it and delivers it to the user
 * callback on the main thread, dismissing the loading dialog.
 * Transport failure, a non-2xx answer or a body that does not parse are delivered as Fail.
 * @param <R> type of the response object
 * @param <T> type of the payload
 */
public class CallbackHandler<R, T> implements Callback {

    public static class ParsedResult<X> {
        @Nullable
        public X body;
        public boolean success;
        /**
         * The answer's own message, passed to the user callback
         */
        @Nullable
        public String message;
    }

    @NonNull
    private final BaseRequest<R, T> request;
    @Nullable
    private final T payload;
    @Nullable
    private final DetailedCallback<R, T> userCallback;
    @Nullable
    private final DialogRunnable<R, T> loadingDialog;
    private volatile boolean detached;

    /**
     * Start time of the call, compared with the request's lastRequestTime
     */
    public long startTime;

    public CallbackHandler(@NonNull BaseRequest<R, T> request, @Nullable T payload,
                           @Nullable DetailedCallback<R, T> userCallback,
                           @Nullable DialogRunnable<R, T> loadingDialog) {
        this.request = request;
        this.payload = payload;
        this.userCallback = userCallback;
        this.loadingDialog = loadingDialog;
    }

    /**
     * Stops delivering network results and removes the loading dialog
     */
    public void detach(@NonNull Handler uiHandler) {
        detached = true;
        if (loadingDialog != null) {
            uiHandler.removeCallbacks(loadingDialog);
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses the loading dialog and passes the result to the user callback. Runs on the main thread.
     */
    public void deliver(@NonNull ResultStatus status, @Nullable R body, @Nullable String message) {
        if (loadingDialog != null) {
            request.uiHandler.removeCallbacks(loadingDialog);
            loadingDialog.dismiss();
        }
        if (userCallback != null) {
            userCallback.onResult(status, body, payload, message);
        }
    }

    /**
     * Delivers on the main thread, unless the request was cancelled or started again meanwhile
     */
    private void post(@NonNull final ResultStatus status, @Nullable final R body, @Nullable final String message) {
        request.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!detached && request.lastRequestTime >= 0 && request.lastRequestTime <= startTime) {
                    deliver(status, body, message);
                }
            }
        });
    }

    /**
     * Parses the body into the return type. For an array type, a JSON object holding the array
     * in "data" is unwrapped.
     */
    @NonNull
    protected ParsedResult<R> parseResponse(@NonNull ResultStatus status, @Nullable Response response) {
        ParsedResult<R> parsedResult = new ParsedResult<>();
        if (status == ResultStatus.Success && response != null) {
            try {
                String text = response.body().string();
                Logger.logDebug("Net", text);
                JsonElement json = new JsonParser().parse(text);
                if (json.isJsonObject() && json.getAsJsonObject().get("message") instanceof JsonPrimitive) {
                    parsedResult.message = json.getAsJsonObject().get("message").getAsString();
                }
                if (request.returnType.isArray() && json.isJsonObject()) {
                    json = json.getAsJsonObject().get("data");
                }
                parsedResult.body = new Gson().fromJson(json, request.returnType);
                parsedResult.success = parsedResult.body != null;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return parsedResult;
    }

    @Override
    public void onFailure(Request failedRequest, IOException e) {
        Logger.logException(e);
        post(ResultStatus.Fail, null, "Gagal menghubungi server");
    }

    @Override
    public void onResponse(Response response) throws IOException {
        ResultStatus status = response.isSuccessful() ? ResultStatus.Success : ResultStatus.Fail;
        ParsedResult<R> parsed = parseResponse(status, response);
        response.body().close();
        if (parsed.success) {
            post(ResultStatus.Success, parsed.body, parsed.message);
        } else {
            post(ResultStatus.Fail, null, status == ResultStatus.Success
                    ? "Respon server tidak valid" : "Server error " + response.code());
        }
    }
}
