/*
 * Runs the first step of a bank-transfer top-up: the user enters an amount, the app settles on an
 * account and a passcode, and the server returns a transfer ticket. Next validates the amount,
 * then loadIssuers either fetches issuers or, with a local copy, goes straight to loadAccounts.
 * The account list either yields the single type-1 account or opens AccountSelection, and either
 * way PasscodeInput follows. The passcode result triggers submitTopUp, whose "OK" response opens
 * IsiSaldo2; selectedAccountId carries the chosen account between these asynchronous steps.
 */
package com.norvefen.topup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.account.AccountSelection;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.TopUpJson;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.ui.c.CurrencyWatcher;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class IsiSaldo1
        extends Activity
{

    /**
     * One request helper per server call; all three are created in onCreate and cancelled together
     * in onPause.
     */
    private DialogRequest<TopUpJson.Response,Void> topUpLoader;
    private DialogRequest<AccountsGetAllJson.Item[],Void> accountLoader;
    private DialogRequest<IssuersGetJson.Item[],Void> issuerLoader;

    /**
     * Set either from the single matching account or from the AccountSelection result, and read by
     * submitTopUp, which returns without any message while it is empty.
     */
    private String selectedAccountId;

    private View.OnClickListener backListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            };

    private View.OnClickListener nextListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An invalid amount stops the chain here, before any network call.
                    if (isAmountValid()) {
                        loadIssuers();
                    }
                }
            };

    private DetailedCallback<IssuersGetJson.Item[], Void> issuerCallback =
            new DetailedCallback<IssuersGetJson.Item[], Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status, IssuersGetJson.Item[] item, Void payload, String message) {
                    // Needs both a success status and a non-null array; otherwise the dialog
                    // appends the callback's message.
                    if (status == ResultStatus.Success && item != null) {
                        onIssuersLoaded(item);
                        return;
                    }

                    DialogHelper.show(
                            IsiSaldo1.this,
                            getWindow().getDecorView(),
                            "Gagal mengambil issuer.  "+message
                    );
                }
            };

    private DetailedCallback<AccountsGetAllJson.Item[], Void> accountCallback =
            new DetailedCallback<AccountsGetAllJson.Item[], Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status, AccountsGetAllJson.Item[] result, Void payload, String message) {
                    if (status == ResultStatus.Success && result != null) {
                        onAccountsLoaded(result);
                        return;
                    }
                    DialogHelper.show(IsiSaldo1.this, getWindow().getDecorView(), "Gagal mengambil akun. "+message);
                }
            };

    private DetailedCallback<TopUpJson.Response, Void> topUpCallback =
            new DetailedCallback<TopUpJson.Response, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status, TopUpJson.Response response, Void payload, String message) {
                    // Confirmation needs transport success, a response body and a status field
                    // equal to "OK"; any other status falls through to the error dialog.
                    if (status == ResultStatus.Success && response != null) {
                        if ("OK".equals(response.status)) {
                            openConfirmation(response);
                            return;
                        }
                    }

                    // When the call itself succeeded, the server's own message replaces the
                    // transport message, so the dialog shows why the ticket was refused; without a
                    // body the message becomes null.
                    if (status == ResultStatus.Success) {
                        if (response != null) {
                            message = response.message;
                        } else {
                            message = null;
                        }
                    }

                    DialogHelper.show(IsiSaldo1.this, getWindow().getDecorView(), "Gagal memproses tiket. "+message);
                }
            };

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when PasscodeInput or AccountSelection comes on top, so
        // any request still pending at that moment is cancelled.
        topUpLoader.cancel();
        accountLoader.cancel();
        issuerLoader.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched by request code; any result other than RESULT_OK leaves this screen
        // as it is so the user can try again.
        if (requestCode == AccountSelection.requestCode) {
            if (resultCode == RESULT_OK) {
                AccountSelection.SelectionResult r =
                        ActivityHelper.readExtra(data, AccountSelection.resultKey, AccountSelection.SelectionResult.class);
                // A selection without an account is ignored, leaving selectedAccountId unchanged
                // and not asking for the passcode.
                if (r != null && r.account != null) {
                    selectedAccountId = r.account.id;
                    PasscodeInput.start(this);
                }
            }
        }
        else if (requestCode == PasscodeInput.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                handlePasscodeResult(data);
            }
        }
        else if (requestCode == IsiSaldo2.requestCode) {
            // IsiSaldo2 returns RESULT_OK when its flow completes, and passing that on lets the
            // screen that opened this one see the same outcome.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    private void handlePasscodeResult(Intent intent) {
        PasscodeInput.PasscodeResult pinResult =
                ActivityHelper.readExtra(intent, PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
        // A missing passcode extra shows a dialog and stops before any request is built.
        if (pinResult == null) {
            DialogHelper.show(this, getWindow().getDecorView(), "Passcode kosong.");
            return;
        }

        submitTopUp(pinResult.passcode);
    }

    private void openConfirmation(TopUpJson.Response response) {
        // The next screen displays both values, so a response lacking either is rejected here even
        // though its status was "OK".
        if (TextUtils.isEmpty(response.amount_topup) ||
                TextUtils.isEmpty(response.kode_topup)) {
            DialogHelper.show(this, getWindow().getDecorView(), "Jumlah atau Kode kosong.");
            return;
        }

        // The response is wrapped in IsiSaldo2.TopUpHolder, the type IsiSaldo2 reads back under
        // responseKey.
        IsiSaldo2.TopUpHolder holder = new IsiSaldo2.TopUpHolder();
        holder.response = response;
        ActivityHelper.openActivityWithExtraForResult(
                this,
                IsiSaldo2.class,
                IsiSaldo2.responseKey,
                holder,
                IsiSaldo2.requestCode
        );
    }

    private void submitTopUp(String passcode) {
        if (TextUtils.isEmpty(selectedAccountId)) {
            return;
        }

        // The amount is read from the field again here, after the passcode step, rather than kept
        // from validation time.
        String amount = getAmountDigits();
        if (TextUtils.isEmpty(amount)) {
            DialogHelper.show(this, getWindow().getDecorView(), "Nomor ter-format kosong.");
            return;
        }

        TopUpJson.Request request = new TopUpJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.id = selectedAccountId;
        request.amount = amount;
        request.pin = passcode;

        // The outcome arrives in topUpCallback, which opens IsiSaldo2 or shows an error dialog.
        topUpLoader.post3(
                "/user/issuer_account/topup_ticket/get",
                request.createParams(),
                null,
                topUpCallback,
                "Memproses tiket Isi Saldo",
                true
        );
    }

    private void onAccountsLoaded(AccountsGetAllJson.Item[] result) {
        // Runs before both saveLocal and filterByType, so both receive the array after assignTypes
        // has processed it.
        AccountTypeUtil.assignTypes(result);
        AccountsGetAllJson.saveLocal(this, result);

        ArrayList<AccountsGetAllJson.Item> list =
                AccountTypeUtil.filterByType(1, result);
        // Exactly one type-1 account is used without asking; zero or several open
        // AccountSelection, with the default and new-account options turned off.
        if (list.size()!=1) {
            selectAccount();
        }
        else {
            selectedAccountId = list.get(0).id;
            PasscodeInput.start(this);
        }

    }

    private void onIssuersLoaded(IssuersGetJson.Item[] item) {
        IssuersGetJson.saveLocal(this, item);
        loadAccounts();
    }

    private void setupAmountField() {
        EditText et = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.inputSaldoPersijaCredit));
        if (et != null) {
            // getAmountDigits strips every non-digit before the amount is sent, so whatever the
            // watcher puts into the text never reaches the request.
            et.addTextChangedListener(new CurrencyWatcher(et));
        }
    }

    private void loadAccounts() {
        AccountsGetAllJson.Request request = new AccountsGetAllJson.Request();
        request.app_code = ServerConfig.getAppCode(this);
        request.access_token = LoginJson.Response.getAccessToken(this);
        accountLoader.post3(
                "/user/issuer_account/getall",
                request.createParams(),
                null,
                accountCallback,
                "Mengambil akun",
                true
        );
    }

    private boolean isAmountValid() {
        return InputValidator.isValid(getWindow().getDecorView(), R.id.inputSaldoPersijaCredit, 1);
    }

    private void selectAccount() {
        AccountSelection.SelectionArgs args = new AccountSelection.SelectionArgs();
        args.allowDefault = false;
        args.allowNewAccount = false;
        ActivityHelper.openActivityWithExtraForResult(this, AccountSelection.class, AccountSelection.argsKey, args, AccountSelection.requestCode);
    }

    private String getAmountDigits() {
        String value = ViewUtils.getEditTextValue(getWindow().getDecorView(), R.id.inputSaldoPersijaCredit);
        if (value != null) {
            // Keeps digits only, e.g. "1.500.000" becomes "1500000"; a field with no digits
            // becomes "", which submitTopUp rejects with a dialog.
            value = value.replaceAll("[^0-9]", "");
        }
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_topup_1_view);
        AppUtils.lockOrientation(this);

        // Created before any click listener is attached, so every loader exists before a request
        // can start and before onPause cancels them.
        topUpLoader = new DialogRequest<>(this, TopUpJson.Response.class);
        accountLoader =
                new DialogRequest<AccountsGetAllJson.Item[], Void>(this, AccountsGetAllJson.Item[].class);
        issuerLoader = new DialogRequest<>(this, IssuersGetJson.Item[].class);

        // Find and setup form elements
        View root = getWindow().getDecorView();
        ViewUtils.setClickListener(root, R.id.btnBack, backListener);
        ViewUtils.setClickListener(root, R.id.btnNext, nextListener);
        setupAmountField();
    }

    public void loadIssuers() {
        // Issuers are fetched only when no local copy exists; either way the chain continues to
        // loadAccounts, which calls the server on every Next.
        if(IssuersGetJson.getLocal(this)==null) {
            IssuersGetJson.Request request = new IssuersGetJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(this);
            issuerLoader.post3(
                    "/api/app_issuers",
                    request.createParams(),
                    null,
                    issuerCallback,
                    "Mengambil issuers",
                    true
            );
        }
        else {
            loadAccounts();
        }
    }

}
