/*
 * Submits a confirmed product purchase. The transaction request is built from the earlier inquiry
 * entry, the shipping order, the chosen payment account and issuer, and the PIN. submitPayment
 * stores the listener, builds the request and posts it with a new client, and the shared callback
 * then reports the outcome. Recipient details come from the order or, failing that, from the
 * locally stored profile.
 */
package com.norvefen.product2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.product.ProductConfirm;
import com.norvefen.transaction.TransactionCallbacks;

public class ConfirmedProductPayment {
    final private Context context;
    private TransactionCallbacks.TopUpFinnetResultCallback listener;

    public ConfirmedProductPayment(Context context) {
        this.context = context;
    }

    /**
     * paymentInfo.productInquiry.entry, paymentInfo.account, paymentInfo.issuer and
     * productOrder.product are all dereferenced without checks, so each must be non-null.
     */
    private ProductTransactionJson.Request buildRequest(
            PaymentConfirmation.PaymentInfo paymentInfo,
            ProductConfirm.ProductOrder productOrder,
            String pin) {
        // Amounts, fee, pcode and traceno are copied from the inquiry entry, so the payment
        // carries exactly the values the inquiry returned.
        ProductInquiryJson.Entry entry = paymentInfo.productInquiry.entry;

        ProductTransactionJson.Request request = new ProductTransactionJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.merchant_code = entry.merchant_code;
        request.store_code = entry.store_code;
        request.amount = entry.amount;
        request.pcode = entry.pcode;
        request.total_amount = entry.total_amount;
        request.fee = entry.fee;
        request.traceno = entry.traceno;
        request.address = productOrder.address;
        request.city = productOrder.city;
        request.zip_code = productOrder.postalCode;
        request.shipping_type = productOrder.provider;
        request.additional_msg = productOrder.note;
        request.pin = pin;
        request.district = productOrder.district;
        // Shipping cost is taken from the inquiry reply, not from the order.
        request.shipping_cost = paymentInfo.productInquiry.shipping_cost;
        request.item_name = productOrder.product.item_name;

        request.issuer_account_id = paymentInfo.account.id;
        request.issuer_type = paymentInfo.issuer.issuer_type;
        request.issuer_id = paymentInfo.issuer.id;

        // If the order names no recipient and no local profile exists, recipient_name and
        // recipient_phone stay unset.
        if (productOrder.hasRecipient) {
            request.recipient_name = productOrder.recipientName;
            request.recipient_phone = productOrder.recipientPhone;
        } else {
            ProfileGetJson.Response profile = ProfileGetJson.Response.getLocal(context);
            if (profile!=null) {
                request.recipient_name = profile.fullname;
                request.recipient_phone = profile.phone;
            }
        }

        return request;
    }

    public void submitPayment(@NonNull PaymentConfirmation.PaymentInfo paymentInfo,
                              @NonNull ProductConfirm.ProductOrder productOrder,
                              @NonNull String pin,
                              @NonNull TransactionCallbacks.TopUpFinnetResultCallback listener) {
        // Set before posting because responseCallback reads it when the reply arrives.
        this.listener = listener;
        ProductTransactionJson.Request request = buildRequest(paymentInfo,
                productOrder,
                pin);
        DialogRequest<TopUpFinnetJson.Response, Void> dr
                = new DialogRequest<>(context, TopUpFinnetJson.Response.class);
        // Passes false as the last argument, unlike the product inquiry call, which passes true.
        dr.post3("/product/transaction", request.createParams(),
                null,
                responseCallback,
                "Processing Payment",
                false);
    }

    private DetailedCallback<TopUpFinnetJson.Response, Void> responseCallback = new DetailedCallback<TopUpFinnetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status,
                             @Nullable TopUpFinnetJson.Response response,
                             @Nullable Void extra,
                             @Nullable String message) {
            if (status == ResultStatus.Success && response != null) {
                // Only status "ERROR" is treated as failure; any other status, including null,
                // goes to onSuccess.
                if ("ERROR".equals(response.status)) {
                    listener.onError(response.message);
                } else {
                    listener.onSuccess(response);
                }
            } else {
                // Status is not Success or the body is null, so the client's message is forwarded.
                listener.onError(message);
            }
        }
    };

}
