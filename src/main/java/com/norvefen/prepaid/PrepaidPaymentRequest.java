/*
 * Posts a prepaid transaction to the pay endpoint through one request client made in the
 * constructor, the same client cancel acts on. The outcome goes to the listener kept from the
 * latest pay call, and success needs the reply status to be exactly "OK".
 */
package com.norvefen.prepaid;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.PrepaidTransactionJson;
import com.norvefen.transaction.TransactionCallbacks;

public class PrepaidPaymentRequest {
    final private Activity activity;
    private DialogRequest<PrepaidTransactionJson.Response, Void> apiClient;
    private TransactionCallbacks.PrepaidTransactionCallback listener;

    public PrepaidPaymentRequest(Activity activity) {
        this.activity = activity;
        apiClient = new DialogRequest<>(activity, PrepaidTransactionJson.Response.class);
    }

    public void cancel() {
        apiClient.cancel();
    }

    public void pay(@NonNull PrepaidTransactionJson.Request request,
                    TransactionCallbacks.PrepaidTransactionCallback listener,
                    boolean withPause) {
        // Must be set before post3, since responseCallback reads this field.
        this.listener = listener;
        // withPause is forwarded unchanged as the last post3 argument.
        apiClient.post3("/transaction/prepaid/pay",
                request.createParams(),
                null,
                responseCallback,
                "Processing transaction",
                withPause);
    }

    private DetailedCallback<PrepaidTransactionJson.Response, Void> responseCallback
            = new DetailedCallback<PrepaidTransactionJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status,
                             @Nullable PrepaidTransactionJson.Response response,
                             @Nullable Void extra,
                             @Nullable String message) {
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
                listener.onSuccess(response);
            } else {
                String errorMessage = message;
                // When status is Success, the server's message replaces the client's. For example,
                // a reply with status "FAILED" and message "Limit reached" gives onError("Limit
                // reached"), and a null reply gives onError(null).
                if (status==ResultStatus.Success) {
                    errorMessage = response!=null ? response.message : null;
                }
                listener.onError(errorMessage);
            }
        }
    };
}
