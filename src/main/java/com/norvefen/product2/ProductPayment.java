/*
 * Pays for a product using the reply of a prior inquiry, the shipping order, an optional account
 * and issuer, and a PIN. submitPayment assembles the transaction request and posts it through one
 * client created in the constructor. The callback then maps the reply to the listener kept from
 * the latest call. Any reply whose status is not "ERROR" is reported as success.
 */
package com.norvefen.product2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.product.ProductConfirm;
import com.norvefen.transaction.TransactionCallbacks;

public class ProductPayment {
    private final Context context;
    private DialogRequest<ProductTransactionJson.Response, Void> apiClient;
    private TransactionCallbacks.ProductTransactionCallback listener;

    public ProductPayment(@NonNull Context context) {
        this.context = context;
        // One client for the object's lifetime, reused by every submitPayment call.
        apiClient = new DialogRequest<>(context, ProductTransactionJson.Response.class);
    }

    /**
     * productInquiry.entry and productOrder.product must be non-null because they are dereferenced
     * without checks, while account and operator may be null.
     */
    private ProductTransactionJson.Request buildRequest( ProductInquiryJson.Response productInquiry,
                                                                ProductConfirm.ProductOrder productOrder,
                                                                AccountsGetAllJson.Item account,
                                                                IssuersGetJson.Item operator,
                                                                String pin) {
        // Amount, total, fee, pcode and traceno come from the inquiry entry, tying the payment to
        // that inquiry.
        ProductInquiryJson.Entry entry = productInquiry.entry;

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
        request.district=productOrder.district;
        // Shipping cost is taken from the inquiry reply rather than from the order's own
        // shippingCost.
        request.shipping_cost = productInquiry.shipping_cost;
        request.item_name = productOrder.product.item_name;
        // stock_name repeats the size that was sent during the inquiry.
        request.stock_name = productOrder.size;
        // A null account or operator leaves the matching issuer fields unset instead of failing.
        if (account!=null) {
            request.issuer_account_id = account.id;
        }
        if (operator!=null) {
            request.issuer_type = operator.issuer_type;
        }
        if (operator!=null) {
            request.issuer_id = operator.id;
        }

        // When the order has no recipient, the locally saved profile supplies the name and phone;
        // with no profile, both stay unset.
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

    public void submitPayment(@NonNull ProductInquiryJson.Response productInquiry,
                              @NonNull ProductConfirm.ProductOrder productOrder,
                              @Nullable AccountsGetAllJson.Item account,
                              @Nullable IssuersGetJson.Item operator,
                              @NonNull String pin,
                              @NonNull TransactionCallbacks.ProductTransactionCallback listener) {
        // Stored first because the shared responseCallback reports to this field.
        this.listener = listener;
        ProductTransactionJson.Request request = buildRequest(productInquiry,
                productOrder,
                account,
                operator,
                pin);
        // Posts to the same product transaction endpoint as ConfirmedProductPayment, passing false
        // as the last argument.
        apiClient.post3("/product/transaction",
                request.createParams(),
                null,
                responseCallback,
                "Processing Payment",
                false);
    }

    private DetailedCallback<ProductTransactionJson.Response, Void> responseCallback = new DetailedCallback<ProductTransactionJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status,
                             @Nullable ProductTransactionJson.Response response,
                             @Nullable Void extra,
                             @Nullable String message) {
            if (status == ResultStatus.Success && response != null) {
                // Status "ERROR" forwards the server's message; any other status, including null,
                // counts as success.
                if ("ERROR".equals(response.status)) {
                    listener.onError(response.message);
                } else {
                    listener.onSuccess(response);
                }
            } else {
                // Used when status is not Success or the body is null.
                listener.onError(message);
            }
        }
    };
}
