/*
 * Confirms a bank transfer in two server steps: an inquiry that checks the target account, then
 * the transfer itself once the user picks an issuer and enters a PIN. onCreate reads the
 * TransferDetails extra, sends the inquiry, and restores or creates InquiryState. The inquiry
 * answer goes into state.response and is shown as four list items. The confirm button opens
 * AccountSelectionWithPIN, and its PinResult drives executeTransfer, which takes bank code,
 * account and amount from the inquiry response. A successful transfer opens Congrats, and
 * returning from it ends this screen with RESULT_OK.
 */
package com.norvefen.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.account.AccountSelectionWithPIN;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.congrats.Congrats;
import com.norvefen.model.restapi.BankTransferExecJson;
import com.norvefen.model.restapi.BankTransferInquiryJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.ui.listitem.BigListItem;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class BankTransferConfirm extends Activity {

    public static final int REQUEST_CODE = ActivityHelper.classTagKey(BankTransferConfirm.class,"1");
    /**
     * Both extra keys are this class's name plus a suffix; BankTransfer sends the form data under
     * EXTRA_TRANSFER_DETAILS.
     */
    public static final String EXTRA_TRANSFER_DETAILS = BankTransferConfirm.class.getName()+"2";
    public static final String EXTRA_CONFIRM_KEY = BankTransferConfirm.class.getName()+"3";

    /**
     * Plain values passed in from BankTransfer; amount stays a string and goes to the inquiry as
     * typed.
     */
    public static class TransferDetails {
        public String bankCode;
        public String bankName;
        public String accountNumber;
        public String holderName;
        public String amount;
        public String message;
    }

    /**
     * Bundle key for the state JSON, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_KEY = BankTransferConfirm.class.getName()+"cStateKey";

    private TransferDetails transferDetails;

    /**
     * A null response means no successful inquiry yet, and showInquiryResult and executeTransfer
     * then do nothing. Gson serializes the whole object in onSaveInstanceState.
     */
    private InquiryState state;
    private class InquiryState {
        public BankTransferInquiryJson.Response response;
    }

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

    private View.OnClickListener accountPinListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks the picker for issuers only, not accounts. The chosen account id and PIN come
            // back in onActivityResult under AccountSelectionWithPIN.requestCode.
            AccountSelectionWithPIN.PinOptions options = new AccountSelectionWithPIN.PinOptions();
            options.showIssuers = true;
            options.showAccounts = false;

            ActivityHelper.openActivityWithExtraForResult(BankTransferConfirm.this, AccountSelectionWithPIN.class,
                    AccountSelectionWithPIN.argsKey, options,
                    AccountSelectionWithPIN.requestCode);
        }
    };

    private ResultCallback<BankTransferInquiryJson.Response> inquiryCallback = new ResultCallback<BankTransferInquiryJson.Response>() {
        @Override
        public void onResult(ResultStatus status, BankTransferInquiryJson.Response response,
                             String resultMessage) {
            // Success needs three things: a transport status of Success, a non-null body, and a
            // body status of "OK"; anything else shows a dialog. The message comes from the body
            // when the call itself succeeded, otherwise from resultMessage.
            if(status == ResultStatus.Success && response != null &&
                    "OK".equals(response.status)) {
                // Stored before display so the later transfer uses the values the bank just
                // confirmed.
                state.response = response;
                showInquiryResult();
            }
            else {
                String message = status == ResultStatus.Success ? response.message : resultMessage;
                DialogHelper.showMessageDialog(BankTransferConfirm.this,
                        ViewUtils.getContentView(BankTransferConfirm.this),
                        "Gagal inquiry ke bank. " + message);
            }
        }
    };

    private ResultCallback<BankTransferExecJson.Response> transferCallback = new ResultCallback<BankTransferExecJson.Response>() {
        @Override
        public void onResult(ResultStatus status, BankTransferExecJson.Response response,
                             String resultMessage) {
            // Same three-part success test as the inquiry; only then does Congrats open.
            if(status == ResultStatus.Success && response != null &&
                    "OK".equals(response.status)) {
                showCongrats();
            }
            else {
                String message = status == ResultStatus.Success ? response.message : resultMessage;
                DialogHelper.showMessageDialog(BankTransferConfirm.this,
                        ViewUtils.getContentView(BankTransferConfirm.this),
                        "Gagal transfer bank. " + message);
            }
        }
    };

    /**
     * Hands a request's answer to the ResultCallback that waits for it.
     */
    private static <R> DetailedCallback<R, Void> answerTo(final ResultCallback<R> callback) {
        // Forwards status, response and message unchanged and drops the Void payload, which post2
        // receives as null.
        return new DetailedCallback<R, Void>() {
            @Override
            public void onResult(@NonNull ResultStatus status, R response, Void payload, String message) {
                callback.onResult(status, response, message);
            }
        };
    }

    // Sends the inquiry; inquiryCallback shows its answer
    private void inquireTransfer() {
        // Sends nothing when the extra was absent, so state.response stays null.
        if(transferDetails != null) {
            BankTransferInquiryJson.Request innerRequest = new BankTransferInquiryJson.Request();

            innerRequest.access_token = LoginJson.Response.getAccessToken(this);
            innerRequest.target_bank_code = transferDetails.bankCode;
            innerRequest.target_account = transferDetails.accountNumber;
            innerRequest.amount = transferDetails.amount;

            new PostRequest<BankTransferInquiryJson.Response, Void>(this, BankTransferInquiryJson.Response.class)
                    .post2(BankTransferInquiryJson.API, innerRequest.createParams(), null, answerTo(inquiryCallback));
        }
    }

    // Sends the transfer; transferCallback shows Congrats or the failure
    private void executeTransfer(AccountSelectionWithPIN.PinResult result) {
        if(transferDetails != null && state.response != null) {
            BankTransferExecJson.Request context = new BankTransferExecJson.Request();

            context.access_token = LoginJson.Response.getAccessToken(this);
            // Target and amount come from the inquiry response, not the form, so the transfer goes
            // to exactly what was shown on screen.
            context.target_bank_code = state.response.bank_code;
            context.target_account = state.response.bank_account;
            context.amount = state.response.amount;
            context.message = transferDetails.message;
            // Issuer account and PIN come from the picker's PinResult.
            context.issuer_account_id = result.accountId;
            context.pin = result.passcode;

            new PostRequest<BankTransferExecJson.Response, Void>(this, BankTransferExecJson.Response.class)
                    .post2(BankTransferExecJson.API, context.createParams(), null, answerTo(transferCallback));
        }
    }

    private void showInquiryResult() {
        ViewGroup view = ViewUtils.getContentView(this);
        // The holder name is the bank's answer, not user input; the amount goes through
        // AmountFormatter.
        if(view != null && transferDetails != null && state.response != null) {
            BigListItem.setItemTexts(view, R.id.item1, "Bank Account", state.response.bank_name);
            BigListItem.setItemTexts(view, R.id.item2, "Account Number", state.response.bank_account);
            BigListItem.setItemTexts(view, R.id.item3, "Account Holder's Name", state.response.bank_holder_name);
            BigListItem.setItemTexts(view, R.id.item4, "Transfer Amount", AmountFormatter.format(
                    state.response.amount));
        }
    }

    private void showCongrats() {
        // Opened for a result so that returning from Congrats, however it closes, finishes this
        // screen with RESULT_OK.
        ActivityHelper.openActivityWithExtraForResult(this, Congrats.class, Congrats.EXTRA_MESSAGE,
                "Your transaction has been successfully completed.", Congrats.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == AccountSelectionWithPIN.requestCode) {
            // A cancelled picker or an absent PinResult leaves this screen open with no transfer
            // sent.
            if(resultCode == RESULT_OK) {
                AccountSelectionWithPIN.PinResult result = ActivityHelper.readExtra(data,
                        AccountSelectionWithPIN.resultKey, AccountSelectionWithPIN.PinResult.class);
                if(result != null)
                    executeTransfer(result);
            }
        }
        else if(requestCode == Congrats.REQUEST_CODE) {
            // Ignores Congrats' result code; BankTransfer then sees RESULT_OK and closes too.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_bank_transfer_confirm_view);
        AppUtils.lockOrientation(this);

        ViewGroup view = ViewUtils.getContentView(this);
        if (view != null) {
            ViewUtils.setClickListener(view, R.id.btnBack, backListener);
            ViewUtils.setClickListener(view, R.id.btnLeft, cancelListener);
            ViewUtils.setClickListener(view, R.id.btnRight, accountPinListener);

            // Every later step checks transferDetails for null, so a missing extra only stops the
            // requests.
            transferDetails = ActivityHelper.getExtra(this, EXTRA_TRANSFER_DETAILS, TransferDetails.class);

            // Runs before state is restored, which is fine because its answer, which sets
            // state.response, arrives on the main thread after onCreate.
            inquireTransfer();

            // After recreation, brings back the response saved earlier, and the inquiry sent above
            // replaces it when its answer arrives. With nothing saved, Gson returns null and a
            // fresh InquiryState is made.
            if(savedInstanceState != null)
                state = new Gson().fromJson(savedInstanceState.getString(STATE_KEY),
                        InquiryState.class);
            if(state == null)
                state = new InquiryState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the whole InquiryState as JSON, so an inquiry answer that already arrived survives
        // recreation.
        outState.putString(STATE_KEY, new Gson().toJson(state));
    }
}
