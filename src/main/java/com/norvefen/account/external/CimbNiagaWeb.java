/*
 * Posts the CIMB Niaga form received from CimbNiagaPaymentConfirm and displays the bank's page
 * through the inherited WebPaymentBase behaviour. The steps run in this order: onCreate reads the
 * request extra, submitForm builds a request from the form's input and posts it to the action URL
 * with a progress text, and the return URL and merchant transaction id are kept in the shared
 * state. paymentCallback either loads the returned HTML or shows a failure message. getResultType
 * names resultKey as the extra that CimbNiagaPaymentConfirm reads.
 */
package com.norvefen.account.external;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.CimbNiagaFormJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class CimbNiagaWeb extends WebPaymentBase {

    public static final int requestCode = ActivityHelper.classTagKey(CimbNiagaWeb.class, "1");
    public static final String paramsKey = CimbNiagaWeb.class.getName() + "2";
    public static final String resultKey = CimbNiagaWeb.class.getName() + "3";

    @Override
    protected String getResultType() {
        return resultKey;
    }

    private void submitForm(TopUpFinnetJson.Form<CimbNiagaFormJson.Request> form) {
        // A null form or a form without input posts nothing and leaves the state unchanged.
        if(form!=null && form.input!=null) {
            CimbNiagaFormJson.Request r = new CimbNiagaFormJson.Request();
            // Each of the twenty input fields is copied by name. A field the form gains but that
            // is not listed here is not copied into the request.
            r.FR_PURCHASE_HOUR = form.input.FR_PURCHASE_HOUR;
            r.FR_SHIPPING_COST = form.input.FR_SHIPPING_COST;
            r.FR_SHIPPING_ADDRESS = form.input.FR_SHIPPING_ADDRESS;
            r.FR_CUSTOMER_IP = form.input.FR_CUSTOMER_IP;
            r.TXN_PASSWORD = form.input.TXN_PASSWORD;
            r.CUSTOMER_ID = form.input.CUSTOMER_ID;
            r.FR_HIGHRISK_EMAIL = form.input.FR_HIGHRISK_EMAIL;
            r.TXN_SIGNATURE = form.input.TXN_SIGNATURE;
            r.RETURN_URL = form.input.RETURN_URL;
            r.FR_HIGHRISK_COUNTRY = form.input.FR_HIGHRISK_COUNTRY;
            r.AMOUNT = form.input.AMOUNT;
            r.FR_BILLING_ADDRESS = form.input.FR_BILLING_ADDRESS;
            r.TRANSACTION_TYPE = form.input.TRANSACTION_TYPE;
            r.PYMT_CRITERIA = form.input.PYMT_CRITERIA;
            r.MERCHANT_TRANID = form.input.MERCHANT_TRANID;
            r.PYMT_IND = form.input.PYMT_IND;
            r.MERCHANT_ACC_NO = form.input.MERCHANT_ACC_NO;
            r.TXN_DESC = form.input.TXN_DESC;
            r.RESPONSE_TYPE = form.input.RESPONSE_TYPE;
            r.TXN_URL = form.input.TXN_URL;
            // The domain sent with the post is the action URL without its last path segment.
            String domain = stripLastPathSegment(form.action);
            configTask.post3(form.action, r.createParams(), domain, paymentCallback, "Contacting Niaga", true);
            // RETURN_URL and MERCHANT_TRANID fill the roles the other banks fill with their
            // callback URL and reference number.
            state.redirectUrl = form.input.RETURN_URL;
            state.merchantTranId = form.input.MERCHANT_TRANID;
        }
    }

    /**
     * Declared as a field, so it is built at construction and is ready before onCreate submits the
     * form.
     */
    private DetailedCallback<String, String> paymentCallback = new DetailedCallback<String, String>() {
        @Override
        public void onResult(@NonNull ResultStatus status, String html, String action, String errorMessage) {
            // A page is loaded only for a successful status with non-null HTML, using the action
            // the callback returns. Otherwise the failure text and error message appear over the
            // content view and the screen stays open.
            if(status == ResultStatus.Success && html!=null)
                loadPaymentUrl(action, html);
            else {
                ViewGroup container = ViewUtils.getContentView(CimbNiagaWeb.this);
                String message = "Gagal Proses Niaga. "+errorMessage;
                DialogHelper.showMessage(CimbNiagaWeb.this, container, message);
            }
        }
    };

    /**
     * Unlike BcaKlikPayWeb, back is not intercepted here, so the first press leaves the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CimbNiagaWeb.CimbNiagaRequest p = ActivityHelper.getExtra(this, paramsKey, CimbNiagaWeb.CimbNiagaRequest.class);
        // If the extra is missing, submitForm is never called.
        if(p!=null)
            submitForm(p.form);
    }

    public static class CimbNiagaRequest {
        public TopUpFinnetJson.Form<CimbNiagaFormJson.Request> form;
    }

    public static class CimbNiagaResult extends WebPaymentBase.WebPaymentCheckResult {
    }
}
