/*
 * Confirmation screen for a MandiriClickpay product purchase, built on the inquiry and transaction
 * flow of PaymentConfirmBase. The user enters a debit card number and a token response; submit
 * validates both fields before opening passcode entry. Once the base class gets the passcode back,
 * it calls buildRequest to assemble the card, the token and the inquiry's transaction id. onResult
 * then routes the server reply to an insufficient-balance dialog, the transaction result page or
 * an error dialog.
 */
package com.norvefen.account.external;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.InsufficientBalanceDialog;
import com.norvefen.model.restapi.MandiriClickpayProductTrxJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.product.ProductPrices;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

import java.math.BigDecimal;

public class MandiriClickpayPaymentConfirm extends PaymentConfirmBase<MandiriClickpayProductTrxJson.Response, Void> {

    public static final int requestCode = ActivityHelper.classTagKey(MandiriClickpayPaymentConfirm.class, "1");
    /**
     * Returned from getTransactionKey, so the base onCreate reads the Selection extra stored under
     * this key; whoever launches this screen must use the same key.
     */
    public static final String resultKey = MandiriClickpayPaymentConfirm.class.getName() + "2";

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The passcode comes back through the base class's onActivityResult, which builds and
            // submits the transaction.
            if (startInquiry()) {
                PasscodeInput.start(MandiriClickpayPaymentConfirm.this);
            }
        }
    };

    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View contentView = getWindow().getDecorView();

            // Clears both inputs; the inquiry and the summary are left as they are.
            ViewUtils.setEditText(contentView, R.id.inputDebitCardNumber, "");
            ViewUtils.setEditText(contentView, R.id.inputTokenResponse, "");
        }
    };

    private void setupToolbar() {
        View contentView = getWindow().getDecorView();
        ViewUtils.setTextResourceById(contentView, R.id.txtTitle, R.string.buy_product);
    }

    private boolean startInquiry() {
        View contentView = getWindow().getDecorView();

        boolean validDebitCard = InputValidator.isValid(contentView, R.id.inputDebitCardNumber, 16);
        boolean validToken = InputValidator.isValid(contentView, R.id.inputTokenResponse, 4);

        // The non-short-circuit & runs both validators, so the token field is still checked when
        // the card number already fails.
        return validDebitCard & validToken;
    }

    /**
     * Called by the base class after passcode entry, with the stored inquiry response; the trxid
     * ties this transaction to that inquiry, and the field values are read at that moment, not at
     * submit time.
     */
    @Override
    @Nullable
    protected ProductTransactionJson.Request buildRequest(@NonNull ProductInquiryJson.Response inquiry) {
        View contentView = getWindow().getDecorView();
        MandiriClickpayProductTrxJson.Request req = new MandiriClickpayProductTrxJson.Request();

        req.card_no = ViewUtils.getEditTextValue(contentView, R.id.inputDebitCardNumber);
        req.token = ViewUtils.getEditTextValue(contentView, R.id.inputTokenResponse);
        req.trxid = inquiry.trxid;

        return req;
    }

    /**
     * When the call succeeds with a body, an ERROR whose message signals insufficient balance
     * opens the balance dialog instead of the result page. Every other status goes to the result
     * page, but RESULT_OK is set only for OK or PENDING, so the caller learns that the purchase
     * went through or is in progress. A failed call shows errorMessage in a dialog.
     */
    @Override
    protected void onResult(@NonNull ResultStatus status, MandiriClickpayProductTrxJson.Response response, Void payload, String errorMessage) {
        if (status == ResultStatus.Success && response != null) {
            if ("ERROR".equals(response.status) && InsufficientBalanceDialog.isInsufficientBalance(response.message)) {
                InsufficientBalanceDialog.show(this);
            } else {
                if ("OK".equals(response.status) || "PENDING".equals(response.status)) {
                    setResult(RESULT_OK);
                }

                TransactionResultPage.showResult(this, response.status, response.message, response.amount, null);
            }
        } else {
            DialogHelper.showDialogForResult(this, "Error", getString(R.string.trx_product) + " " +
                    getString(R.string.failed) + ": " + errorMessage, 160);
        }
    }

    @Override
    @NonNull
    protected String getTransactionKey() {
        return resultKey;
    }

    @Override
    @NonNull
    protected Class<MandiriClickpayProductTrxJson.Response> getResponseClass() {
        return MandiriClickpayProductTrxJson.Response.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d_mandiri_confirm_view;
    }

    /**
     * Adds the inquiry's transaction id to the summary the base class fills. The base calls this
     * once the inquiry succeeds; before that getInquiry is null and the field keeps its layout
     * text.
     */
    @Override
    protected void bindPaymentSummary() {
        super.bindPaymentSummary();

        if (getSelection() != null) {
            View contentView = getWindow().getDecorView();
            ProductInquiryJson.Response inquiry = getInquiry();

            if (inquiry != null) {
                ViewUtils.setText(contentView, R.id.txtTransactionID, inquiry.trxid);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run first: the base sets this class's layout, loads the Selection and may start the
        // inquiry, so the views and getSelection are ready for the steps below.
        super.onCreate(savedInstanceState);
        View contentView = getWindow().getDecorView();

        setupToolbar();

        ViewUtils.setClickListener(contentView, R.id.btnSubmit, submitListener);
        ViewUtils.setClickListener(contentView, R.id.btnReset, resetListener);

        // The total is shown only for a Selection that carries a product whose total price could
        // be computed; otherwise txtTotalPrice keeps its layout text.
        if (getSelection() != null) {
            BigDecimal price = ProductPrices.totalPrice(getSelection().product2);
            if (price != null) {
                ViewUtils.setText(contentView, R.id.txtTotalPrice, String.valueOf(price));
            }
        }
    }
}
