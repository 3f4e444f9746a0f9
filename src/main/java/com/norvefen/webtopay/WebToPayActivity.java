/*
 * Activity that hosts a payment web page and completes its payments in the app. When the page
 * makes an app request whose host is "pay", the JSON in the fragment becomes param. Accounts are
 * then fetched, the first account of type 1 is chosen and the PIN dialog is shown. The PIN is
 * submitted with param and the account id to WebToPayTransaction. Success opens the transaction
 * result page, and errors go to showError, which sends wrong-PIN messages back to the dialog.
 * param and account must be set before the PIN listener and the success callback read them.
 */
package com.norvefen.webtopay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.account.AccountDataLoader;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.lib.DualResultCallback;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.WebToPayJson;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.webtopay2.WebToPayTransaction;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.transaction.TransactionResultPage2;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;
import com.norvefen.util.WebViewManager;

import java.util.ArrayList;

public class WebToPayActivity extends AppCompatActivity
{
    public static final String EXTRA_KEY =
        WebToPayActivity.class.getName().concat("1");

    /**
     * Set in fetchAccounts just before the PIN dialog opens, and read when the PIN is submitted.
     */
    private AccountsGetAllJson.Item account;
    private PinInputDialog pinDialog;
    /**
     * Replaced on every pay request and read both at submission and on success, so a later request
     * changes the amount shown in the result.
     */
    private WebToPayJson.Param param;
    private WebToPayTransaction paymentService;
    private WebViewManager webController;
    private EditText debugAddressBar;

    private SingleResultCallback<Void> finishCallback =
        new SingleResultCallback<Void>()
        {
            @Override
            public void onResult(@Nullable Void element)
            {
                finish();
            }
        };

    /**
     * A no-op page-start callback, so page starts trigger nothing here.
     */
    private DualResultCallback<WebView, String> emptyListener =
        new DualResultCallback<WebView, String>()
    {
        @Override
        public void onResult(WebView view, String url)
        {
        }
    };

    // A "pay" request carries the payment parameters as JSON in the URL fragment
    private DualResultCallback<WebView, String> urlListener =
        new DualResultCallback<WebView, String>()
    {
        // Any host other than "pay" is ignored, compared without case. Each new pay request
        // overwrites param and starts another account fetch.
        @Override
        public void onResult(WebView view, String url)
        {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String fragment = uri.getFragment();

            if(host.equalsIgnoreCase("pay"))
            {
                param = new Gson().fromJson(fragment, WebToPayJson.Param.class);
                fetchAccounts();
            }
        }
    };

    private TransactionCallbacks.WebToPayCallback paymentCallback = new TransactionCallbacks.WebToPayCallback()
    {
        @Override
        public void onSuccess(WebToPayJson.Response response)
        {
            // The result page gets the request's amount in two places and the transaction id from
            // the response. The message joins "Transaksi" with the returned status.
            String transtype = "WebToPay " + "Payment";
            String resultMessage = "Transaksi " + response.status;
            TransactionResultPage2.showResult(WebToPayActivity.this, resultMessage, transtype, param.amount, null, null, param.amount, response.trxID, "");
        }

        @Override
        public void onError(String errorMessage)
        {
            showError(errorMessage);
        }
    };

    private void initWebView(@NonNull View contentView)
    {
        WebView webView = ConversionUtils.castOrNull(WebView.class,
            contentView.findViewById(R.id.webContainer));

        if(webView!=null)
        {
            webController = new WebViewManager(this, webView);
            webController.sslCallback = finishCallback;
            webController.pageStartCallback = emptyListener;
            webController.appRequestCallback = urlListener;
        }
    }

    /**
     * Messages that contain "wrong pin" or "maaf pin", in any case, are shown inside the PIN
     * dialog so the user can retry. All other messages appear in a general dialog that starts with
     * the translated "transaction failed" text.
     */
    private void showError(String errorMessage)
    {
        if(errorMessage.toLowerCase().contains("wrong pin")
            ||errorMessage.toLowerCase().contains("maaf pin"))
        {
            pinDialog.showError("Password Salah");
        }
        else
            DialogHelper.showDialog(this, ViewUtils.getContentView(this),
                getString(R.string.transaction)+" "
                    +getString(R.string.failed)+": "+errorMessage);
    }

    private void fetchAccounts()
    {
        AccountDataLoader accountDataLoader = new AccountDataLoader(this);
        accountDataLoader.fetchAccounts(new AccountDataLoader.AccountsCallback()
        {
            @Override
            public void onError(String errorMessage)
            {
                showError(errorMessage);
            }

            @Override
            public void onAccountsLoaded(AccountsGetAllJson.Item[] accounts)
            {
                // With no accounts, or none of type 1, the flow stops silently: no dialog and no
                // error is shown.
                if(accounts!=null)
                {
                    ArrayList<AccountsGetAllJson.Item> utamaOnlyAccList =
                        AccountTypeUtil.filterByType(1, accounts);
                    if(utamaOnlyAccList.size()>0)
                    {
                        account = utamaOnlyAccList.get(0);
                        showPinDialog();
                    }
                }
            }
        });
    }

    private void initDebugBar(@NonNull View contentView)
    {
        debugAddressBar = ConversionUtils.castOrThrow(EditText.class,
            contentView.findViewById(R.id.inputDebugAddressBar));
    }

    /**
     * The same pinDialog instance is reused, which lets showError write a wrong-PIN message into
     * the dialog the user is typing in.
     */
    private void showPinDialog()
    {
        pinDialog.showPinInput(getSupportFragmentManager(),
            new PinInputDialog.PinListener()
            {
                @Override
                public void onPinEntered(@NonNull String pin)
                {
                    // Uses param and account as they stand when the PIN is entered, so a pay
                    // request that arrives in between changes what is paid.
                    paymentService.submit(param, account.id, pin, paymentCallback);
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the confirmation request is handled: this activity then also
        // reports OK and closes. Every other result is ignored.
        if(resultCode==RESULT_OK)
        {
            if(requestCode==PaymentConfirmation.REQUEST_CODE_CONFIRM)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_web_payment_view);
        AppUtils.lockOrientation(this);

        // The service and the dialog are created before the web view is set up, because a pay
        // request from the page needs both.
        paymentService = new WebToPayTransaction(this);
        pinDialog = new PinInputDialog();

        ViewGroup root = ViewUtils.getContentView(this);
        if(root!=null)
        {
            initWebView(root);
            initDebugBar(root);
            PageData pageData = ActivityHelper.getExtra(this, EXTRA_KEY, PageData.class);

            if(pageData!=null&&pageData.url!=null&&webController!=null)
            {
                // Multiple windows are turned on before the first load, so the payment page has
                // them from the start.
                webController.enableMultipleWindows();
                webController.loadUrl(pageData.url);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // The WebView's cache, including its disk files, and its history are cleared on exit, so
        // the next visit starts from a fresh state.
        super.onDestroy();
        webController.getWebView().clearCache(true);
        webController.getWebView().clearHistory();
    }

    /**
     * Carries only the address to open; with a null url, nothing is loaded.
     */
    public static class PageData
    {
        public String url;
    }
}
