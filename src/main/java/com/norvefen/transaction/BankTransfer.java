/*
 * Collects a bank transfer's target bank, account number, amount and optional message, then hands
 * them to BankTransferConfirm. onCreate sets the layout, wires the back, cancel and submit
 * buttons, and creates a BankSpinner for the bank dropdown. onResume loads the spinner's items and
 * onPause cancels it, so loading follows the screen's visible lifetime. Submit validates the
 * fields first, then builds a TransferDetails and starts the confirm screen for a result. A
 * RESULT_OK from that screen closes this one with RESULT_OK too.
 */
package com.norvefen.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.model.restapi.BankListJson;
import com.norvefen.ui.spinner.BankSpinner;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

public class BankTransfer extends Activity {

    /**
     * Created in onCreate and used by onResume and onPause, which come after it.
     */
    private BankSpinner bankSpinner;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(validateInputs())
                submitTransfer();
        }
    };

    /**
     * Uses &= rather than && so both checks run even when the first fails; for example, a
     * 4-character account number and an empty amount are both checked. The account number needs at
     * least 5 characters and the amount at least 1.
     */
    private boolean validateInputs() {
        ViewGroup view = ViewUtils.getContentView(this);

        boolean inputValid = true;
        inputValid &= InputValidator.hasMinLength(view, R.id.inputBankAccountNumber, 5);
        inputValid &= InputValidator.hasMinLength(view, R.id.inputTransferAmount, 1);

        return inputValid;
    }

    private void submitTransfer() {
        ViewGroup view = ViewUtils.getContentView(this);

        if (view != null) {
            BankTransferConfirm.TransferDetails transferDetails = new BankTransferConfirm.TransferDetails();
            BankListJson.Item selected = ConversionUtils.castOrNull(BankListJson.Item.class,
                    ViewUtils.getSpinnerValue(view, R.id.dropdownBank));
            // Bank name and code are filled only when the dropdown value is a BankListJson.Item;
            // otherwise they stay null.
            if(selected != null) {
                transferDetails.bankName = selected.title;
                transferDetails.bankCode = selected.value;
            }
            transferDetails.accountNumber = ViewUtils.getEditTextValue(view, R.id.inputBankAccountNumber);
            // Left null here; the holder name shown on the confirm screen comes from the bank
            // inquiry response.
            transferDetails.holderName = null;
            // Amount and message are kept as the raw strings typed in the fields.
            transferDetails.amount = ViewUtils.getEditTextValue(view, R.id.inputTransferAmount);
            transferDetails.message = ViewUtils.getEditTextValue(view, R.id.inputAdditionalMessage);

            // BankTransferConfirm reads these details in its onCreate under
            // EXTRA_TRANSFER_DETAILS, and answers under REQUEST_CODE.
            ActivityHelper.openActivityWithExtraForResult(this,
                    BankTransferConfirm.class, BankTransferConfirm.EXTRA_TRANSFER_DETAILS,
                    transferDetails, BankTransferConfirm.REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the confirm screen's success closes this one; a cancel there leaves this form open
        // for another try.
        if(requestCode == BankTransferConfirm.REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_bank_transfer_view);
        AppUtils.lockOrientation(this);

        ViewGroup view = ViewUtils.getContentView(this);
        if (view != null) {
            ViewUtils.setClickListener(view, R.id.btnBack, backListener);
            ViewUtils.setClickListener(view, R.id.btnLeft, cancelListener);
            ViewUtils.setClickListener(view, R.id.btnRight, submitListener);

            bankSpinner = new BankSpinner(this, view, R.id.dropdownBank);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bankSpinner.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bankSpinner.loadItems();
    }
}
