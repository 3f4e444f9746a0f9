/*
 * Fills a ListView with account rows through a chain of up to three requests started by load():
 * issuers, then accounts, then possibly one balance. Issuers are saved locally and later read back
 * by rebuildList, so the issuers step must succeed before any list is built. A failed issuers or
 * accounts request shows a message and ends the chain there. After the accounts arrive, they are
 * typed and saved, and the balance of the first __type 1 account may be fetched. applyBalance then
 * rebuilds the adapter from scratch and calls accountsListener. The public show flags are read at
 * rebuild time, so they take effect if set before the results arrive.
 */
package com.norvefen.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvefen.ServerConfig;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.BalanceGetJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.util.DialogHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Classe untuk menampilkan daftar account
 */
public class AccountList {

    private Context context;
    private View view;

    /**
     * Listener untuk dipanggil jika item di klik
     */
    public SingleResultCallback<AccountItem> itemListener;

    /**
     * Listener untuk dipanggil akun dimuat
     */
    public SingleResultCallback<AccountsGetAllJson.Item[]> accountsListener;

    /**
     * Field untuk memunculkan akun type 1
     */
    public boolean showAccountsType1 = true;

    /**
     * Field untuk memunculkan akun type 2
     */
    public boolean showAccountsType2 = true;

    /**
     * Field untuk memunculkan akun type 3
     */
    public boolean showAccountsType3 = true;

    /**
     * Field untuk memunculkan menu {Tambah}, type 1
     */
    public boolean showEmptyType1 = false;

    /**
     * Field untuk memunculkan menu {Tambah}, type 2
     */
    public boolean showEmptyType2 = false;

    /**
     * Field untuk memunculkan menu {Tambah}, type 3
     */
    public boolean showEmptyType3 = false;

    /**
     * Field untuk memunculkan default items seperti {Wallet}, {Bank Transfer, dll}
     */
    public boolean showDefaultItems = false;


    private DialogRequest<IssuersGetJson.Item[],Void> issuersLoader;
    private DialogRequest<AccountsGetAllJson.Item[], Void> accountsLoader;
    /**
     * The second type parameter carries the accounts array through the balance request, so it
     * comes back to balanceCallback as reqParam.
     */
    private DialogRequest<BalanceGetJson.Response, AccountsGetAllJson.Item[]> balanceLoader;
    private AccountAdapter adapter;


    public AccountList(Context context, View view, int userListViewId){
        //todo : inisialisasi requests
        this.context = context;
        this.view = view;

        // The loaders are created once here and reused by every load() call, which lets cancel()
        // reach whichever request is outstanding.
        issuersLoader = new DialogRequest<>(context, IssuersGetJson.Item[].class);
        accountsLoader = new DialogRequest<>(context, AccountsGetAllJson.Item[].class);
        balanceLoader = new DialogRequest<>(context, BalanceGetJson.Response.class);

        //todo : inisialisasi adapter
        ListView listView = (ListView) view.findViewById(userListViewId);
        // userListViewId is looked up inside view, not in the whole window. If no view has that
        // id, construction fails before any adapter exists.
        if (listView == null) {
            throw new RuntimeException("Invalid AccountListView layout");
        }
        adapter = new AccountAdapter(this.context);
        listView.setAdapter(adapter);

        // The click listener reads adapter rows by position, so it relies on the adapter set just
        // above.
        listView.setOnItemClickListener(createItemClickListener());
    }



    //region IMPLEMENTASI

    private void onIssuersLoaded(IssuersGetJson.Item[] issuers){
        // Saving must come before loadAccounts. rebuildList takes issuers from local storage, not
        // from this array.
        IssuersGetJson.saveLocal(context, issuers);
        loadAccounts();
    }

    private void onAccountsLoaded(AccountsGetAllJson.Item[] accounts){
        //todo : ambil balance untuk di form display nya.
        AccountTypeUtil.assignTypes(accounts);
        // The saved accounts are not read back anywhere in this class. The list is built from the
        // array passed along.
        AccountsGetAllJson.saveLocal(context, accounts);
        loadBalance(accounts);

    }

    private DetailedCallback<IssuersGetJson.Item[],Void> issuersCallback = new DetailedCallback<IssuersGetJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, IssuersGetJson.Item[] source, Void reqParam, String message) {
            if (status == ResultStatus.Success && source != null) {
                // A success status with a null body is treated as a failure.
                onIssuersLoaded(source);
            } else {
                // If message is null, string concatenation appends the text "null".
                DialogHelper.showMessage(context, view, "Gagal mengambil issuers. " + message);
            }
        }
    };

    private DetailedCallback<AccountsGetAllJson.Item[], Void> accountsCallback = new DetailedCallback<AccountsGetAllJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, AccountsGetAllJson.Item[] source, Void reqParam, String message) {
            if (status == ResultStatus.Success && source != null) {
                onAccountsLoaded(source);
            } else {
                DialogHelper.showMessage(context, view, "Gagal mengambil data akun. " + message);
            }
        }
    };

    private void loadIssuers(){
        //todo : load data issuers terlebih dahulu
        IssuersGetJson.Request request = new IssuersGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        String url = "/api/app_issuers";
        String title = "Mengambil issuers";

        this.issuersLoader.post3(url, request.createParams(),
                null, issuersCallback,
                title, true);
    }

    private void loadAccounts(){
        //todo : load data akun
        AccountsGetAllJson.Request request = new AccountsGetAllJson.Request();
        request.app_code = ServerConfig.getAppCode(context);
        request.access_token = LoginJson.Response.getAccessToken(context);
        String url = "/user/issuer_account/getall";
        String title = "Mengambil data akun";

        this.accountsLoader.post3(url, request.createParams(),
                null, accountsCallback,
                title, true);
    }

    private DetailedCallback<BalanceGetJson.Response, AccountsGetAllJson.Item[]> balanceCallback = new DetailedCallback<BalanceGetJson.Response, AccountsGetAllJson.Item[]>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable BalanceGetJson.Response source, @Nullable AccountsGetAllJson.Item[] reqParam, @Nullable String message) {
            // A failed balance request shows a message; the list is still rebuilt and
            // accountsListener is still called. reqParam carries the accounts array passed to post3
            // in loadBalance.
            if(status == ResultStatus.Success && source != null){
                applyBalance(source, reqParam);
            } else {
                DialogHelper.showMessage(context, view, "Gagal mengambil saldo. " + message);
                applyBalance(null, reqParam);
            }
        }
    };

    /**
     * When type 1 is shown, the list is built only after the balance of the first __type 1 account
     * arrives. With no such account, or when type 1 is hidden, no balance is fetched and the list
     * is built at once.
     */
    private void loadBalance( AccountsGetAllJson.Item[] accounts){
        if(showAccountsType1) {
            AccountsGetAllJson.Item balanceAccount = null;

            // accounts is non-null here, because accountsCallback only calls onAccountsLoaded with
            // a non-null body. Only the first match is used. For example, with __type values [2,
            // 1, 1], the id of the second element is sent.
            for (AccountsGetAllJson.Item acc : accounts) {
                if (acc.__type ==1) {
                    balanceAccount = acc;
                    break;
                }
            }

            if(balanceAccount != null){
                BalanceGetJson.Request balanceRequest = new BalanceGetJson.Request();
                balanceRequest.access_token = LoginJson.Response.getAccessToken(context);
                balanceRequest.id =  balanceAccount.id;
                // The return prevents the immediate applyBalance below, so the list is built once,
                // when balanceCallback runs.
                balanceLoader.post3("/api/user/issuer/balance_home", balanceRequest.createParams(), accounts, balanceCallback, "Mengambil Saldo", true);
                return;
            }
        }

        // This is reached when type 1 is hidden or no account has __type 1. The adapter's balance
        // field is then left unchanged.
        applyBalance(null, accounts);
    }

    /**
     * A null balance leaves adapter.currency at its previous value, and the list is still rebuilt.
     */
    private void applyBalance(@Nullable BalanceGetJson.Response balance, @Nullable AccountsGetAllJson.Item[] accounts){
        //todo : set balance ke adapter
        if(adapter != null && balance != null)
            adapter.currency = balance.balance;

        //todo : tambahkan list ke adapter
        rebuildList(accounts);

        // The listener gets the same array the list was built from. It can be null when
        // balanceCallback's reqParam is null.
        if(accountsListener != null)
            accountsListener.onResult(accounts);
    }

    /**
     * akun hanya ditampilkan untuk issuer yang namanya mengandung "arema". Locale.ENGLISH keeps the
     * lower-casing independent of the device locale.
     */
    static boolean showsAccounts(IssuersGetJson.Item issuer) {
        // TextUtils.isEmpty guards against a null or empty name, so such issuers never get
        // accounts. Because of the lower-casing, mixed-case names still match.
        return !(TextUtils.isEmpty(issuer.name)) &&
                (issuer.name.toLowerCase(Locale.ENGLISH).contains("arema"));
    }

    private void rebuildList(AccountsGetAllJson.Item[] accounts){
        // Clearing first means repeated load() calls replace the rows instead of appending to
        // them.
        adapter.clear();

        // With null accounts the list stays empty after the clear above.
        if(accounts != null) {

            //todo : ambil data issuers dari local
            IssuersGetJson.Item[] issuers = IssuersGetJson.getLocal(context);

            // If no issuers are stored, nothing is added, not even default items, because
            // addDefaultItems only runs inside this branch.
            if(issuers != null){
                for(IssuersGetJson.Item issuer : issuers){
                    // Only issuers that showsAccounts accepts get the accounts. For the rest
                    // accountList stays null, and that null is what their addTypeNItems call
                    // receives.
                    AccountsGetAllJson.Item[] accountList = null;
                    if (showsAccounts(issuer)) {
                        accountList = accounts;
                    }

                    // issuer_type values other than "1", "2" and "3" add no rows. A null
                    // issuer_type would throw NullPointerException, since switching on a String
                    // dereferences it.
                    switch (issuer.issuer_type){
                        case "1":
                        {
                            addType1Items(accountList, issuer);
                            break;
                        }
                        case "2":
                        {
                            addType2Items(accountList, issuer);
                            break;
                        }
                        case "3":
                        {
                            addType3Items(accountList, issuer);
                            break;
                        }
                    }
                }
                //todo : tambahkan default items sesuai "need-nya" saja
                addDefaultItems();
            }
        }
    }

    private void addType1Items(AccountsGetAllJson.Item[] accounts, IssuersGetJson.Item issuer){
        ArrayList<AccountsGetAllJson.Item> filteredItems = AccountTypeUtil.filterByType(1, accounts);
        // The placeholder branch also runs when type 1 accounts exist but showAccountsType1 is
        // false. For example, with two type 1 accounts, showAccountsType1 false and showEmptyType1
        // true, one placeholder row is added.
        if(filteredItems.size() > 0  && showAccountsType1){
            for(AccountsGetAllJson.Item item : filteredItems) {
                AccountItem parsedAccount = AccountItem.emoneyItem(item, issuer);
                adapter.add(parsedAccount);
            }
        }else if(showEmptyType1){
            // A null account makes emoneyItem build the add-account row for this issuer.
            adapter.add(AccountItem.emoneyItem(null, issuer));
        }
    }

    private void addType2Items(AccountsGetAllJson.Item[] accounts, IssuersGetJson.Item issuer){
        ArrayList<AccountsGetAllJson.Item> filteredItems = AccountTypeUtil.filterByType(2, accounts);
        // As with type 1, hiding type 2 while showEmptyType2 is true yields one placeholder even
        // when type 2 accounts exist.
        if(filteredItems.size() > 0  && showAccountsType2){
            for(AccountsGetAllJson.Item item : filteredItems) {
                AccountItem parsedAccount = AccountItem.debitItem(item, issuer);
                adapter.add(parsedAccount);
            }
        }else if(showEmptyType2){
            adapter.add(AccountItem.debitItem(null, issuer));
        }
    }

    private void addType3Items(AccountsGetAllJson.Item[] accounts, IssuersGetJson.Item issuer){
        ArrayList<AccountsGetAllJson.Item> filteredItems = AccountTypeUtil.filterByType(3, accounts);
        // The same rule applies to type 3: showEmptyType3 decides the row whenever the filtered
        // list is empty or type 3 is hidden.
        if(filteredItems.size() > 0  && showAccountsType3){
            for(AccountsGetAllJson.Item item : filteredItems) {
                AccountItem parsedAccount = AccountItem.creditItem(item, issuer);
                adapter.add(parsedAccount);
            }
        }else if(showEmptyType3){
            adapter.add(AccountItem.creditItem(null, issuer));
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null check covers rows the adapter returns as null. Clicks are ignored while
                // itemListener is unset.
                AccountItem account = adapter.getItem(position);
                if(account != null && itemListener != null)
                    itemListener.onResult(account);
            }
        };
    }

    private void addDefaultItems(){
        if(showDefaultItems){
            // Default group rows always come after every issuer's rows, in this fixed order.
            adapter.add(AccountItem.walletGroup());
            adapter.add(AccountItem.bankTransferGroup());
            adapter.add(AccountItem.merchantPaymentGroup());
            adapter.add(AccountItem.otherPaymentGroup());
        }
    }

    //endregion



    /**
     * Fungsi untuk load data dari server
     */
    public void load(){
        // Each call reruns the whole chain from issuers onward, reusing the same loaders.
        loadIssuers();
    }



    //region CLEAR

    public void cancel(){
        //todo : cancel request loaders
        issuersLoader.cancel();
        accountsLoader.cancel();
        // All three loaders are cancelled, because the chain may be waiting on any one of them.
        balanceLoader.cancel();
    }

    //endregion
}
