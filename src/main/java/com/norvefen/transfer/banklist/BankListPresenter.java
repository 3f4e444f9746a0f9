/*
 * Loads the bank list from the server and reports the outcome to a BankListView. requestBankList
 * posts the request's parameters to "/api/bank/list", and bankListCallback turns each reply into
 * one view call: onBankListLoaded for an "OK" reply, onBankListError otherwise.
 */
package com.norvefen.transfer.banklist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.BankListJsonV2;

import java.util.ArrayList;
import java.util.List;

public class BankListPresenter {

    private BankListView view;
    private DialogRequest<BankListJsonV2.Response, Void> requester;
    /**
     * A successful reply whose body has a status other than "OK" (null included) reports the
     * server's data.message. A failed request or a null body reports the message handed to the
     * callback instead.
     */
    private DetailedCallback<BankListJsonV2.Response, Void> bankListCallback = new DetailedCallback<BankListJsonV2.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus result, @Nullable BankListJsonV2.Response data, @Nullable Void e, @Nullable String message) {
            if (result == ResultStatus.Success && data != null) {
                if ("OK".equals(data.status))
                    view.onBankListLoaded(data.data);
                else
                    view.onBankListError(data.message);
            }
            else
                view.onBankListError(message);
        }
    };

    public BankListPresenter(Context ctx, BankListView view) {
        this.view = view;
        requester = new DialogRequest<>(ctx, BankListJsonV2.Response.class);
    }

    /**
     * Null input yields null and an empty list yields an empty list; otherwise the titles come
     * back in the same order as the items.
     */
    public static List<String> extractTitles(List<BankListJsonV2.Item> data) {
        if (data == null)
            return null;

        List<String> result = new ArrayList<>();
        for (BankListJsonV2.Item entry : data)
            result.add(entry.title);
        return result;
    }

    public void requestBankList(BankListJsonV2.Request json) {
        requester.post3("/api/bank/list", json.createParams(), null, bankListCallback, "Requesting list of bank...", true);
    }
}
