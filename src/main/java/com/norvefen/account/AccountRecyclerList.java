package com.norvefen.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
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
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;

import java.util.ArrayList;

/**
 * Classe untuk menampilkan daftar account
 */
public class AccountRecyclerList {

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
    public boolean showAccountsType2 = false;

    /**
     * Field untuk memunculkan akun type 3
     */
    public boolean showAccountsType3 = false;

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

    /**
     * This field is private and never changed in this class, so the checkbox of every row is
     * always hidden.
     */
    private boolean hideCheckboxes = true;


    private DialogRequest<IssuersGetJson.Item[],Void> issuersLoader;
    private DialogRequest<AccountsGetAllJson.Item[], Void> accountsLoader;
    private DialogRequest<BalanceGetJson.Response, AccountsGetAllJson.Item[]> balanceLoader;
    private RecyclerAccountAdapter adapter;


    /**
     * Uses the same loaders as AccountList, but shows the items in a horizontal RecyclerView.
     * userListViewId must name a RecyclerView inside view, or a RuntimeException is thrown.
     */
    public AccountRecyclerList(Context context, View view, int userListViewId){
        //todo : inisialisasi requests
        this.context = context;
        this.view = view;

        issuersLoader = new DialogRequest<>(context, IssuersGetJson.Item[].class);
        accountsLoader = new DialogRequest<>(context, AccountsGetAllJson.Item[].class);
        balanceLoader = new DialogRequest<>(context, BalanceGetJson.Response.class);

        //todo : inisialisasi adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(userListViewId);
        if (recyclerView == null) {
            throw new RuntimeException("Invalid AccountListView layout");
        }
        adapter = new RecyclerAccountAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // The adapter keeps this listener and attaches it to every row in bindItem.
        adapter.setItemClickListener(createItemClickListener());
    }


    /**
     * castOrNull leaves a field null when the view is missing or has another type. bindItem uses
     * all four without null checks, so d_item_account must contain each of them with the right
     * type.
     */
    private class AccountViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final TextView titleText;
        private final TextView bottomText;
        private final ImageView iconImage;

        public AccountViewHolder(View itemView) {
            super(itemView);
            checkBox = ConversionUtils.castOrNull(CheckBox.class, itemView.findViewById(R.id.checkbox));
            titleText = ConversionUtils.castOrNull(TextView.class, itemView.findViewById(R.id.textTitle));
            bottomText = ConversionUtils.castOrNull(TextView.class, itemView.findViewById(R.id.textBottom));
            iconImage = ConversionUtils.castOrNull(ImageView.class, itemView.findViewById(R.id.imageIcon));
        }
    }

    /**
     * Raw RecyclerView.Adapter, so onBindViewHolder has to cast. The cast holds because
     * onCreateViewHolder only ever creates AccountViewHolder.
     */
    private class RecyclerAccountAdapter extends RecyclerView.Adapter {

        ArrayList<AccountItem> items = new ArrayList<>();
        public String balance;
        private AdapterView.OnItemClickListener itemClickListener;

        public AccountItem getItem(int position) {
            return items.get(position);
        }

        public AccountViewHolder newViewHolder(ViewGroup parent, int i) {
            View v =  LayoutInflater.from(context).inflate(R.layout.d_item_account, parent, false);
            return new AccountViewHolder(v);
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener){
            this.itemClickListener = itemClickListener;
        }

        /**
         * Skips the same AccountItem instance if it is already listed (AccountItem keeps Object's
         * equals). The full refresh runs even when nothing was added.
         */
        public void addItem(AccountItem item){
            if(!items.contains(item))
                items.add(item);
            notifyDataSetChanged();
        }

        public void bindItem(final AccountViewHolder holder, int position) {

            holder.iconImage.setImageResource(items.get(position).iconRes);
            holder.bottomText.setText(items.get(position).account.name());
            holder.titleText.setText(items.get(position).title);

            //todo : set onItemClickListener on each item
            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time because the position given to
                    // bindItem goes stale once items change. Parent, view and id are placeholders;
                    // the listener from createItemClickListener reads only the position.
                    itemClickListener.onItemClick(null, null, holder.getAdapterPosition(), 0);
                }
            });


            //todo : checkboxes
            if(hideCheckboxes){
                //checkbox must be hidden
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AccountViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }
    }




    //region IMPLEMENTASI

    private void onIssuersLoaded(IssuersGetJson.Item[] issuers){
        // Issuers are saved before accounts are requested because rebuildList reads them back from
        // local storage.
        IssuersGetJson.saveLocal(context, issuers);
        loadAccounts();
    }

    /**
     * AccountTypeUtil.assignTypes runs before loadBalance, which selects the balance account by
     * __type.
     */
    private void onAccountsLoaded(AccountsGetAllJson.Item[] accounts){
        //todo : ambil balance untuk di form display nya.
        AccountTypeUtil.assignTypes(accounts);
        AccountsGetAllJson.saveLocal(context, accounts);
        loadBalance(accounts);

    }

    private DetailedCallback<IssuersGetJson.Item[],Void> issuersCallback = new DetailedCallback<IssuersGetJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, IssuersGetJson.Item[] source, Void reqParam, String message) {
            if (status == ResultStatus.Success && source != null) {
                onIssuersLoaded(source);
            } else {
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
            // accountsListener is still called.
            if(status == ResultStatus.Success && source != null){
                applyBalance(source, reqParam);
            } else {
                DialogHelper.showMessage(context, view, "Gagal mengambil saldo. " + message);
                applyBalance(null, reqParam);
            }
        }
    };

    /**
     * Unlike AccountList, the balance is always fetched, whatever showAccountsType1 says, using
     * the first __type 1 account. With no such account, or when the balance request fails, the
     * list is rebuilt without a balance and accountsListener is still called.
     */
    private void loadBalance(AccountsGetAllJson.Item[] accounts){
        AccountsGetAllJson.Item balanceAccount = null;

        // ambil akun pertama dengan __type 1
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
            balanceLoader.post3("/api/user/issuer/balance_home", balanceRequest.createParams(), accounts, balanceCallback, "Mengambil Saldo", true);
        } else {
            applyBalance(null, accounts);
        }
    }

    /**
     * A null balance, as with no balance account or a failed request, keeps the value the adapter
     * already had. The list is rebuilt before accountsListener runs.
     */
    private void applyBalance(@Nullable BalanceGetJson.Response balance, @Nullable AccountsGetAllJson.Item[] accounts){
        //todo : set balance ke adapter
        if(adapter != null && balance != null)
            adapter.balance = balance.balance;

        //todo : tambahkan list ke adapter
        rebuildList(accounts);

        if(accountsListener != null)
            accountsListener.onResult(accounts);
    }

    /**
     * Unlike AccountList, default items are added whenever accounts is non-null, even when no
     * issuers are stored locally. If accounts is null the list stays empty.
     */
    private void rebuildList(AccountsGetAllJson.Item[] accounts){
        adapter.clearItems();

        if(accounts != null) {

            //todo : ambil data issuers dari local
            IssuersGetJson.Item[] issuers = IssuersGetJson.getLocal(context);

            if(issuers != null){
                for(IssuersGetJson.Item issuer : issuers){
                    // As in AccountList, only the issuers it shows accounts for get them; the
                    // others receive null.
                    AccountsGetAllJson.Item[] accountList = AccountList.showsAccounts(issuer) ? accounts : null;

                    // A null issuer_type throws NullPointerException in the string switch. Unknown
                    // types add nothing.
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
            }
            //todo : tambahkan default items sesuai "need-nya" saja
            addDefaultItems();
        }
    }

    /**
     * Type 1 has no placeholder: nothing is added when type 1 is hidden or has no accounts.
     */
    private void addType1Items(AccountsGetAllJson.Item[] accounts, IssuersGetJson.Item issuer){
        if(showAccountsType1){
            ArrayList<AccountsGetAllJson.Item> filteredItems = AccountTypeUtil.filterByType(1, accounts);
            for(AccountsGetAllJson.Item item : filteredItems) {
                AccountItem parsedAccount = AccountItem.emoneyItem(item, issuer);
                adapter.addItem(parsedAccount);
            }
        }
    }

    /**
     * The placeholder appears only when there are no type 2 accounts at all. If such accounts
     * exist but showAccountsType2 is false, nothing is added for this issuer. Type 3 below follows
     * the same rule.
     */
    private void addType2Items(AccountsGetAllJson.Item[] accounts, IssuersGetJson.Item issuer){
        ArrayList<AccountsGetAllJson.Item> filteredItems = AccountTypeUtil.filterByType(2, accounts);
        if(filteredItems.size() > 0){
            if(showAccountsType2){
                for(AccountsGetAllJson.Item item : filteredItems) {
                    AccountItem parsedAccount = AccountItem.debitItem(item, issuer);
                    adapter.addItem(parsedAccount);
                }
            }
        }else if(showEmptyType2){
            adapter.addItem(AccountItem.debitItem(null, issuer));
        }
    }

    private void addType3Items(AccountsGetAllJson.Item[] accounts, IssuersGetJson.Item issuer){
        ArrayList<AccountsGetAllJson.Item> filteredItems = AccountTypeUtil.filterByType(3, accounts);
        if(filteredItems.size() > 0){
            if(showAccountsType3){
                for(AccountsGetAllJson.Item item : filteredItems) {
                    AccountItem parsedAccount = AccountItem.creditItem(item, issuer);
                    adapter.addItem(parsedAccount);
                }
            }
        }else if(showEmptyType3){
            adapter.addItem(AccountItem.creditItem(null, issuer));
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountItem account = adapter.getItem(position);
                if(account != null && itemListener != null)
                    itemListener.onResult(account);
            }
        };
    }

    /**
     * Appended last, after all issuer items, always in this order.
     */
    private void addDefaultItems(){
        if(showDefaultItems){
            adapter.addItem(AccountItem.walletGroup());
            adapter.addItem(AccountItem.bankTransferGroup());
            adapter.addItem(AccountItem.merchantPaymentGroup());
            adapter.addItem(AccountItem.otherPaymentGroup());
        }
    }

    //endregion



    /**
     * Fungsi untuk load data dari server
     */
    public void load(){
        loadIssuers();
    }



    //region CLEAR

    public void cancel(){
        //todo : cancel request loaders
        issuersLoader.cancel();
        accountsLoader.cancel();
        balanceLoader.cancel();
    }

    //endregion
}
