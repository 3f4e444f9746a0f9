/*
 * Lets the user pick a payment method for a product order and returns the choice to the caller.
 * Callers pass SelectionArgs under argsKey and read a SelectionResult under resultKey, and the
 * args decide which account kinds AccountList shows. Picking an item that already has a saved
 * account ends the screen at once with its issuer and account. The other-payment group opens the
 * external account list for the order's product; when that list returns OK, this screen finishes
 * with a result that carries only the caller's type. Tapping any other group row does nothing
 * here.
 */
package com.norvefen.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.account.external.ExternalAccountList;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.product.ProductConfirm;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

public class AccountSelection extends Activity {
    /**
     * Request code built from this class and a tag, for callers that start this screen for a
     * result.
     */
    public static final int requestCode = ActivityHelper.classTagKey(AccountSelection.class, "1");
    public static final String argsKey = AccountSelection.class.getName() + '2';
    public static final String resultKey = AccountSelection.class.getName() + '3';

    private SelectionArgs args;
    private AccountList paymentList;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private SingleResultCallback<AccountItem> selectionListener = new SingleResultCallback<AccountItem>() {
        @Override
        public void onResult(AccountItem value) {
            // Items without an account are routed by type. Only OtherPaymentGroup leads anywhere;
            // every other type is ignored.
            if (value != null) {
                if (value.account != null) {
                    finishWithSelection(value);
                } else {
                    switch (value.type) {
                        case OtherPaymentGroup:
                            openExternalAccounts();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    private void openExternalAccounts() {
        ExternalAccountList.AccountSelection2 params = new ExternalAccountList.AccountSelection2();
        if(args != null){
            params.product = args.product;
        }
        ActivityHelper.openActivityWithExtraForResult(this, ExternalAccountList.class, ExternalAccountList.paramsKey, params, ExternalAccountList.requestCode);
    }

    /**
     * value is null when returning from the external list, so issuer and account stay null. type
     * echoes args.type, or stays 0 when no args arrived.
     */
    private void finishWithSelection(@Nullable AccountItem value) {
        SelectionResult result = new SelectionResult();
        if(value != null) {
            result.issuer = value.issuer;
            result.account = value.account;
        }
        if (args != null) {
            result.type = args.type;
        }
        ActivityHelper.setResultAndFinish(this, resultKey, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled external list leaves this screen open for another choice.
        if (requestCode == ExternalAccountList.requestCode && resultCode == RESULT_OK) {
            finishWithSelection(null);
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

            args = ActivityHelper.getExtra(this, argsKey, SelectionArgs.class);
            if (args != null) {
                // Without args, both flags keep AccountList's own defaults.
                paymentList.showAccountsType2 = args.allowDefault;
                paymentList.showAccountsType3 = args.allowNewAccount;
            }

            // load runs only after the listener and flags are set, so the list is built with them.
            paymentList.load();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paymentList.cancel();
    }


    /**
     * type is copied unchanged into SelectionResult.type, and product is forwarded to the external
     * account list.
     */
    public static class SelectionArgs {
        public int type;
        public boolean allowDefault = true;
        public boolean allowNewAccount = true;
        @NonNull
        public ProductConfirm.ProductOrder product;
    }
    public static class SelectionResult {
        @Nullable
        public IssuersGetJson.Item issuer;
        @Nullable
        public AccountsGetAllJson.Item account;
        public int type;
    }
}
