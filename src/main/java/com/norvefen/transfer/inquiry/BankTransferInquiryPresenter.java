/*
 * Runs a bank transfer inquiry and reports its outcome to a BankTransferInquiryView.
 * requestInquiry posts the request's parameters to "/api/bank/transfer/inquiry". inquiryCallback
 * then answers with onInquiryLoaded when the reply's status is "OK", and with onInquiryError in
 * every other case.
 */
package com.norvefen.transfer.inquiry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.BankTransferInquiryJsonV2;

public class BankTransferInquiryPresenter {

    private BankTransferInquiryView view;
    private DialogRequest<BankTransferInquiryJsonV2.Response, Void> requester;
    /**
     * A null status counts as not "OK" and reports data.message; a failed call or a null body
     * reports the message passed to the callback.
     */
    private DetailedCallback<BankTransferInquiryJsonV2.Response, Void> inquiryCallback = new DetailedCallback<BankTransferInquiryJsonV2.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus result, @Nullable BankTransferInquiryJsonV2.Response data, @Nullable Void e, @Nullable String message) {
            if (result == ResultStatus.Success && data != null) {
                if ("OK".equals(data.status))
                    view.onInquiryLoaded(data.data);
                else
                    view.onInquiryError(data.message);
            }
            else
                view.onInquiryError(message);
        }
    };

    public BankTransferInquiryPresenter(Context ctx, BankTransferInquiryView view) {
        this.view = view;
        requester = new DialogRequest<>(ctx, BankTransferInquiryJsonV2.Response.class);
    }

    public void requestInquiry(BankTransferInquiryJsonV2.Request json) {
        requester.post3("/api/bank/transfer/inquiry", json.createParams(), null, inquiryCallback, "Bank Transfer Inquiry...", true);
    }
}
