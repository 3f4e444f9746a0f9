/*
 * Sends a prepaid payment request to the prepaid pay endpoint and turns the reply into a success
 * or error call on the caller's listener. Each pay call builds a fresh request client, and the
 * shared callback reports to whichever listener the most recent pay call stored.
 */
package com.norvefen.prepaid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.PrepaidTransactionJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.transaction.TransactionCallbacks;

public class FinnetPrepaidPayment {
    final private Context context;

    public FinnetPrepaidPayment(Context context) {
        this.context = context;
    }

    public void pay(PrepaidTransactionJson.Request request,
                    TransactionCallbacks.TopUpFinnetGenericCallback listener) {
        DialogRequest<TopUpFinnetJson.Response, Void> dr
                = new DialogRequest<>(context, TopUpFinnetJson.Response.class);
        // Stored before posting because responseCallback reads this field when the reply arrives.
        this.listener = listener;
        dr.post3("/transaction/prepaid/pay", request.createParams(), null,
                responseCallback, "Pay Prepaid", true);
    }

    private TransactionCallbacks.TopUpFinnetGenericCallback listener;
    private DetailedCallback<TopUpFinnetJson.Response, Void> responseCallback
            = new DetailedCallback<TopUpFinnetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status,
                             @Nullable TopUpFinnetJson.Response response,
                             @Nullable Void extra,
                             @Nullable String message) {
            if (status == ResultStatus.Success && response != null) {
                // Only a status of exactly "ERROR" counts as failure here; any other status,
                // including null, goes to onSuccess.
                if ("ERROR".equals(response.status)) {
                    listener.onError(response.message);
                } else {
                    listener.onSuccess(response);
                }
            } else {
                // Status is not Success or the reply is null, so the client's own message is
                // passed on.
                listener.onError(message);
            }
        }
    };
}
