/*
 * Declares the listener interfaces for transaction requests. Each interface pairs an onSuccess
 * that receives one parsed response type with an onError that receives a message string, and a
 * caller implements the one matching the request it makes. TransactionService2 routes its QR and
 * transfer results through five of them. Several interfaces share identical method signatures but
 * remain distinct types, so an implementation of one cannot be passed where another is expected.
 */
package com.norvefen.transaction;

import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.BillTransactionJson;
import com.norvefen.model.restapi.PrepaidTransactionJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.model.restapi.QRInquiryJson;
import com.norvefen.model.restapi.QRPaymentJson;
import com.norvefen.model.restapi.QrInfoJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.model.restapi.TopUpJson;
import com.norvefen.model.restapi.TransferInquiryJson;
import com.norvefen.model.restapi.TransferProcessJson;
import com.norvefen.model.restapi.WebToPayJson;
import com.norvefen.voucher2.VoucherRequests;

public class TransactionCallbacks {

    /**
     * onSuccess here receives a VoucherRequests.VoucherResponse rather than one of the restapi
     * response types the other interfaces use.
     */
    public interface ServiceCallback {
        public void onSuccess(VoucherRequests.VoucherResponse response);

        public void onError(String errorMessage);
    }

    public interface PrepaidTransactionCallback {
        public void onSuccess(PrepaidTransactionJson.Response response);

        public void onError(String errorMessage);
    }

    public interface ProductTransactionCallback {
        public void onSuccess(ProductTransactionJson.Response response);

        public void onError(String errorMessage);
    }

    public interface ProductInquiryCallback {
        public void onSuccess(ProductInquiryJson.Response response);

        public void onError(String errorMessage);
    }

    public interface BillInquiryCallback {
        public void onSuccess(BillInquiryJson.Response response);

        public void onError(String errorMessage);
    }

    public interface BillTransactionCallback {
        public void onSuccess(BillTransactionJson.Response response);

        public void onError(String errorMessage);
    }

    public interface TopUpCallback {
        public void onSuccess(TopUpJson.Response response);

        public void onError(String errorMessage);
    }

    /**
     * Uses the raw TopUpFinnetJson.Response type, so a typed payload reaches the implementer
     * unchecked. TopUpFinnetResultCallback has the same signature but is a separate type.
     */
    public interface TopUpFinnetCallback {
        public void onSuccess(TopUpFinnetJson.Response result);

        public void onError(String errorMessage);
    }

    /**
     * The parameterised form of the Finnet callback. TopUpFinnetTypedCallback declares exactly the
     * same methods, yet neither can stand in for the other.
     */
    public interface TopUpFinnetGenericCallback<T> {
        public void onSuccess(TopUpFinnetJson.Response<T> result);

        public void onError(String errorMessage);
    }

    public interface TopUpFinnetTypedCallback<T> {
        public void onSuccess(TopUpFinnetJson.Response<T> result);

        public void onError(String errorMessage);
    }

    public interface WebToPayCallback {
        public void onSuccess(WebToPayJson.Response result);

        public void onError(String errorMessage);
    }

    public interface TopUpFinnetResultCallback {
        public void onSuccess(TopUpFinnetJson.Response result);

        public void onError(String errorMessage);
    }

    /**
     * When driven by TransactionService2, onError gets the body's message if the server answered
     * with status "ERROR", and otherwise the request layer's message, which may be null.
     */
    public interface QrInquiryCallback {
        public void onSuccess(QRInquiryJson.Response response);

        public void onError(String errorMessage);
    }

    public interface QrPaymentCallback {
        public void onSuccess(QRPaymentJson.Response response);

        public void onError(String errorMessage);
    }

    public interface QrInfoCallback {
        public void onSuccess(QrInfoJson.Response response);

        public void onError(String errorMessage);
    }


    /**
     * Used by TransactionService2.inquireTransfer. The matching process step reports through
     * TransferProcessCallback.
     */
    public interface TransferInquiryCallback {
        public void onSuccess(TransferInquiryJson.Response response);

        public void onError(String errorMessage);
    }

    public interface TransferProcessCallback {
        public void onSuccess(TransferProcessJson.Response response);

        public void onError(String errorMessage);
    }
}
