/*
 * Asks the server to price a product order before payment. The inquiry is built from the order's
 * product and size plus an optional payment account. Each inquire call stores the listener and
 * creates a new request client. The callback succeeds only when the reply status is "OK" and the
 * reply carries an entry, which the payment builders later read amounts and the trace number from.
 */
package com.norvefen.product2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.product.ProductConfirm;
import com.norvefen.transaction.TransactionCallbacks;

public class ProductInquiry {
    private DialogRequest<ProductInquiryJson.Response, Void> apiClient;
    private final Context context;
    private TransactionCallbacks.ProductInquiryCallback listener;

    public ProductInquiry(@NonNull Context context) {
        this.context = context;
    }

    private ProductInquiryJson.Request buildRequest(ProductConfirm.ProductOrder productOrder,
                                                    AccountsGetAllJson.Item account) {
        ProductGetJson.Product product = productOrder.product;

        ProductInquiryJson.Request request = new ProductInquiryJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.merchant_code = product.merchant_code;
        request.store_code = product.store_code;
        // The product's final price is sent, and stock_name carries the size chosen in the order.
        request.price = productOrder.product.final_price;
        request.product_code = product.product_code;
        request.item_code = product.item_code;
        request.stock_name = productOrder.size;
        request.shipping_cost = productOrder.shippingCost;
        // Without an account, the issuer account id is simply left unset.
        if (account!=null) {
            request.issuer_account_id = account.id;
        }
        return request;
    }

    public void inquire(@NonNull ProductConfirm.ProductOrder productOrder,
                        @Nullable AccountsGetAllJson.Item account,
                        @NonNull TransactionCallbacks.ProductInquiryCallback listener) {
        this.listener = listener;
        ProductInquiryJson.Request request = buildRequest(productOrder, account);
        // Replaced on every call, so the field refers to the latest inquiry's client.
        apiClient = new DialogRequest<>(context, ProductInquiryJson.Response.class);
        apiClient.post3("/product/inquiry",
                        request.createParams(),
                        null,
                        responseCallback,
                        "Proses inkuiri produk",
                true);
    }

    private DetailedCallback<ProductInquiryJson.Response, Void> responseCallback
            = new DetailedCallback<ProductInquiryJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status,
                             ProductInquiryJson.Response response,
                             Void extra,
                             String message) {
            // An "OK" reply with no entry still counts as failure, because the payment builders
            // dereference entry.
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status)
                    && response.entry!=null) {
                listener.onSuccess(response);
            } else {
                String errorMessage = message;
                // When status is Success, the server's message is used; for example, an "OK" reply
                // with a null entry and a null message yields onError(null). Otherwise the
                // client's message is passed.
                if (status==ResultStatus.Success) {
                    errorMessage = response!=null ? response.message : null;
                }
                listener.onError(errorMessage);
            }
        }
    };
}
