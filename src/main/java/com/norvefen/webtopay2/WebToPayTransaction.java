/*
 * Submits a web-to-pay payment to /api/webtopay and forwards the outcome to a WebToPayCallback.
 * submit stores the listener and copies the payment parameters, issuer account, PIN and access
 * token into a request. It posts that request through a new DialogRequest. The callback then sends
 * OK responses to onSuccess and everything else to onError.
 */
package com.norvefen.webtopay2;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.WebToPayJson;
import com.norvefen.transaction.TransactionCallbacks;

public class WebToPayTransaction {
    private TransactionCallbacks.WebToPayCallback listener;
    private DialogRequest<WebToPayJson.Response, Void> client;
    private final Context context;

    public WebToPayTransaction(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Membuat request untuk dikirim ke server
     */
    private WebToPayJson.Request buildRequest(WebToPayJson.Param param, String issuerAccountId, String pin) {
        WebToPayJson.Request request = new WebToPayJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.trx_id = param.trxID;
        request.trx_type = param.trxType;
        request.issuer_account_id = issuerAccountId;
        request.amount = param.amount;
        request.pin = pin;
        request.product = param.product;
        request.description = param.msg;

        return request;
    }

    private DetailedCallback<WebToPayJson.Response, Void> callback = new DetailedCallback<WebToPayJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, WebToPayJson.Response response, Void payload,
                             String runtimeMessage) {
            String errorMsg = runtimeMessage;
            if (status == ResultStatus.Success && response != null
                    && "OK".equals(response.status)) {
                listener.onSuccess(response);
            } else {
                // The error text depends on where the failure happened: a Success call whose body
                // status is not OK passes that body's message, a Success call with no body passes
                // null, and any other status passes the runtime message.
                if (status == ResultStatus.Success) {
                    if (response != null) {
                        errorMsg = response.message;
                    } else {
                        errorMsg = null;
                    }
                }
                listener.onError(errorMsg);
            }
        }
    };

    public void submit(@NonNull WebToPayJson.Param param, @NonNull String issuerAccountId, @NonNull String pin,
                       @NonNull TransactionCallbacks.WebToPayCallback listener) {
        // The callback reads this field, so a later submit call takes over the results of an
        // earlier call that is still pending.
        this.listener = listener;
        WebToPayJson.Request request = buildRequest(param, issuerAccountId, pin);
        // Replaced on each submit; the field holds only the latest client.
        client = new DialogRequest<>(context, WebToPayJson.Response.class);
        client.post3("/api/webtopay", request.createParams(), null, callback,
                "Proses transaksi webtopay", true);
    }
}
