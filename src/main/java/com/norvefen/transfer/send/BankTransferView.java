package com.norvefen.transfer.send;

import com.norvefen.model.restapi.BankTransferJson;

/**
 * onTransferCompleted carries the data of a completed transfer; onTransferError carries any failure.
 */
public interface BankTransferView {

    void onTransferCompleted(BankTransferJson.Data data);
    void onTransferError(String message);
}
