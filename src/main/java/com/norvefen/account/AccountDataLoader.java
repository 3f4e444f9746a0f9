/*
 * Fetches accounts, issuers or issuer groups from the server with DialogRequest and hands each
 * result to a callback the caller supplies. Each fetch method stores its callback in a field and
 * then posts the request. The matching response-callback field reads that stored callback when the
 * reply arrives, so a second fetch of the same kind before the first reply changes which callback
 * is told. On success, accounts and issuers are also saved locally, and accounts first go through
 * AccountTypeUtil.assignTypes.
 */
package com.norvefen.account;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norvefen.ServerConfig;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.IssuersGroupJson;
import com.norvefen.model.restapi.LoginJson;

public class AccountDataLoader {
    private Context context;
    /**
     * The issuers and accounts loaders are created anew on every fetch. loadIssuers and
     * loadAccounts dereference them, so those methods may only run after the matching fetch method
     * has set them.
     */
    private DialogRequest<IssuersGetJson.Item[], Void> issuersLoader;
    private DialogRequest<AccountsGetAllJson.Item[], Void> accountsLoader;
    private IssuersCallback issuersCallback;
    private AccountsCallback accountsCallback;
    /**
     * Shared by all fetchIssuerGroups calls. That method keeps its loader in a local variable, so
     * only the callback outlives the call.
     */
    private IssuerGroupCallback groupsCallback;

    public AccountDataLoader(Context context) {
        this.context = context;
    }

    private void loadAccounts(){
        AccountsGetAllJson.Request request = new AccountsGetAllJson.Request();
        // The accounts request sends both the app code and the access token. The issuers request
        // sends only the token.
        request.app_code = ServerConfig.getAppCode(context);
        request.access_token = LoginJson.Response.getAccessToken(context);
        String url = "/user/issuer_account/getall";
        String title = "Mengambil akun";

        // The null third argument means reqParam arrives as null in accountsResponseCallback.
        this.accountsLoader.post3(url, request.createParams(),
                null, accountsResponseCallback,
                title, true);
    }

    private void loadIssuers(){
        IssuersGetJson.Request request = new IssuersGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        String url = "/api/app_issuers";
        String title = "Mengambil issuers";

        this.issuersLoader.post3(url, request.createParams(),
                null, issuersResponseCallback,
                title, true);
    }

    public void fetchAccounts(AccountsCallback callback){
        // The loader must exist before loadAccounts runs, because loadAccounts posts through this
        // field.
        accountsLoader = new DialogRequest<>(context, AccountsGetAllJson.Item[].class);
        accountsCallback = callback;
        loadAccounts();
    }

    public void fetchIssuers(IssuersCallback callback){
        issuersLoader = new DialogRequest<>(context, IssuersGetJson.Item[].class);
        issuersCallback = callback;
        loadIssuers();
    }

    public void fetchIssuerGroups(String trx_type, IssuerGroupCallback callback){
        DialogRequest<IssuersGroupJson.Response,Void> groupsLoader = new DialogRequest<>(context, IssuersGroupJson.Response.class);
        groupsCallback = callback;

        IssuersGroupJson.Request request = new IssuersGroupJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.trx_type = trx_type;
        String url = "/api/issuers/groups";
        String title = "Mengambil issuers";

        groupsLoader.post3(url, request.createParams(),
                                       null, groupsResponseCallback,
                title, true);
    }


    private DetailedCallback<IssuersGroupJson.Response, Void> groupsResponseCallback = new DetailedCallback<IssuersGroupJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, IssuersGroupJson.Response source, Void reqParam, String message) {
            // There are two checks. The transport must succeed with a non-null body, and the
            // body's own status must equal "OK". The comparison is case-sensitive, and a null
            // status counts as not OK.
            if(status == ResultStatus.Success && source != null){
                if("OK".equals(source.status)){
                    groupsCallback.onGroupsLoaded(source);
                }else{
                    // The server answered but refused, so the server's message is passed on rather
                    // than the transport one.
                    groupsCallback.onError(source.message);
                }
            }else{
                // The transport failed or returned no body. message may be null here.
                groupsCallback.onError(message);
            }
        }
    };

    private DetailedCallback<AccountsGetAllJson.Item[], Void> accountsResponseCallback = new DetailedCallback<AccountsGetAllJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, AccountsGetAllJson.Item[] source, Void reqParam, String message) {
            if(status == ResultStatus.Success && source != null){
                // assignTypes runs before saving and before the callback, so both the stored copy
                // and the caller see the same array after it.
                AccountTypeUtil.assignTypes(source);
                AccountsGetAllJson.saveLocal(context, source);
                accountsCallback.onAccountsLoaded(source);
            }else{
                accountsCallback.onError(message);
            }
        }
    };

    private DetailedCallback<IssuersGetJson.Item[], Void> issuersResponseCallback = new DetailedCallback<IssuersGetJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, IssuersGetJson.Item[] source, Void reqParam, String message) {
            if(status == ResultStatus.Success && source != null){
                // Issuers are stored before the caller is told. A caller that reads the local copy
                // inside onIssuersLoaded therefore already sees this result.
                IssuersGetJson.saveLocal(context, source);
                issuersCallback.onIssuersLoaded(source);
            }else{
                issuersCallback.onError(message);
            }
        }
    };


    public interface IssuersCallback{
        void onIssuersLoaded(IssuersGetJson.Item[] issuers);
        void onError(String message);
    }

    public interface AccountsCallback {
        void onAccountsLoaded(AccountsGetAllJson.Item[] accounts);
        void onError(String message);
    }

    public interface IssuerGroupCallback {
        void onGroupsLoaded(IssuersGroupJson.Response groupResponse);
        void onError(String message);
    }
}
