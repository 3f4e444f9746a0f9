/*
 * Requests a top-up ticket that moves funds from a chosen source issuer to a target issuer. topUp
 * first loads the issuer list through AccountDataLoader. Only when that list arrives does it build
 * the request, create a new client and post it, so the client exists only after a load succeeds.
 * Loader errors and replies that are failed or not "OK" all reach onError.
 */
package com.norvefen.topup2;

import android.content.Context;
import android.support.annotation.NonNull;

import com.arema.apps.R;
import com.norvefen.account.AccountDataLoader;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.transaction.TransactionCallbacks;

// merupakan class untuk mengambil ticket untuk top up atau isi saldo
public class IssuerTopUpTicket {
    private DialogRequest<TopUpFinnetJson.Response, Void> apiClient;
    private Context context;
    private TransactionCallbacks.TopUpFinnetCallback listener;
    private AccountDataLoader issuerLoader;

    public IssuerTopUpTicket(@NonNull Context context) {
        this.context = context;
        issuerLoader = new AccountDataLoader(context);
    }

    private TopUpFinnetJson.Request buildRequest(IssuersGetJson.Item[] issuers,
                                                 IssuersGetJson.Item issuer,
                                                 String amount) {
        TopUpFinnetJson.Request request = new TopUpFinnetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        // The target is the first listed issuer with issuer_type "1", or null if none matches.
        request.target_issuer_id = findTargetIssuerId(issuers);
        request.source_issuer_id = issuer.id;
        // Keeps only digits; for example, "Rp 50.000" becomes "50000", and null stays null.
        request.amount = normalizeAmount(amount);
        return request;
    }

    private String normalizeAmount(String amount) {
        return amount != null ? amount.replaceAll("[^0-9]", "").replace("\"", "") : null;
    }

    // id issuer pertama dengan issuer_type "1"
    private String findTargetIssuerId(IssuersGetJson.Item[] issuers) {
        String result = null;
        // The array must be non-null; the break makes the first match win, so later matches are
        // ignored.
        for (IssuersGetJson.Item i : issuers) {
            if (i.issuer_type != null && i.issuer_type.equals("1")) {
                result = i.id;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null until a topUp call has received the issuer list.
     */
    public DialogRequest<TopUpFinnetJson.Response, Void> getApiClient() {
        return apiClient;
    }

    public void topUp(@NonNull IssuersGetJson.Item issuer,
                      String amount,
                      TransactionCallbacks.TopUpFinnetCallback listener) {
        // Stored in the field because responseCallback reads it; the loader error path uses the
        // parameter directly.
        this.listener = listener;
        issuerLoader.fetchIssuers(new AccountDataLoader.IssuersCallback() {
            @Override
            public void onIssuersLoaded(IssuersGetJson.Item[] items) {
                // items is the freshly loaded issuer list, from which the target issuer is picked.
                TopUpFinnetJson.Request request = buildRequest(items,
                        issuer,
                        amount);
                apiClient = new DialogRequest<>(context, TopUpFinnetJson.Response.class);
                apiClient.post3("/topup/request/ticket_number/",
                        request.createParams(),
                        null,
                        responseCallback,
                        context.getString(R.string.processing_topup),
                        true);
            }

            @Override
            public void onError(String message) {
                // A loader failure ends the top-up here, and no request is posted.
                listener.onError(message);

            }
        });
    }

    private DetailedCallback<TopUpFinnetJson.Response, Void>
            responseCallback = new DetailedCallback<TopUpFinnetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status,
                             TopUpFinnetJson.Response response,
                             Void extra,
                             String message) {
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
                listener.onSuccess(response);
            } else {
                String errorMessage = message;
                // When status is Success but the reply is not "OK", the server's message is
                // reported, and it may be null.
                if (status==ResultStatus.Success) {
                    errorMessage = response!=null ? response.message : null;
                }
                listener.onError(errorMessage);
            }
        }
    };
}
