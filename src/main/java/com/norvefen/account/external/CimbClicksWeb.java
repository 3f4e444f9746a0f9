/*
 * Posts the CIMB Clicks form received from CimbClicksPaymentConfirm and shows the bank's reply
 * inside the inherited WebPaymentBase screen. onCreate reads the request extra and hands its form
 * to submitForm. submitForm copies every input field into a request, posts it to the form's action
 * URL, and saves the response URL and reference number in the inherited state. paymentCallback
 * loads the returned HTML or reports the failure. Results are written under resultKey via
 * getResultType, which CimbClicksPaymentConfirm reads back.
 */
package com.norvefen.account.external;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.CimbClicksFormJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class CimbClicksWeb extends WebPaymentBase {

    public static final int requestCode = ActivityHelper.classTagKey(CimbClicksWeb.class, "1");
    public static final String paramsKey = CimbClicksWeb.class.getName() + "2";
    public static final String resultKey = CimbClicksWeb.class.getName() + "3";

    @Override
    protected String getResultType() {
        return resultKey;
    }

    private void submitForm(TopUpFinnetJson.Form<CimbClicksFormJson.Request> form) {
        // Without a form or its input, nothing is posted and the state keeps its previous values.
        if(form!=null && form.input!=null) {
            CimbClicksFormJson.Request r = new CimbClicksFormJson.Request();
            r.MerchantCode = form.input.MerchantCode;
            r.PaymentId = form.input.PaymentId;
            r.RefNo = form.input.RefNo;
            r.Amount = form.input.Amount;
            r.Currency = form.input.Currency;
            r.ProdDesc = form.input.ProdDesc;
            r.UserName = form.input.UserName;
            r.UserEmail = form.input.UserEmail;
            r.UserContact = form.input.UserContact;
            r.Remark = form.input.Remark;
            r.Lang = form.input.Lang;
            r.Signature = form.input.Signature;
            r.ResponseURL = form.input.ResponseURL;
            r.BackendURL = form.input.BackendURL;
            r.__a__ = form.input.__a__;
            // The domain passed along is the action URL with its last path segment removed.
            String domain = stripLastPathSegment(form.action);
            configTask.post3(form.action, r.createParams(), domain, paymentCallback, "Contacting CIMB Clicks", true);
            // ResponseURL and RefNo fill the redirect URL and transaction id in the shared state,
            // saved right after the post is started.
            state.redirectUrl = form.input.ResponseURL;
            state.merchantTranId = form.input.RefNo;
        }
    }

    /**
     * A field initializer, so the callback is ready before onCreate posts the form.
     */
    private DetailedCallback<String, String> paymentCallback = new DetailedCallback<String, String>() {
        @Override
        public void onResult(@NonNull ResultStatus status, String html, String action, String errorMessage) {
            // A success with non-null HTML loads the page for the returned action. An error or
            // null body shows the failure text plus the error message and leaves the screen open.
            if(status == ResultStatus.Success && html!=null)
                loadPaymentUrl(action, html);
            else {
                ViewGroup container = ViewUtils.getContentView(CimbClicksWeb.this);
                String message = "Gagal Proses Cimb Clicks. "+errorMessage;
                DialogHelper.showMessage(CimbClicksWeb.this, container, message);
            }
        }
    };

    /**
     * This screen has no back-press override, so back leaves at once, without the status check
     * BcaKlikPayWeb runs on the first press.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CimbClicksWeb.CimbClicksRequest p = ActivityHelper.getExtra(this, paramsKey, CimbClicksWeb.CimbClicksRequest.class);
        // No request extra means no post.
        if(p!=null)
            submitForm(p.form);
    }

    public static class CimbClicksRequest {
        public TopUpFinnetJson.Form<CimbClicksFormJson.Request> form;
    }

    public static class CimbClicksResult extends WebPaymentBase.WebPaymentCheckResult {

    }
}
