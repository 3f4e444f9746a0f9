/*
 * Sends QR inquiry, QR payment, QR info, transfer inquiry and transfer process requests over POST,
 * each through a new DialogRequest bound to the expected response class. Each public method stores
 * the caller's listener in a field for that operation and then posts with a fixed DetailedCallback
 * field. That callback reads the stored listener when the result arrives and turns the outcome
 * into onSuccess or onError. Because each operation keeps one listener slot, a second call to the
 * same method before the first result arrives replaces the listener, and from then on every result
 * for that operation goes to the newest one.
 */
package com.norvefen.transaction;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.QRInquiryJson;
import com.norvefen.model.restapi.QRPaymentJson;
import com.norvefen.model.restapi.QrInfoJson;
import com.norvefen.model.restapi.TransferInquiryJson;
import com.norvefen.model.restapi.TransferProcessJson;

public class TransactionService2 {

    /**
     * Listener slots, one per operation. Each is null until its public method runs, and the
     * matching callback reads it only when a result arrives.
     */
    private TransactionCallbacks.QrInfoCallback qrInfoListener;


    private TransactionCallbacks.QrInquiryCallback qrInquiryListener;
    private TransactionCallbacks.QrPaymentCallback qrPaymentListener;
    private TransactionCallbacks.TransferInquiryCallback transferInquiryListener;
    private TransactionCallbacks.TransferProcessCallback transferProcessListener;
    /**
     * Used only to build each DialogRequest.
     */
    private final Context context;
    /**
     * Maps a QR inquiry result onto the stored listener. For example, status Success with a body
     * whose status is "ERROR" calls onError with the body's message. Success with any other body
     * status calls onSuccess. Any non-Success status, or a null body, calls onError with the
     * request layer's message, which may be null.
     */
    private DetailedCallback<QRInquiryJson.Response, Void> qrInquiryCallback = new DetailedCallback<QRInquiryJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable QRInquiryJson.Response data, @Nullable Void extra, @Nullable String message) {
            if (status == ResultStatus.Success && data != null) {
                if ("ERROR".equals(data.status)) {
                    qrInquiryListener.onError(data.message);
                } else {
                    qrInquiryListener.onSuccess(data);
                }
            } else {
                qrInquiryListener.onError(message);
            }
        }
    };

    /**
     * Same mapping as qrInquiryCallback, delivered to qrPaymentListener.
     */
    private DetailedCallback<QRPaymentJson.Response, Void> qrPaymentCallback = new DetailedCallback<QRPaymentJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable QRPaymentJson.Response data, @Nullable Void extra, @Nullable String message) {
            if (status == ResultStatus.Success && data != null) {
                if ("ERROR".equals(data.status)) {
                    qrPaymentListener.onError(data.message);
                } else {
                    qrPaymentListener.onSuccess(data);
                }
            } else {
                qrPaymentListener.onError(message);
            }
        }
    };

    /**
     * Same mapping as qrInquiryCallback, delivered to qrInfoListener.
     */
    private DetailedCallback<QrInfoJson.Response, Void> qrInfoCallback = new DetailedCallback<QrInfoJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable QrInfoJson.Response data, @Nullable Void extra, @Nullable String message) {
            if (status == ResultStatus.Success && data != null) {
                if ("ERROR".equals(data.status)) {
                    qrInfoListener.onError(data.message);
                } else {
                    qrInfoListener.onSuccess(data);
                }
            } else {
                qrInfoListener.onError(message);
            }
        }
    };

    public TransactionService2(Context context) {
        this.context = context;
    }

    /**
     * Same mapping as qrInquiryCallback, delivered to transferInquiryListener.
     */
    private DetailedCallback<TransferInquiryJson.Response, Void> transferInquiryCallback = new DetailedCallback<TransferInquiryJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable TransferInquiryJson.Response data, @Nullable Void extra, @Nullable String message) {
            if (status == ResultStatus.Success && data != null) {
                if ("ERROR".equals(data.status)) {
                    transferInquiryListener.onError(data.message);
                } else {
                    transferInquiryListener.onSuccess(data);
                }
            } else {
                transferInquiryListener.onError(message);
            }
        }
    };

    /**
     * Same mapping as qrInquiryCallback, delivered to transferProcessListener.
     */
    private DetailedCallback<TransferProcessJson.Response, Void> transferProcessCallback = new DetailedCallback<TransferProcessJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable TransferProcessJson.Response data, @Nullable Void extra, @Nullable String message) {
            if (status == ResultStatus.Success && data != null) {
                if ("ERROR".equals(data.status)) {
                    transferProcessListener.onError(data.message);
                } else {
                    transferProcessListener.onSuccess(data);
                }
            } else {
                transferProcessListener.onError(message);
            }
        }
    };


    /**
     * The listener is stored before post3 so that the slot is filled by the time qrInquiryCallback
     * reads it. data must not be null, since createParams is called on it directly.
     */
    public void inquireQr(QRInquiryJson.Request data, TransactionCallbacks.QrInquiryCallback listener) {
        DialogRequest dialogRequest = new DialogRequest<>(context,
                QRInquiryJson.Response.class);
        qrInquiryListener = listener;
        dialogRequest.post3("/transaction/qr/inquire", data.createParams(), null, qrInquiryCallback,
                "Inqury Merchant", true);
    }

    /**
     * Follows the same order as inquireQr: store the listener, then post with the shared callback
     * field.
     */
    public void payQr(QRPaymentJson.Request data, TransactionCallbacks.QrPaymentCallback listener) {
        DialogRequest dialogRequest = new DialogRequest<>(context,
                QRPaymentJson.Response.class);
        qrPaymentListener = listener;
        dialogRequest.post3("/transaction/qr/payment", data.createParams(), null, qrPaymentCallback,
                "Payment Merchant", true);
    }

    /**
     * Stores its listener in qrInfoListener before posting, as the other methods do.
     */
    public void getQrInfo(QrInfoJson.Request data, TransactionCallbacks.QrInfoCallback listener) {
        DialogRequest dialogRequest = new DialogRequest<>(context,
                QrInfoJson.Response.class);
        qrInfoListener = listener;
        dialogRequest.post3("/transaction/qr/getinfo", data.createParams(), null, qrInfoCallback,
                "Payment Merchant", true);
    }


    /**
     * The transfer endpoints sit under "/api/p2ptransfer/", while the QR ones sit under
     * "/transaction/qr/".
     */
    public void inquireTransfer(TransferInquiryJson.Request data, TransactionCallbacks.TransferInquiryCallback listener) {
        DialogRequest dialogRequest = new DialogRequest<>(context,
                TransferInquiryJson.Response.class);
        transferInquiryListener = listener;
        dialogRequest.post3("/api/p2ptransfer/inquiry", data.createParams(), null, transferInquiryCallback,
                "Inquiring Transfer...", true);
    }


    /**
     * Posts the process step. Callers typically act on a successful inquireTransfer first, but
     * this method does not enforce that order.
     */
    public void processTransfer(TransferProcessJson.Request data, TransactionCallbacks.TransferProcessCallback listener) {
        DialogRequest dialogRequest = new DialogRequest<>(context,
                TransferProcessJson.Response.class);
        transferProcessListener = listener;
        dialogRequest.post3("/api/p2ptransfer/process", data.createParams(), null, transferProcessCallback,
                "Processing Transfer...", true);
    }


}
