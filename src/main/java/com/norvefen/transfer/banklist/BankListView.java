/*
 * Receives the bank list result: the items on success, or an error message.
 */
package com.norvefen.transfer.banklist;

import com.norvefen.model.restapi.BankListJsonV2;

import java.util.List;

public interface BankListView {

    void onBankListLoaded(List<BankListJsonV2.Item> data);
    void onBankListError(String message);
}
