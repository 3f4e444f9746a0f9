/*
 * Builds the side menu and keeps its balance header current. Each resume asks for the profile and
 * the account list together. The profile reply stores the full name; the account reply saves the
 * accounts, picks the first whose __type is 1 and requests that account's balance. Each path ends
 * in rebuildMenu, which clears the adapter and adds every row again, so one resume can rebuild the
 * menu twice. onActivityCreated has to run first, because it creates the request objects, the
 * adapter and the login helper.
 */
package com.norvefen.sidebar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.TopupBalance;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.login.LoginHelper;
import com.norvefen.login.Logout;
import com.norvefen.maintab.MainTabController;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.BalanceGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.referral.Referral;
import com.norvefen.settings2.About;
import com.norvefen.settings2.BiodataNewUI;
import com.norvefen.settings2.ContactUsHelper;
import com.norvefen.settings2.Settings;
import com.norvefen.util.AmountFormatter;

public class SidebarFragment extends Fragment {
    private PostRequest<AccountsGetAllJson.Item[], Void> accountsApi;
    private PostRequest<BalanceGetJson.Response, Void> balanceApi;

    private SidebarAdapter adapter;
    private LoginHelper loginHelper;
    /**
     * Set from the profile reply; while it is null, the profile row is left out of the menu.
     */
    private String fullName;
    /**
     * Set from outside; when present, it is refreshed after a click on an item whose closeOnClick
     * is true.
     */
    public MainTabController mainTab;

    @Nullable
    private AccountsGetAllJson.Item pickIssuerAccount(AccountsGetAllJson.Item[] items) {
        AccountTypeUtil.assignTypes(items);
        AccountsGetAllJson.saveLocal(getContext(), items);

        for (AccountsGetAllJson.Item account : items)
            if (account.__type == 1)
                return account;

        return null;
    }

    private void loadBalance(AccountsGetAllJson.Item account) {
        BalanceGetJson.Request req = new BalanceGetJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(getContext());
        req.id = account.id;
        balanceApi.post2("/api/user/issuer/balance_home", req.createParams(), null, balanceCallback);
    }

    private void fetchProfile() {
        loginHelper.loadProfile(getActivity(), profileCallback);
    }

    private void rebuildMenu() {
        // The adapter only exists once onActivityCreated has found a view; replies that come
        // earlier change nothing.
        if (adapter == null) return;

        // Clearing first keeps rows from doubling, because each reply rebuilds the whole menu.
        adapter.clear();

        // Header row: opens TopupBalance, shows its arrow and does not refresh the main tab; the
        // adapter's balance text appears under its title.
        SidebarItem balanceItem = new SidebarItem(SidebarItem.ItemType.Header,
                getString(R.string.credit_balance), R.drawable.ic_sidebar, TopupBalance.class,
                null, null, true, false);
        adapter.add(balanceItem);

        adapter.add(SidebarItem.ofGroup(getString(R.string.sidebar_my_profile)));
        if (fullName != null)
            adapter.add(SidebarItem.ofActivity(fullName, R.drawable.ic_sidebar_profile, BiodataNewUI.class));
        // Wishlist is a URL row built with the full constructor so that it shows the arrow and
        // refreshes the main tab, which ofUrl does not.
        adapter.add(new SidebarItem(SidebarItem.ItemType.Item, getString(R.string.wishlist), R.drawable.ic_sidebar_shopping_list, null, "/products/wishlist", null, true, true));
        adapter.add(SidebarItem.ofActivity(getString(R.string.referal), R.drawable.ic_sidebar_invite_friend, Referral.class));

        adapter.add(SidebarItem.ofGroup(getString(R.string.information)));
        adapter.add(SidebarItem.ofActivity(getString(R.string.contact_us), R.drawable.ic_sidebar_contact_us, ContactUsHelper.class));
        adapter.add(SidebarItem.ofUrl(getString(R.string.help), R.drawable.ic_sidebar_help, getString(R.string.help_link)));
        adapter.add(SidebarItem.ofActivity(getString(R.string.about_app), R.drawable.ic_sidebar_about, About.class));

        adapter.add(SidebarItem.ofGroup(getString(R.string.settings)));
        adapter.add(SidebarItem.ofActivity(getString(R.string.settings), R.drawable.ic_sidebar_settings, Settings.class));
        // The exit row runs logoutAction instead of opening a screen, has no arrow and refreshes
        // the main tab after a click.
        adapter.add(new SidebarItem(SidebarItem.ItemType.Item, getString(R.string.sidebar_exit), R.drawable.ic_sidebar_exit,
                null, null, logoutAction, false, true));
        adapter.notifyDataSetChanged();
    }

    /**
     * A null result still rebuilds the menu, keeping the last full name known.
     */
    private SingleResultCallback<ProfileGetJson.Response> profileCallback = new SingleResultCallback<ProfileGetJson.Response>() {
        @Override
        public void onResult(ProfileGetJson.Response result) {
            if (result != null)
                fullName = result.fullname;
            rebuildMenu();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            SidebarItem item = (SidebarItem)adapter.getItem(position);
            item.open(getActivity());
            if (item.closeOnClick && mainTab != null)
                mainTab.refresh();
        }
    };

    private SingleResultCallback<Activity> logoutAction = new SingleResultCallback<Activity>() {
        @Override
        public void onResult(Activity result) {
            Logout.showLogoutDialog(result);
        }
    };

    private DetailedCallback<AccountsGetAllJson.Item[], Void> accountsCallback = new DetailedCallback<AccountsGetAllJson.Item[], Void>() {
        @Override
        public void onResult(
                @NonNull ResultStatus status, AccountsGetAllJson.Item[] data, Void extra, String message) {
            // isAdded guards the getContext and getString calls further on, which need the
            // fragment to be attached.
            if (isAdded()) {
                if (status == ResultStatus.Success && data != null) {
                    AccountsGetAllJson.Item issuerAccount = pickIssuerAccount(data);
                    // When an issuer account is found, balanceCallback does the rebuild; on
                    // failure, missing data or no match, the menu is rebuilt at once without a new
                    // balance.
                    if (issuerAccount != null) {
                        loadBalance(issuerAccount);
                        return;
                    }
                }
                rebuildMenu();
            }
        }
    };

    private DetailedCallback<BalanceGetJson.Response, Void> balanceCallback = new DetailedCallback<BalanceGetJson.Response, Void>() {
        @Override
        public void onResult(
                @NonNull ResultStatus status, @Nullable BalanceGetJson.Response data, Void extra, @Nullable String message) {
            if (isAdded()) {
                // On failure the previous balance text stays, and the menu is still rebuilt.
                if (status == ResultStatus.Success && data != null && adapter != null)
                    adapter.balance = AmountFormatter.format(data.balance);
                rebuildMenu();
            }
        }
    };

    private void fetchAccounts()
    {
        AccountsGetAllJson.Request req = new AccountsGetAllJson.Request();
        req.app_code = ServerConfig.getAppCode(getContext());
        req.access_token = LoginJson.Response.getAccessToken(getContext());
        accountsApi.post2("/user/issuer_account/getall", req.createParams(), null, accountsCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null) {
            accountsApi = new PostRequest<>(getContext(), AccountsGetAllJson.Item[].class);
            balanceApi = new PostRequest<>(getContext(), BalanceGetJson.Response.class);

            ListView listView = (ListView)view.findViewById(R.id.listSidebar);
            adapter = new SidebarAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);

            loginHelper = new LoginHelper(getActivity());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_sidebar_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending account and balance requests are cancelled and the login helper released;
        // onResume starts both loads again.
        accountsApi.cancel();
        balanceApi.cancel();
        loginHelper.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both replies can arrive in either order, and each path ends in a rebuild.
        fetchProfile();
        fetchAccounts();
    }
}
