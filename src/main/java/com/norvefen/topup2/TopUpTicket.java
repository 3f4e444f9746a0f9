/*
 * Fetches a top-up ticket for an issuer account by posting its id, amount and PIN together with
 * the login access token. Each requestTicket call stores the listener, builds a fresh client and
 * posts. The callback succeeds only on reply status "OK"; otherwise it picks the server's or the
 * client's error message.
 */
package com.norvefen.topup2;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.TopUpJson;
import com.norvefen.transaction.TransactionCallbacks;

// Merupakan class untuk mengambil ticket top up atau isi saldo
public class TopUpTicket {
    private DialogRequest<TopUpJson.Response, Void> apiClient;
    private Context context;
    private TransactionCallbacks.TopUpCallback listener;

    public TopUpTicket(@NonNull Context context) {
        this.context = context;
    }

    private TopUpJson.Request buildRequest(String id, String amount, String pin) {
        TopUpJson.Request request = new TopUpJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.id = id;
        // The amount is sent as given, without the digit stripping that IssuerTopUpTicket applies.
        request.amount = amount;
        request.pin = pin;
        return request;
    }

    /**
     * Null until requestTicket has been called at least once.
     */
    public DialogRequest<TopUpJson.Response, Void> getApiClient() {
        return apiClient;
    }

    public void requestTicket(String id,
                              String amount,
                              String pin,
                              TransactionCallbacks.TopUpCallback listener) {
        // responseCallback reads this field, so it must be set before posting.
        this.listener = listener;
        TopUpJson.Request request = buildRequest(id, amount, pin);
        apiClient = new DialogRequest<>(context, TopUpJson.Response.class);
        apiClient.post3("/user/issuer_account/topup_ticket/get",
                request.createParams(),
                null,
                responseCallback,
                "Memproses tiket Isi Saldo",
                true);
    }

    private DetailedCallback<TopUpJson.Response, Void> responseCallback
            = new DetailedCallback<TopUpJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status,
                             TopUpJson.Response response,
                             Void extra,
                             String message) {
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
                listener.onSuccess(response);
            } else {
                String errorMessage = message;
                // When status is Success, the server's message is used and may be null; for
                // example, status "FAILED" with message "Wrong PIN" gives onError("Wrong PIN").
                // Otherwise the client's message is kept.
                if (status==ResultStatus.Success) {
                    errorMessage = response!=null ? response.message : null;
                }
                listener.onError(errorMessage);
            }
        }
    };
}
