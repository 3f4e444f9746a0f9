/*
 * Lets the user pick an issuer or account and then confirm with a passcode, returning both as a
 * PinResult. A selection records the issuer id, issuer type and account id in PinState and starts
 * PasscodeInput, and a successful passcode result builds the PinResult. When the caller sets
 * requirePasscode, the result goes out as a broadcast under cancelKey, and finishing the screen
 * sends that broadcast with no result. Otherwise the PinResult is set as the activity result under
 * resultKey. PinState survives recreation as JSON in the saved-instance bundle.
 */
package com.norvefen.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.ViewUtils;

public class AccountSelectionWithPIN extends Activity {
    public static final int requestCode = ActivityHelper.classTagKey(AccountSelectionWithPIN.class, "1");
    public static final String argsKey = AccountSelectionWithPIN.class.getName() + '2';
    public static final String resultKey = AccountSelectionWithPIN.class.getName() + '3';
    /**
     * Broadcast key used when requirePasscode is set, both for the result and for the empty notice
     * sent on finish.
     */
    public static final String cancelKey = AccountSelectionWithPIN.class.getName() + '4';

    /**
     * Bundle key for the JSON form of PinState.
     */
    private static final String stateKey = AccountSelectionWithPIN.class.getName() + "cStateKey";

    private AccountList paymentList;
    private PinState state;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private SingleResultCallback<AccountItem> selectionListener = new SingleResultCallback<AccountItem>() {
        @Override
        public void onResult(AccountItem value) {
            if (value != null) {
                if (value.issuer != null) {
                    // Fields are filled only from the parts the item has, and the passcode screen
                    // starts for any non-null item.
                    state.issuerId = value.issuer.id;
                    state.issuerType = value.issuer.issuer_type;
                }
                if (value.account != null) {
                    state.accountId = value.account.id;
                }
                PasscodeInput.start(AccountSelectionWithPIN.this);
            }
        }
    };

    private void handlePasscodeResult(Intent data) {
        PasscodeInput.PasscodeResult res = ActivityHelper.readExtra(data, PasscodeInput.EXTRA_PASSCODE,
                PasscodeInput.PasscodeResult.class);
        // A missing passcode extra closes the screen with no result. If a broadcast is expected,
        // onPause then sends the empty one.
        if (res == null) {
            finish();
        } else {
            returnResult(res);
        }
    }

    private void returnResult(@Nullable PasscodeInput.PasscodeResult passcodeState) {
        PinResult result = new PinResult();
        result.issuerId = state.issuerId;
        result.issuerType = state.issuerType;
        result.accountId = state.accountId;
        if(passcodeState != null){
            result.passcode = passcodeState.passcode;
        }
        // hasPendingResult mirrors options.requirePasscode: true sends the result as a broadcast,
        // and false uses the normal activity result.
        if (state.hasPendingResult) {
            ActivityHelper.sendBroadcastAndFinish(this, cancelKey, resultKey, result);
        } else {
            ActivityHelper.setResultAndFinish(this, resultKey, result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PasscodeInput.REQUEST_CODE && resultCode == RESULT_OK) {
            handlePasscodeResult(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_account_selection_view);
        AppUtils.lockOrientation(this);
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            ViewUtils.setClickListener(contentView, R.id.btnBack, backListener);
            paymentList = new AccountList(this, contentView, R.id.listPaymentMethod);
            paymentList.itemListener = selectionListener;
            // Default items are never shown here; the options only toggle the two account kinds.
            paymentList.showDefaultItems = false;

            PinOptions options = ActivityHelper.getExtra(this, argsKey, PinOptions.class);
            if (options != null) {
                paymentList.showAccountsType2 = options.showIssuers;
                paymentList.showAccountsType3 = options.showAccounts;
            }

            paymentList.load();


            if (savedInstanceState != null) {
                // On recreation the saved JSON is restored. A missing key gives null, so a fresh
                // state is created below.
                state = new Gson().fromJson(savedInstanceState.getString(stateKey), PinState.class);
            }

            if (state == null) {
                state = new PinState();
            }
            if (options != null) {
                // hasPendingResult is reset from the current options, so the restored value
                // survives only when no options were passed.
                state.hasPendingResult = options.requirePasscode;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // isFinishing separates a real exit from a pause such as opening the passcode screen, so
        // the empty broadcast goes out only when the screen is closing.
        if (isFinishing() && state.hasPendingResult) {
            Logger.logDebug("AccountSelectionWithPIN", "Return broadcast with no result.");
            ActivityHelper.sendBroadcastFromActivity(this, cancelKey);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paymentList.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the state keeps the chosen ids across recreation while the passcode screen is on
        // top.
        outState.putString(stateKey, new Gson().toJson(state));
    }

    public static class PinOptions {
        public boolean showIssuers = true;
        public boolean showAccounts = true;
        public boolean requirePasscode = false;
    }

    public static class PinResult {
        @Nullable
        public String issuerId;
        @Nullable
        public String issuerType;
        @Nullable
        public String accountId;
        @Nullable
        public String passcode;
    }

    /**
     * Mutable selection kept between the item tap and the passcode result.
     */
    private class PinState {
        public boolean hasPendingResult = false;
        @Nullable
        public String issuerId;
        @Nullable
        public String issuerType;
        @Nullable
        public String accountId;
    }
}
