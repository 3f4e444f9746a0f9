/*
 * Receives the inquiry's data on success, or an error message on failure.
 */
package com.norvefen.transfer.inquiry;

import com.norvefen.model.restapi.BankTransferInquiryJsonV2;

public interface BankTransferInquiryView {

    void onInquiryLoaded(BankTransferInquiryJsonV2.Data data);
    void onInquiryError(String message);
}
