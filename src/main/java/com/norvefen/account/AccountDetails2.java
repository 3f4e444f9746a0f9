/*
 * Shows one payment account, passed in through the intent extra under stateKey, and lets the user
 * delete it after entering a passcode. The delete button launches PasscodeInput for a result, and
 * onActivityResult hands a non-empty passcode to deleteAccount. deleteAccount posts the app code,
 * access token and account id through the shared loader. deleteCallback then reports success or
 * failure in a dialog. The loader is created in onCreate, before any click can use it, and is
 * cancelled whenever the screen pauses.
 */
package com.norvefen.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.AccountDeleteJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.ServerConfig;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class AccountDetails2 extends Activity {
    /**
     * Extra key under which callers put the AccountItem to show; it is read once in onCreate.
     */
    public static final String stateKey = AccountDetails2.class.getName() + "1";
    private AccountItem accountItem;

    /**
     * Built in onCreate, reused for the delete request, and cancelled in onPause.
     */
    private PostRequest<AccountDeleteJson.Response, Void> loader;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.openActivityForResult(AccountDetails2.this, PasscodeInput.class, PasscodeInput.REQUEST_CODE);
        }
    };

    /**
     * A missing result or an empty passcode ends the flow quietly, and no request is sent.
     */
    private void handlePasscodeResult(Intent data) {
        PasscodeInput.PasscodeResult res = ActivityHelper.readExtra(data, PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
        if (res != null && !TextUtils.isEmpty(res.passcode)) {
            deleteAccount(res.passcode);
        }
    }

    /**
     * Nothing is sent if no item was passed in. An item without a linked account still posts, with
     * a null id.
     */
    private void deleteAccount(String passcode){
        if(accountItem!= null){
            AccountDeleteJson.Request req = new AccountDeleteJson.Request();
            req.app_code = ServerConfig.getAppCode(this);
            req.access_token = LoginJson.Response.getAccessToken(this);
            req.id = accountItem.account != null ? accountItem.account.id : null;

            String url = "/user/issuer_account/delete";

            loader.post2(url, req.createParams(), null, deleteCallback);
        }
    }
    private DetailedCallback<AccountDeleteJson.Response, Void> deleteCallback = new DetailedCallback<AccountDeleteJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable AccountDeleteJson.Response result, @Nullable Void custom, @Nullable String message) {
            // Success needs all three conditions: a transport success, a parsed body, and a body
            // status equal to exactly "OK".
            if(status == ResultStatus.Success && result != null && "OK".equals(result.status)){
                String titles = "Akun anda sudah dihapus.";
                DialogHelper.showSuccessMessage(AccountDetails2.this, ViewUtils.getContentView(AccountDetails2.this), titles);
            }else{
                // When the call succeeded but the body did not say OK, the server's message
                // replaces the one passed in. For any other status the original message is kept,
                // and it is then appended to the failure text.
                if(status == ResultStatus.Success){
                    message = result != null ? result.message:null;
                }
                String titles = "Gagal menghapus akun. " + message;
                DialogHelper.showErrorMessage(AccountDetails2.this, ViewUtils.getContentView(AccountDetails2.this), titles);
            }
        }
    };
    private void setupToolbar(View view) {
        // The toolbar is looked up on the activity, not on the passed view, and the back handler
        // is attached only when a Toolbar was found.
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(backListener);
        }
        ViewUtils.setTextResourceById(view, R.id.txtTitle, R.string.payment_account);

    }

    private void verifyAccount(View contentView) {
        AccountItem item = accountItem;
        if (item == null) {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed passcode entry is handled; a cancelled entry leaves the screen
        // unchanged.
        if (requestCode == PasscodeInput.REQUEST_CODE && resultCode == RESULT_OK) {
            handlePasscodeResult(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_account_details_view2);
        AppUtils.lockOrientation(this);

        loader = new PostRequest<>(this, AccountDeleteJson.Response.class);
        // Holds null when the extra is missing; deleteAccount and verifyAccount both check for
        // that.
        accountItem = ActivityHelper.getExtra(this, stateKey, AccountItem.class);

        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            ViewUtils.setClickListener(contentView, R.id.btnHapus, deleteClickListener);

            setupToolbar(contentView);
            verifyAccount(contentView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        loader.cancel();
    }
}
