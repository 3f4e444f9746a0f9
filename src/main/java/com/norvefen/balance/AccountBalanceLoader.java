/*
 * Fetches the user's issuer accounts, then the balance of the first account typed 1, and reports
 * that balance as a string to a listener. start stores the listener and posts the accounts
 * request. The accounts callback types the accounts, saves them locally and chains into the
 * balance request, whose callback hands the balance to the listener. Each request has its own
 * PostRequest field, and a failure at either step shows a retry error anchored to the view,
 * passing along the request that failed. cancel stops both requests.
 */
package com.norvefen.balance;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvefen.ServerConfig;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.BalanceGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.util.DialogHelper;

public class AccountBalanceLoader {

    @NonNull
    private final Context context;
    @NonNull
    private final View anchorView;
    /**
     * Both request objects are created once in the constructor and reused, so start can run again
     * and cancel can reach any pending call.
     */
    private PostRequest<AccountsGetAllJson.Item[], Void> accountsApi;
    private PostRequest<BalanceGetJson.Response, AccountsGetAllJson.Item[]>
            balanceApi;
    @Nullable
    private SingleResultCallback<String> balanceListener;

    /**
     * Proceeds only on Success with a non-null array; any other outcome, including Success with a
     * null body, shows the error with the transport message appended.
     */
    private DetailedCallback<AccountsGetAllJson.Item[], Void> accountsCallback =
            new DetailedCallback<AccountsGetAllJson.Item[], Void>() {
                @Override
                public void onResult(
                        @NonNull ResultStatus status,
                        @Nullable AccountsGetAllJson.Item[] result,
                        @Nullable Void payload,
                        @Nullable String message) {
                    if (status == ResultStatus.Success && result != null) {
                        onAccountsLoaded(result);
                    } else {
                        DialogHelper.showRetryError(
                                context,
                                anchorView,
                                "Gagal mengambil data akun. " + message,
                                accountsApi);
                    }
                }
            };

    private DetailedCallback<BalanceGetJson.Response, AccountsGetAllJson.Item[]>
            balanceResponseCallback =
            new DetailedCallback<BalanceGetJson.Response, AccountsGetAllJson.Item[]>() {
                @Override
                public void onResult(
                        @NonNull ResultStatus status,
                        @Nullable BalanceGetJson.Response res,
                        @Nullable AccountsGetAllJson.Item[] accounts,
                        @Nullable String message) {
                    // Success alone is not enough: the response body must also carry the status
                    // string OK.
                    if (status == ResultStatus.Success
                            && res != null
                            && "OK".equals(res.status)) {
                        if (balanceListener != null) {
                            balanceListener.onResult(res.balance);
                        }
                    } else {
                        // On a transport success the server's own message replaces the transport
                        // one, and it becomes null when the body is missing.
                        if (status == ResultStatus.Success) {
                            message = res != null ? res.message : null;
                        }
                        DialogHelper.showRetryError(
                                context,
                                anchorView,
                                "Gagal mengecek saldo. " + message,
                                balanceApi);
                    }
                }
            };

    public AccountBalanceLoader(@NonNull Context context, @NonNull View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        accountsApi = new PostRequest<>(context, AccountsGetAllJson.Item[].class);
        balanceApi = new PostRequest<>(context, BalanceGetJson.Response.class);
    }

    /**
     * Types must be assigned before fetchBalance, because fetchBalance selects the account by its
     * __type value.
     */
    private void onAccountsLoaded(AccountsGetAllJson.Item[] result) {
        // Assign account type
        AccountTypeUtil.assignTypes(result);

        // Save to prefs
        AccountsGetAllJson.saveLocal(context, result);

        // Load balance
        fetchBalance(result);
    }

    private void fetchAccounts() {
        AccountsGetAllJson.Request request = new AccountsGetAllJson.Request();
        request.app_code = ServerConfig.getAppCode(context);
        request.access_token = LoginJson.Response.getAccessToken(context);

        accountsApi.post2(
                "/user/issuer_account/getall",
                request.createParams(),
                null,
                accountsCallback);
    }

    /**
     * Picks the first account whose __type equals 1; if none matches, no request is sent and the
     * listener is never called.
     */
    private void fetchBalance(AccountsGetAllJson.Item[] sourceAccounts) {
        AccountsGetAllJson.Item mcoinAccount = null;
        for (AccountsGetAllJson.Item item : sourceAccounts) {
            if (item.__type == 1) {
                mcoinAccount = item;
                break;
            }
        }

        if (mcoinAccount != null) {
            BalanceGetJson.Request request = new BalanceGetJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(context);
            request.id = mcoinAccount.id;

            // The full account array rides along as the payload and comes back as the callback's
            // accounts argument.
            balanceApi.post2(
                    "/api/user/issuer/balance_home",
                    request.createParams(),
                    sourceAccounts,
                    balanceResponseCallback);
        }
    }

    public void cancel() {
        accountsApi.cancel();
        balanceApi.cancel();
    }

    /**
     * Calling start again replaces the listener, so only the latest callback receives balances
     * from later responses.
     */
    public void start(@NonNull SingleResultCallback<String> callback) {
        balanceListener = callback;
        fetchAccounts();
    }
}
