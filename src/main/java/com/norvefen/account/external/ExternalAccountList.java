/*
 * Lists the user's external payment accounts for an order passed in as AccountSelection2, and
 * routes the chosen issuer to its bank confirm screen. onCreate reads the selection and configures
 * an AccountList, which onResume loads and onPause cancels. Choosing an account builds a
 * PaymentConfirmBase.Selection holding either a bill or a prepaid transaction request, then opens
 * the confirm activity that matches the issuer type. When the BCA KlikPay, CIMB Niaga or Mandiri
 * Clickpay confirm screen returns RESULT_OK, this screen also returns RESULT_OK and closes.
 */
package com.norvefen.account.external;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.account.AccountItem;
import com.norvefen.account.AccountList;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.BillTransactionJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PrepaidInquiryJson;
import com.norvefen.model.restapi.PrepaidTransactionJson;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.product.ProductConfirm;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class ExternalAccountList extends FragmentActivity {

    public static final int requestCode = ActivityHelper.classTagKey(ExternalAccountList.class, "1");
    /**
     * The key is built from PaymentConfirmBase's class name, so callers must put the
     * AccountSelection2 under this exact constant.
     */
    public static final String paramsKey = PaymentConfirmBase.class.getName() + "2";

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private AccountList accountListView;
    /**
     * Filled from the intent extra in onCreate. While it or its payment is null, picking an
     * account opens nothing.
     */
    public AccountSelection2 selection;

    private SingleResultCallback<AccountItem> accountSelectedListener = new SingleResultCallback<AccountItem>() {
        @Override
        public void onResult(@Nullable AccountItem result) {
            if(result!=null) {
                // A CIMB Clicks issuer is refused with a service-not-available message before any
                // confirm screen is built. An account with no issuer is ignored.
                if (result.issuer != null && IssuerType.CimbClicks==IssuerMapper.parseIssuer(result.issuer)) {
                    ViewGroup container = ViewUtils.getContentView(ExternalAccountList.this);
                    String message = getString(R.string.service_not_available);
                    DialogHelper.showMessage(ExternalAccountList.this, container, message);
                }
                else if (result.issuer != null) {
                    startPaymentConfirm(result.issuer);
                }
            }
        }
    };

    private void startPaymentConfirm(@NonNull IssuersGetJson.Item issuer) {
        if(selection!=null && selection.payment!=null) {
            PaymentConfirmBase.Selection payment = new PaymentConfirmBase.Selection();
            // Amount, issuer, product order and the whole selection are copied into the object the
            // confirm screen receives as its extra.
            if(selection.payment!=null)
                payment.amount = selection.payment.amount;
            payment.issuer = issuer;
            payment.product2 = selection.product;
            payment.accountEntry = selection;
            // Only the exact value "BILL" takes the bill path. Every other payment type is treated
            // as prepaid.
            if(selection.payment.paymentType.equals("BILL")) {
                // Payment - Bill
                payment.billRequest = buildBillRequest(issuer);
            }
            else {
                // Payment - Prepaid
                payment.prepaidRequest = buildPrepaidRequest();
            }

            // An issuer that maps to no type, or to a type outside these cases, leaves the user on
            // the list with nothing opened.
            IssuerType issuerType = IssuerMapper.parseIssuer(issuer);
            if(issuerType!=null) {
                switch (issuerType) {
                    case BcaKlikPay:
                        ActivityHelper.openActivityWithExtraForResult(this, BcaKlikPayPaymentConfirm.class, BcaKlikPayPaymentConfirm.extraKey, payment, BcaKlikPayPaymentConfirm.requestCode);
                        break;
                    case CimbNiaga:
                        ActivityHelper.openActivityWithExtraForResult(this, CimbNiagaPaymentConfirm.class, CimbNiagaPaymentConfirm.extraKey, payment, CimbNiagaPaymentConfirm.requestCode);
                        break;
                    case CimbClicks:
                        ActivityHelper.openActivityWithExtraForResult(this, CimbClicksPaymentConfirm.class, CimbClicksPaymentConfirm.extraKey, payment, CimbClicksPaymentConfirm.requestCode);
                        break;
                    case MandiriClickpay:
                        ActivityHelper.openActivityWithExtraForResult(this, MandiriClickpayPaymentConfirm.class, MandiriClickpayPaymentConfirm.resultKey, payment, MandiriClickpayPaymentConfirm.requestCode);
                        break;
                }
            }
        }
    }

    @Nullable
    private BillTransactionJson.Request buildBillRequest(@NonNull IssuersGetJson.Item selectedIssuer) {
        // Returns null when there is no bill inquiry, so the confirm screen then receives a
        // Selection whose billRequest is null.
        BillInquiryJson.Response billInquiry = selection.payment.billInquiry;
        BillTransactionJson.Request r = null;
        if(billInquiry!=null) {
            r = new BillTransactionJson.Request();
            r.access_token = LoginJson.Response.getAccessToken(ExternalAccountList.this);
            // Trace number, merchant code, customer id and all three amounts come from the inquiry
            // response, while billcode comes from the payment's product code.
            r.traceno = billInquiry.traceno;
            r.merchant_code = billInquiry.merchant_code;
            r.billcode = selection.payment.productCode;
            r.custid = billInquiry.custid;
            r.amount = billInquiry.amount;
            r.fee = billInquiry.fee;
            r.total_amount = billInquiry.total_amount;
            // The issuer account id is set only when an account was chosen earlier.
            if(selection.payment.account!=null)
                r.issuer_account_id = selection.payment.account.id;
            // Unlike the prepaid request, the bill request also carries the selected issuer's id
            // and type.
            r.issuerId = selectedIssuer.id;
            r.issuerType = selectedIssuer.issuer_type;
        }
        return r;
    }

    private PrepaidTransactionJson.Request buildPrepaidRequest() {
        // Returns null when there is no prepaid inquiry. Otherwise the merchant code comes from
        // the inquiry's data, and the product code and syntax come from the payment.
        PrepaidInquiryJson.Response prepaidInquiry = selection.payment.prepaidInquiry;
        PrepaidTransactionJson.Request r = null;
        if(prepaidInquiry!=null) {
            r = new PrepaidTransactionJson.Request();
            r.access_token = LoginJson.Response.getAccessToken(ExternalAccountList.this);
            r.merchant_code = prepaidInquiry.data.merchant_code;
            r.product_code = selection.payment.productCode;
            r.syntax = selection.payment.syntax;
            if(selection.payment.account!=null)
                r.issuer_account_id = selection.payment.account.id;
        }
        return r;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A success from one of these confirm screens is passed up by finishing with RESULT_OK.
        // Any other result code keeps the list open so another account can be chosen.
        if(requestCode== BcaKlikPayPaymentConfirm.requestCode || requestCode==CimbNiagaPaymentConfirm.requestCode || requestCode==MandiriClickpayPaymentConfirm.requestCode) {
            if(resultCode==RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_account_selection_view);
        AppUtils.lockOrientation(ExternalAccountList.this);
        View decor = getWindow().getDecorView();
        ViewUtils.setClickListener(decor, R.id.btnBack, backClickListener);

        // The selection may be null if the extra is absent, and then account taps do nothing.
        selection = ActivityHelper.getExtra(this, paramsKey, AccountSelection2.class);
        accountListView = new AccountList(this, decor, R.id.listPaymentMethod);

        // The list is configured in onCreate, which runs before onResume, so these settings are in
        // place for the first load.
        accountListView.itemListener = accountSelectedListener;
        accountListView.showAccountsType1 = false;
        accountListView.showEmptyType2 = true;
        accountListView.showEmptyType3 = true;
        accountListView.showDefaultItems = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here and loading in onResume stops a load whenever the screen pauses and
        // starts a fresh one each time it returns.
        accountListView.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        accountListView.load();
    }

    /**
     * The extra this screen receives: the product order being paid and the payment information
     * whose inquiry results feed the transaction requests.
     */
    public static class AccountSelection2 {
        public ProductConfirm.ProductOrder product;
        public PaymentConfirmation.PaymentInfo payment;
    }
}
