/*
 * Posts the BCA KlikPay form received from BcaKlikPayPaymentConfirm to the bank and shows the
 * returned page through the inherited WebPaymentBase machinery. onCreate reads the request extra
 * and passes its form to submitForm. submitForm copies the input fields into a request, posts them
 * to the form's action URL and records the callback URL and transaction number in the inherited
 * state. paymentCallback then either loads the returned HTML or shows an error. getResultType
 * tells the base to write its result under resultKey, which is the key the confirm screen reads.
 */
package com.norvefen.account.external;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.BcaKlikPayFormJson;
import com.norvefen.model.restapi.BcaKlikPayProductTrxJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class BcaKlikPayWeb extends WebPaymentBase {

    public static final int requestCode = ActivityHelper.classTagKey(BcaKlikPayWeb.class, "1");
    public static final String paramsKey = BcaKlikPayWeb.class.getName() + "2";
    public static final String resultKey = BcaKlikPayWeb.class.getName() + "3";

    @Override
    protected String getResultType() {
        return resultKey;
    }

    private void submitForm(BcaKlikPayProductTrxJson.Form form) {
        if(form!=null && form.input!=null) {
            BcaKlikPayFormJson.Request r = new BcaKlikPayFormJson.Request();
            r.miscFee = form.input.miscFee;
            r.descp = form.input.descp;
            r.klikPayCode = form.input.klikPayCode;
            r.callback = form.input.callback;
            r.totalAmount = form.input.totalAmount;
            r.payType = form.input.payType;
            r.transactionNo = form.input.transactionNo;
            r.signature = form.input.signature;
            r.transactionDate = form.input.transactionDate;
            r.currency = form.input.currency;
            // Only this bank's request also carries the action URL itself, besides posting to it.
            r.action = form.action;
            // The domain sent with the post is the action URL without its final path segment.
            String domain = stripLastPathSegment(form.action);
            configTask.post3(form.action, r.createParams(), domain, paymentCallback, "Contacting BCA KlikPay", true);
            // The callback URL and transaction number go into the inherited state for the base's
            // later payment handling. They are set only when a form with input was actually
            // posted.
            state.redirectUrl = form.input.callback;
            state.merchantTranId = form.input.transactionNo;
        }
    }

    /**
     * As a field initializer, the callback exists from construction, before onCreate can post the
     * form.
     */
    private DetailedCallback<String, String> paymentCallback = new DetailedCallback<String, String>() {
        @Override
        public void onResult(@NonNull ResultStatus status, String html, String action, String errorMessage) {
            // Only a successful status with non-null HTML loads a page, and it is loaded against
            // the action URL the callback reports. Anything else shows a message over the content
            // view and leaves the screen open.
            if(status == ResultStatus.Success && html!=null)
                loadPaymentUrl(action, html);
            else {
                ViewGroup container = ViewUtils.getContentView(BcaKlikPayWeb.this);
                String message = "Gagal Proses BCA KlikPay. "+errorMessage;
                DialogHelper.showMessage(BcaKlikPayWeb.this, container, message);
            }
        }
    };

    /**
     * Set on the first back press and never cleared, so back works in two stages.
     */
    private boolean backPressed;

    @Override
    public void onBackPressed() {
        // The first press runs checkPaymentStatus instead of leaving. Only a second press performs
        // the normal back navigation.
        if(!backPressed) {
            backPressed = true;
            checkPaymentStatus();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BcaKlikPayRequest p = ActivityHelper.getExtra(this, paramsKey, BcaKlikPayRequest.class);
        // Without the request extra nothing is posted.
        if(p!=null)
            submitForm(p.form);
    }

    public static class BcaKlikPayRequest {
        public BcaKlikPayProductTrxJson.Form form;
    }

    public static class BcaKlikPayResult extends WebPaymentCheckResult {
    }
}
