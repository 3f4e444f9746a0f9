/*
 * Confirms a product payment through BCA KlikPay. The inherited confirm flow hands the product
 * transaction response to onResult, which does one of three things: it shows the
 * insufficient-balance dialog, it opens BcaKlikPayWeb with the bank form from the response, or it
 * shows the result directly. When BcaKlikPayWeb returns, onActivityResult reads its result extra,
 * shows the result page and closes this screen, so an OK or PENDING outcome reaches whoever
 * started this screen as RESULT_OK.
 */
package com.norvefen.account.external;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.arema.apps.R;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.InsufficientBalanceDialog;
import com.norvefen.model.restapi.BcaKlikPayFormJson;
import com.norvefen.model.restapi.BcaKlikPayProductTrxJson;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;

public class BcaKlikPayPaymentConfirm extends PaymentConfirmBase<BcaKlikPayProductTrxJson.Response, BcaKlikPayFormJson.Request> {

    public static final int requestCode = ActivityHelper.classTagKey(BcaKlikPayPaymentConfirm.class, "1");
    public static final String extraKey = BcaKlikPayPaymentConfirm.class.getName() + "2";

    /**
     * The form is wrapped so BcaKlikPayWeb can read it back under its paramsKey, and
     * BcaKlikPayWeb's requestCode is what onActivityResult later matches.
     */
    private void openWeb(BcaKlikPayProductTrxJson.Form form) {
        BcaKlikPayWeb.BcaKlikPayRequest request = new BcaKlikPayWeb.BcaKlikPayRequest();
        request.form = form;
        ActivityHelper.openActivityWithExtraForResult(this, BcaKlikPayWeb.class, BcaKlikPayWeb.paramsKey, request, BcaKlikPayWeb.requestCode);
    }

    @Override
    protected void onResult(@NonNull ResultStatus status, BcaKlikPayProductTrxJson.Response result, Void payload, String errorMessage) {
        if(status==ResultStatus.Success && result!=null) {
            // The dedicated dialog is used only for an ERROR whose message is recognised as
            // insufficient balance. Other ERROR responses go on to the form check and usually end
            // on the result page.
            if("ERROR".equals(result.status) && InsufficientBalanceDialog.isInsufficientBalance(result.message)) {
                InsufficientBalanceDialog.show(this);
            }
            else if(result.data!=null && result.data.form!=null)
                openWeb(result.data.form);
            else
                TransactionResultPage.showResult(this, result.status, result.message, result.amount, null);
        }
        else {
            String title = "Error";
            // A failed call or an empty body ends in a dialog built from the localized product and
            // failed strings followed by the call's error message.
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
    protected Class<BcaKlikPayProductTrxJson.Response> getResponseClass() {
        return BcaKlikPayProductTrxJson.Response.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == BcaKlikPayWeb.requestCode) {
            if(resultCode==RESULT_OK) {
                BcaKlikPayWeb.BcaKlikPayResult r = ActivityHelper.readExtra(data, BcaKlikPayWeb.resultKey, BcaKlikPayWeb.BcaKlikPayResult.class);
                if(r!=null) {
                    // Only OK and PENDING count as success for the caller. Any other status still
                    // gets a result page, but this screen's result stays unset, which Android
                    // reports as RESULT_CANCELED.
                    if ("OK".equals(r.status) || "PENDING".equals(r.status))
                        setResult(RESULT_OK);
                    TransactionResultPage.launchResultPage(this, r.status, r.message, r.amount, null);
                }
            }
            // The screen closes for any return from the web screen, cancelled ones included, so
            // the user never lands back on this confirm step.
            finish();
        }
    }
}
