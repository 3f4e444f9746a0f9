/*
 * Confirms a top-up through CIMB Clicks. When the inherited flow reports a successful top-up,
 * onTopUpSuccess opens CimbClicksWeb with the form from the response. onActivityResult turns the
 * web screen's result into a result page and this screen's own result: OK or PENDING gives
 * RESULT_OK, and the screen closes on any return from CimbClicksWeb.
 */
package com.norvefen.account.external;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.norvefen.model.restapi.CimbClicksFormJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.util.ActivityHelper;

public class CimbClicksPaymentConfirm extends PaymentConfirmBase<TopUpFinnetJson.Response, CimbClicksFormJson.Request> {

    public static final int requestCode = ActivityHelper.classTagKey(CimbClicksPaymentConfirm.class, "1");
    public static final String extraKey = CimbClicksPaymentConfirm.class.getName() + "2";

    private void openWeb(TopUpFinnetJson.Form<CimbClicksFormJson.Request> form) {
        CimbClicksWeb.CimbClicksRequest request = new CimbClicksWeb.CimbClicksRequest();
        request.form = form;
        ActivityHelper.openActivityWithExtraForResult(this, CimbClicksWeb.class, CimbClicksWeb.paramsKey, request, CimbClicksWeb.requestCode);
    }

    @Override
    protected void onTopUpSuccess(TopUpFinnetJson.Response<CimbClicksFormJson.Request> result) {
        // A null response opens nothing and leaves the user on this screen.
        if(result!=null)
            openWeb(result.data.form);
    }

    @NonNull
    @Override
    protected String getTransactionKey() {
        return extraKey;
    }

    @NonNull
    @Override
    protected Class<TopUpFinnetJson.Response> getResponseClass() {
        return TopUpFinnetJson.Response.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CimbClicksWeb.requestCode) {
            if(resultCode==RESULT_OK) {
                CimbClicksWeb.CimbClicksResult r = ActivityHelper.readExtra(data, CimbClicksWeb.resultKey, CimbClicksWeb.CimbClicksResult.class);
                if(r!=null) {
                    if ("OK".equals(r.status) || "PENDING".equals(r.status))
                        setResult(RESULT_OK);
                    // Unlike the BCA KlikPay screen, this one passes the result's description to
                    // the result page.
                    TransactionResultPage.launchResultPage(this, r.status, r.message, r.amount, r.description);
                }
            }
            // The screen also finishes on cancel, returning to the caller with no result set.
            finish();
        }
    }
}
