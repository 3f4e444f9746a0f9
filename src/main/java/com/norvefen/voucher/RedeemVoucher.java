/*
 * Sends a voucher code, together with the user's access token, to /api/voucher/get through a
 * DialogRequest and reports the outcome to a ServiceCallback. redeem stores the listener and
 * builds a new request client on every call. The shared callback reads that stored listener when a
 * response comes back, so the listener from the most recent redeem call receives the result.
 */
package com.norvefen.voucher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.voucher2.VoucherRequests.VoucherRequest;
import com.norvefen.voucher2.VoucherRequests.VoucherResponse;

public class RedeemVoucher {
    private final Context context;
    /**
     * Set by each redeem call and read later by the callback; it must not be null when a response
     * arrives.
     */
    private TransactionCallbacks.ServiceCallback listener;

    public RedeemVoucher(@NonNull Context context) {
        this.context = context;
    }

    private DetailedCallback<VoucherResponse, Void> callback =
            new DetailedCallback<VoucherResponse, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status, @Nullable VoucherResponse response,
                                     @Nullable Void output, @Nullable String runtimeMessage) {
                    if (status == ResultStatus.Success && response != null) {
                        // Only the literal ERROR status counts as failure; any other status,
                        // including a missing one, goes to onSuccess with the whole response.
                        if ("ERROR".equals(response.status)) {
                            listener.onError(response.message);
                        } else {
                            listener.onSuccess(response);
                        }
                    } else {
                        // A transport failure or an empty body passes on the runtime message,
                        // which may be null.
                        listener.onError(runtimeMessage);
                    }
                }
            };

    private VoucherRequest createRequest(String voucherCode) {
        VoucherRequest request = new VoucherRequest();
        request.accessToken = LoginJson.Response.getAccessToken(context);
        request.voucherCode = voucherCode;
        return request;
    }

    public void redeem(@NonNull String voucherCode, TransactionCallbacks.ServiceCallback listener) {
        this.listener = listener;
        VoucherRequest request = createRequest(voucherCode);
        DialogRequest<VoucherResponse, Void> client =
                new DialogRequest<>(context, VoucherResponse.class);
        client.post3("/api/voucher/get", request.createParams(), null, callback,
                "Redeem Voucher", false);
    }

}
