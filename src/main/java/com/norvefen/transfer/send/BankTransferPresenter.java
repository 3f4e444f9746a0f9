/*
 * Posts a bank transfer to "/api/bank/transfer/send" and routes the reply to a BankTransferView
 * through transferCallback. Each reply triggers exactly one view method: a body with status "OK"
 * reaches onTransferCompleted, and anything else reaches onTransferError.
 */
package com.norvefen.transfer.send;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.BankTransferJson;

/**
 * Sends the bank transfer. A successful transfer is delivered through the view's onTransferCompleted.
 */
public class BankTransferPresenter {

    private DialogRequest<BankTransferJson.Response, Void> requester;
    private BankTransferView view;
    /**
     * The error text comes from data.message when the server replied with a non-"OK" status, and
     * from the callback's own message when the call failed or returned no body.
     */
    private DetailedCallback<BankTransferJson.Response, Void> transferCallback = new DetailedCallback<BankTransferJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus result, @Nullable BankTransferJson.Response data, @Nullable Void e, @Nullable String message) {
            if (result == ResultStatus.Success && data != null) {
                if ("OK".equals(data.status))
                    view.onTransferCompleted(data.data);
                else
                    view.onTransferError(data.message);
            }
            else
                view.onTransferError(message);
        }
    };

    public BankTransferPresenter(Context ctx, BankTransferView view) {
        requester = new DialogRequest<>(ctx, BankTransferJson.Response.class);
        this.view = view;
    }

    /**
     * json.createParams() runs right away, so a null request throws before anything is posted.
     */
    public void requestTransfer(BankTransferJson.Request json) {
        requester.post3("/api/bank/transfer/send", json.createParams(), null, transferCallback, "Processing Bank Transfer...", true);
    }
}
