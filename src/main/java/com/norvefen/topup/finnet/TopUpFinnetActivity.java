/*
 * Lets the user choose a top-up amount, requests a Finnet ticket for it and hands the ticket to
 * TopUpFinnet2Activity. Radio buttons fill a disabled amount field. Next validates the field and
 * calls loadIssuers, which uses cached issuers or fetches and caches them, picks the finpay issuer
 * as source and the first issuer of type 1 as target, and posts the ticket request. An OK ticket
 * opens the detail screen. An OK result from that screen or from doneRequestCode finishes this
 * activity with RESULT_OK, and an account chosen through AccountSelection replaces the target and
 * requests a new ticket.
 */
package com.norvefen.topup.finnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.arema.apps.R;
import com.norvefen.account.AccountSelection;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.ui.c.CurrencyWatcher;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

public class TopUpFinnetActivity extends Activity {

    /**
     * Request code compared in onActivityResult; an OK result under it finishes with RESULT_OK and
     * an empty Intent.
     */
    private static int doneRequestCode = 25;
    EditText amountInput;
    private RadioGroup amountGroup;
    private DialogRequest<IssuersGetJson.Item[], Void> issuersClient;
    private DialogRequest<TopUpFinnetJson.Response, Void> ticketClient;
    /**
     * Filled from the issuer list before each ticket request; the target can later be replaced by
     * an account from AccountSelection.
     */
    private String sourceIssuerId, targetIssuerId;

    /**
     * Chooses the amount by which child is pressed rather than by the checked id: the first child
     * gives 10000, the second 50000, and any other case 100000. The number is written as plain
     * digits and then passes through the field's CurrencyWatcher.
     */
    RadioGroup.OnCheckedChangeListener amountChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            long amount;
            if (radioGroup.getChildAt(0).isPressed()) amount = 10000;
            else if (radioGroup.getChildAt(1).isPressed()) amount = 50000;
            else amount = 100000;

            amountInput.setText(String.valueOf(amount));
        }
    };

    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A failed validation stops here, so no issuer or ticket request is sent.
            if (isAmountValid()) {
                loadIssuers();
            }
        }
    };

    private DetailedCallback<IssuersGetJson.Item[], Void> issuersCallback = new DetailedCallback<IssuersGetJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus type, IssuersGetJson.Item[] issuers, Void aVoid, String message) {
            if (type != ResultStatus.Success || issuers == null) {
                DialogHelper.showDialog(TopUpFinnetActivity.this, ViewUtils.getContentView(TopUpFinnetActivity.this),
                        "Gagal mengambil issuer.  " + message
                );
            } else {
                onIssuersLoaded(issuers);
            }
        }
    };

    /**
     * Saves the fetched list so that later loads take the cached path, then resolves both ids and
     * asks for the ticket.
     */
    private void onIssuersLoaded(IssuersGetJson.Item[] items) {
        IssuersGetJson.saveLocal(this, items);
        sourceIssuerId = this.findFinpayIssuerId(items);
        targetIssuerId = this.findCardIssuerId(items);
        requestTicket();
    }

    private DetailedCallback<TopUpFinnetJson.Response, Void> ticketCallback = new DetailedCallback<TopUpFinnetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus type, TopUpFinnetJson.Response response, Void aVoid, String message) {
            // Success needs a Success status, a body and a status exactly equal to OK, which is
            // case-sensitive, unlike the check in BniTopUp2.
            if (type != ResultStatus.Success || response == null ||
                    !"OK".equals(response.status)) {
                DialogHelper.showDialog(TopUpFinnetActivity.this, ViewUtils.getContentView(TopUpFinnetActivity.this),
                        "Gagal memproses tiket. " + message
                );
            } else {
                openTopUpDetail(response);
            }
        }
    };

    private void openTopUpDetail(TopUpFinnetJson.Response response) {
        TopUpFinnet2Activity.ResponseHolder holder = new TopUpFinnet2Activity.ResponseHolder();
        holder.response = response;

        ActivityHelper.openActivityWithExtraForResult(TopUpFinnetActivity.this,
                TopUpFinnet2Activity.class, TopUpFinnet2Activity.argsExtraKey, holder, TopUpFinnet2Activity.requestCode);
    }

    private void attachAmountListener() {
        amountGroup.setOnCheckedChangeListener(amountChangeListener);
    }

    private String findFinpayIssuerId(IssuersGetJson.Item[] issuers) {
        for (IssuersGetJson.Item issuer : issuers) {
            // Matches only a name equal to finpay after lower-casing, e.g. Finpay or FINPAY; the
            // first match wins, and no match gives null.
            if (issuer.name.toLowerCase().equals("finpay")) return issuer.id;
        }
        return null;
    }

    /**
     * Picks the first issuer whose issuer_type is the string 1; a null type is skipped.
     */
    private String findCardIssuerId(IssuersGetJson.Item[] issuers) {
        for (IssuersGetJson.Item issuer : issuers) {
            if (issuer.issuer_type != null && issuer.issuer_type.equals("1")) {
                return issuer.id;
            }
        }
        return null;
    }

    /**
     * Needs amountInput, so onCreate runs it after bindViews. Disabling the field leaves the radio
     * group as the way to set the amount.
     */
    private void initClients() {
        ticketClient = new DialogRequest<>(this, TopUpFinnetJson.Response.class);
        issuersClient = new DialogRequest<>(this, IssuersGetJson.Item[].class);
        amountInput.addTextChangedListener(new CurrencyWatcher(amountInput));
        amountInput.setEnabled(false);
    }

    private void bindViews(View contentView) {
        amountInput = ConversionUtils.castOrThrow(EditText.class, this.findViewById(R.id.inputSaldoPersijaCredit));
        amountGroup = ConversionUtils.castOrThrow(RadioGroup.class, this.findViewById(R.id.amount_rg));
        ViewUtils.setClickListener(contentView, R.id.btnNext, nextListener);
        ViewUtils.setClickListener(contentView, R.id.btnBack, backListener);
    }

    private void requestTicket() {
        TopUpFinnetJson.Request request = new TopUpFinnetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.target_issuer_id = targetIssuerId;
        request.source_issuer_id = sourceIssuerId;
        // readAmount strips everything but digits, e.g. 50.000 becomes 50000, so the server
        // receives a bare integer string.
        request.amount = readAmount().replace("\"", "");
        ticketClient.post3("/topup/request/ticket_number/", request.createParams(), null, ticketCallback, "Memproses tiket Isi Saldo", true);
    }

    private String readAmount() {
        String amount = ViewUtils.getEditTextValue(ViewUtils.getContentView(this), R.id.inputSaldoPersijaCredit);
        if (amount != null) amount = amount.replaceAll("[^0-9]", "");

        return amount;
    }

    private boolean isAmountValid() {
        return InputValidator.validateField(ViewUtils.getContentView(this), R.id.inputSaldoPersijaCredit, 1);
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Same ids and ticket request as onIssuersLoaded, but a cache hit resolves the ids directly
     * without saving the list again.
     */
    public void loadIssuers() {
        IssuersGetJson.Item[] localIssuers = IssuersGetJson.getLocal(this);
        if (localIssuers == null) {
            IssuersGetJson.Request request = new IssuersGetJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(this);
            issuersClient.post3("/api/app_issuers", request.createParams(), null, issuersCallback, "Mengambil issuers", true);
        } else {
            sourceIssuerId = this.findFinpayIssuerId(localIssuers);
            targetIssuerId = this.findCardIssuerId(localIssuers);
            requestTicket();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; each request code is checked on its own, so
        // only the branch whose code matches runs.
        if (resultCode == RESULT_OK) {
            if (requestCode == AccountSelection.requestCode) {
                AccountSelection.SelectionResult result = ActivityHelper.readExtra(
                        data, AccountSelection.resultKey, AccountSelection.SelectionResult.class);
                // A selection without an account keeps the current target and sends no new
                // request.
                if (result != null && result.account != null) {
                    targetIssuerId = result.account.id;
                    requestTicket();
                }
            }
            if (requestCode == TopUpFinnet2Activity.requestCode) {
                setResult(RESULT_OK);
                finish();
            }
            if(requestCode == doneRequestCode) {
            	Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_finnet_topup_1_view);

        ViewGroup contentView = ViewUtils.getContentView(this);
        // With no content view, binding and client setup are skipped.
        if (contentView == null) return;
        bindViews(contentView);
        attachAmountListener();
        initClients();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling drops any pending issuer or ticket call; nothing restarts them on resume, so
        // the user must tap Next again.
        ticketClient.cancel();
        issuersClient.cancel();
    }
}
