/*
 * Confirms a payment through CIMB Niaga by splitting the response handling between two callbacks
 * from the inherited flow. onTopUpSuccess is the only path that opens CimbNiagaWeb, passing it the
 * form from the response. onResult deals only with the outcomes that end without a bank step. When
 * the web screen returns, onActivityResult shows the result page, sets RESULT_OK for OK or
 * PENDING, and always closes this screen.
 */
package com.norvefen.account.external;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.arema.apps.R;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.InsufficientBalanceDialog;
import com.norvefen.model.restapi.CimbNiagaFormJson;
import com.norvefen.model.restapi.CimbNiagaProductTrxJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;

/**
 * Confirm screen for CIMB Niaga. onTopUpSuccess takes the top-up response type while onResult gets
 * the product transaction response.
 */
public class CimbNiagaPaymentConfirm extends PaymentConfirmBase<CimbNiagaProductTrxJson.Response, CimbNiagaFormJson.Request> {

    public static final int requestCode = ActivityHelper.classTagKey(CimbNiagaPaymentConfirm.class, "1");
    public static final String extraKey = CimbNiagaPaymentConfirm.class.getName() + "2";

    /**
     * CimbNiagaWeb's requestCode is how onActivityResult later recognises this launch.
     */
    private void openWeb(TopUpFinnetJson.Form<CimbNiagaFormJson.Request> form) {
        CimbNiagaWeb.CimbNiagaRequest request = new CimbNiagaWeb.CimbNiagaRequest();
        request.form = form;
        ActivityHelper.openActivityWithExtraForResult(this, CimbNiagaWeb.class, CimbNiagaWeb.paramsKey, request, CimbNiagaWeb.requestCode);
    }

    @Override
    protected void onTopUpSuccess(TopUpFinnetJson.Response<CimbNiagaFormJson.Request> response) {
        // A null response opens nothing.
        if(response!=null)
            openWeb(response.data.form);
    }

    @Override
    protected void onResult(@NonNull ResultStatus status, CimbNiagaProductTrxJson.Response result, Void payload, String errorMessage) {
        if(status==ResultStatus.Success && result!=null) {
            // An ERROR whose message means insufficient balance gets the dedicated dialog rather
            // than a result page.
            if("ERROR".equals(result.status) && InsufficientBalanceDialog.isInsufficientBalance(result.message)) {
                InsufficientBalanceDialog.show(this);
            }
            else if(result.data==null || result.data.form==null)
                TransactionResultPage.showResult(this, result.status, result.message, result.amount, result.description);
        }
        else {
            String title = "Error";
            // A failed call or an empty body produces a dialog made of the localized product and
            // failed strings followed by the error message.
            String message = getString(R.string.trx_product) + " " + getString(R.string.failed) + ": " + errorMessage;
            DialogHelper.showDialog(this, title, message, 160);
        }
    }

    @NonNull
    @Override
    protected String getTransactionKey() {
        return extraKey;
    }

    @NonNull
    @Override
    protected Class<CimbNiagaProductTrxJson.Response> getResponseClass() {
        return CimbNiagaProductTrxJson.Response.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CimbNiagaWeb.requestCode) {
            if(resultCode==RESULT_OK) {
                CimbNiagaWeb.CimbNiagaResult r = ActivityHelper.readExtra(data, CimbNiagaWeb.resultKey, CimbNiagaWeb.CimbNiagaResult.class);
                if(r!=null) {
                    // Only OK and PENDING mark success for the caller. Other statuses still get a
                    // result page, but the result stays RESULT_CANCELED.
                    if ("OK".equals(r.status) || "PENDING".equals(r.status))
                        setResult(RESULT_OK);
                    TransactionResultPage.launchResultPage(this, r.status, r.message, r.amount, r.description);
                }
            }
            // The screen closes for any return from CimbNiagaWeb, cancelled or not.
            finish();
        }
    }
}
