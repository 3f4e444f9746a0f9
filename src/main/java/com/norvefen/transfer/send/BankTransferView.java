package com.norvefen.transfer.send;

import com.norvefen.model.restapi.BankTransferJson;

/**
 * onInquiryLoaded carries the data of a completed transfer; onTransferError carries any failure.
 */
public interface BankTransferView {

    void onInquiryLoaded(BankTransferJson.Data data);
    void onTransferError(String message);
}
