/*
 * Shows a scanned merchant code, collects an amount and a note, and runs a QR payment from the
 * user's first account of type 1. onCreate reads the merchant code extra, loads the merchant name
 * and balance, and wires the pay button; pay then fetches accounts, sends a QR inquiry with the
 * access token, amount, merchant code and account id, and hands the inquiry response to a
 * PaymentProcessor. The processor is kept in a field because the issuer chosen on
 * PaymentConfirmation comes back through onActivityResult and is passed to that same processor.
 */
package com.norvefen.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.account.AccountDataLoader;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.balance.AccountBalanceLoader;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.QRInquiryJson;
import com.norvefen.model.restapi.QrInfoJson;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.paymentaccount.PaymentProcessor;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.transaction.TransactionService2;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class QRInfo extends AppCompatActivity {
    /**
     * The extra key is the class name with the character 1 appended, e.g.
     * com.norvefen.qrscan.QRInfo1.
     */
    public static final String EXTRA_MERCHANT_CODE = QRInfo.class.getName() + '1';
    public static final int QR_INFO_REQUEST_CODE = ActivityHelper.classTagKey(QRInfo.class, "1");

    /**
     * Set only when the merchant info request succeeds; fillMerchantName reads its data.name.
     */
    private QrInfoJson.Response qrInfoResponse;
    TransactionService2 transactionService;
    AccountDataLoader accountService;
    PinInputDialog progressDialog;
    /**
     * Replaced on each successful inquiry; onActivityResult calls setIssuer on it, so it must
     * already exist when a PaymentConfirmation result arrives.
     */
    private PaymentProcessor paymentFlow;

    AccountBalanceLoader balanceHelper;

    private View rootView;
    private String merchantCode;
    TextView bigAmountText;
    EditText amountInput;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty amount stops the flow and marks the field with an error; any non-empty text
            // goes on to account selection as the typed string.
            if (rootView != null) {
                String amount = ViewUtils.getEditTextValue(rootView, R.id.amount_et);
                if (!TextUtils.isEmpty(amount)) {
                    selectAccount(amount);
                } else {
                    ViewUtils.showError(rootView, R.id.amount_et, "Wajib diisi");
                }
            }
        }
    };

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors every edit of the amount field into the large amount text, formatted by
            // AmountFormatter.
            bigAmountText.setText(AmountFormatter.format(String.valueOf(s)));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void fillMerchantName(View rootView) {
        if (qrInfoResponse == null || rootView == null) {
            return;
        }

        // Removing the key listener makes the merchant field read-only while it still shows the
        // name.
        EditText merchantCodeText = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.merchant_code_et));
        if (merchantCodeText != null) {
            merchantCodeText.setKeyListener(null);
        }

        ViewUtils.setEditText(rootView, R.id.merchant_code_et, qrInfoResponse.data.name);
    }

    private void showPaymentConfirmation(QRInquiryJson.Response response, String amount) {
        PaymentConfirmation.PaymentInfo paymentInfo = new PaymentConfirmation.PaymentInfo();
        paymentInfo.amount = amount;
        // The inquiry's fee, discount and total amount travel in the description, label and
        // reference fields of PaymentInfo; the amount is the raw text typed by the user.
        paymentInfo.description = response.data.fee;
        paymentInfo.label = response.data.discount;
        paymentInfo.reference = response.data.total_amount;
        paymentInfo.merchantCode = merchantCode;
        paymentInfo.paymentType = "QR";
        paymentInfo.issuerGroupId = "transaksipilihan";
        paymentInfo.note = ViewUtils.getEditTextValue(rootView, R.id.message_et);

        // A new processor per inquiry; it keeps the inquiry response alongside the payment info
        // before the payment starts.
        paymentFlow = new PaymentProcessor(this, paymentInfo);
        paymentFlow.setQrInquiry(response);
        paymentFlow.startPayment();
    }

    private void selectAccount(final String amount) {
        accountService.fetchAccounts(new AccountDataLoader.AccountsCallback() {
            @Override
            public void onError(String message) {
                DialogHelper.showMessage(QRInfo.this, rootView, message);
            }

            @Override
            public void onAccountsLoaded(AccountsGetAllJson.Item[] items) {
                if (items != null) {
                    // Only accounts of type 1 are used and the first of them becomes the issuer
                    // account; when items is null or no account matches, the callback ends with no
                    // message and no inquiry is sent.
                    ArrayList<AccountsGetAllJson.Item> filteredAccounts = AccountTypeUtil.filterByType(1, items);
                    if (filteredAccounts.size() > 0) {
                        AccountsGetAllJson.Item issuer = filteredAccounts.get(0);
                        sendInquiry(amount, issuer);
                    }
                }
            }
        });
    }

    private void sendInquiry(final String amount, AccountsGetAllJson.Item selectedAccount) {
        QRInquiryJson.Request request = new QRInquiryJson.Request();
        // The request combines the stored access token, the typed amount, the merchant code from
        // the intent and the chosen account id.
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.amount = amount;
        request.merchant_code = merchantCode;
        request.issuer_account_id = selectedAccount.id;

        transactionService.inquireQr(request, new TransactionCallbacks.QrInquiryCallback() {
            @Override
            public void onSuccess(QRInquiryJson.Response response) {
                showPaymentConfirmation(response, amount);
            }

            @Override
            public void onError(String message) {
                DialogHelper.showMessage(QRInfo.this, rootView, message);
            }
        });
    }

    private void loadMerchantInfo () {
        // Without a merchant code no info request is made, so the merchant field stays empty.
        if (merchantCode == null) {
            return;
        }

        QrInfoJson.Request request = new QrInfoJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.merchant_code = merchantCode;

        transactionService.getQrInfo(request, new TransactionCallbacks.QrInfoCallback() {
            @Override
            public void onSuccess(QrInfoJson.Response response) {
                qrInfoResponse = response;
                fillMerchantName(rootView);
            }

            @Override
            public void onError(String message) {
                // Any failure shows an error dialog and closes the screen once the dialog reports
                // a result, whatever its value.
                DialogHelper.showDialog(QRInfo.this, "Error", message, new SingleResultCallback<Boolean>() {
                    @Override
                    public void onResult(@Nullable Boolean result) {
                        finish();
                    }
                });
            }
        });
    }

    private void loadBalance () {
        balanceHelper.start(new SingleResultCallback<String>() {
            @Override
            public void onResult(@Nullable String balance) {
                // The balance text is filled whenever AccountBalanceLoader reports, formatted with
                // AmountFormatter.
                ViewUtils.setText(rootView, R.id.balance_tv, AmountFormatter.format(balance));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful PaymentConfirmation result is handled: the issuer picked there is read
        // from the extra and given to the running payment flow.
        if (requestCode == PaymentConfirmation.REQUEST_CODE_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                IssuersGetJson.Item selectedIssuer = ActivityHelper.readExtra(data, PaymentConfirmation.EXTRA_ISSUER, IssuersGetJson.Item.class);
                paymentFlow.setIssuer(selectedIssuer);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_qr_info_view);
        AppUtils.lockOrientation(this);

        merchantCode = ActivityHelper.getExtra(this, EXTRA_MERCHANT_CODE, String.class);
        transactionService = new TransactionService2(this);
        accountService = new AccountDataLoader(this);
        progressDialog = new PinInputDialog();

        // Listeners, the balance loader and both loads are set up only when the content view is
        // found.
        rootView = ViewUtils.getContentView(this);
        if (rootView != null) {
            bigAmountText = ConversionUtils.castOrNull(TextView.class, findViewById(R.id.center_big_amount_tv));
            amountInput = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.amount_et));

            ViewUtils.setClickListener(rootView, R.id.btnBack, backClickListener);
            ViewUtils.setClickListener(rootView, R.id.pay_btn, payClickListener);
            amountInput.addTextChangedListener(amountWatcher);

            balanceHelper = new AccountBalanceLoader(this, rootView);

            // Both requests start together; merchant name and balance fill in independently as
            // each callback returns.
            loadMerchantInfo();
            loadBalance();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
