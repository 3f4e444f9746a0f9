/*
 * Shows the accounts loaded by an AccountRecyclerList and offers buttons that open bottom sheets
 * for adding an e-money, credit-card or debit-card account. onCreate wires the click listeners on
 * the content view, sets up the toolbar and title, and starts the load. The list's
 * accountsListener hides the loading layout and shows the account count once items arrive. onPause
 * cancels the load and remembers whether it had finished, and onResume restarts it only when it
 * had not. Tapping an item opens AccountDetails2 with that item as an extra.
 */
package com.norvefen.paymentaccount;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.account.AccountDetails2;
import com.norvefen.account.AccountItem;
import com.norvefen.account.AccountRecyclerList;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

@Deprecated
public class PaymentAccount extends AppCompatActivity {

    /**
     * Created in onCreate after the content-view check. onPause and onResume call into it, so both
     * assume onCreate got that far.
     */
    private AccountRecyclerList accountList;

    /**
     * Set to true by accountsListener when items arrive. onPause reads it to decide whether a
     * cancelled load must be restarted.
     */
    private boolean accountsLoaded;

    /**
     * True only between a pause that cut off an unfinished load and the next onResume, which
     * clears it before reloading.
     */
    private boolean loadCancelled;

    /**
     * Attached to viewAppDimmer in onCreate and hands control to AppToolbar through
     * ActivityHelper.replaceActivity.
     */
    private View.OnClickListener appToolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.replaceActivity(PaymentAccount.this, AppToolbar.class);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Returns before touching the toolbar when there is no content view. The toolbar's navigation
     * button closes the screen, and txtTitle gets the account_wallet string.
     */
    private void setupToolbar() {
        ViewGroup contentView = ViewUtils.getContentView(PaymentAccount.this);
        if (contentView == null) return;

        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(backClickListener);
        }

        ViewUtils.setTextResourceById(contentView, R.id.txtTitle, R.string.account_wallet);
    }

    /**
     * Each lookup is guarded, so a layout without txtTitleColored is left as it is instead of
     * failing.
     */
    private void styleTitle() {
        View root = ViewUtils.getContentView(PaymentAccount.this);
        if (root == null) return;

        TextView title = ConversionUtils.castOrNull(TextView.class, root.findViewById(R.id.txtTitleColored));
        if (title != null) {
            title.setTextColor(ContextCompat.getColor(this, R.color.secondary_color));
        }
    }

    /**
     * Given to the list as itemListener. The selected AccountItem travels to AccountDetails2 under
     * AccountDetails2.stateKey.
     */
    private SingleResultCallback<AccountItem> accountSelectListener = new SingleResultCallback<AccountItem>() {
        @Override
        public void onResult(AccountItem selected) {
            ActivityHelper.openActivityWithExtra(PaymentAccount.this,
                    AccountDetails2.class, AccountDetails2.stateKey, selected);
        }
    };

    private View.OnClickListener addEmoneyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddWalletBottomSheet addBalance = new AddWalletBottomSheet();
            addBalance.show(getSupportFragmentManager(), "awd");
        }
    };

    private View.OnClickListener addCreditCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both card buttons share AddCardBottomSheet. Argument 0 is used for the credit-card
            // button and 1 for the debit-card button, and all three sheets use the tag "awd".
            AddCardBottomSheet cardBtmSheet = AddCardBottomSheet.newInstance(0);
            cardBtmSheet.show(getSupportFragmentManager(), "awd");
        }
    };

    private View.OnClickListener addDebitCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddCardBottomSheet cardBtmSheet = AddCardBottomSheet.newInstance(1);
            cardBtmSheet.show(getSupportFragmentManager(), "awd");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_payment_account_view);
        // Orientation is locked right after the layout is set.
        AppUtils.lockOrientation(this);

        final ViewGroup root = ViewUtils.getContentView(this);
        // Without a content view nothing is wired and no load starts.
        if (root == null) return;

        ViewUtils.setClickListener(root, R.id.viewAppDimmer, appToolbarClickListener);

        setupToolbar();

        ViewUtils.setClickListener(root, R.id.buttonAddEM, addEmoneyClickListener);
        ViewUtils.setClickListener(root, R.id.buttonAddCC, addCreditCardClickListener);
        ViewUtils.setClickListener(root, R.id.buttonAddDC, addDebitCardClickListener);

        styleTitle();

        // The list gets the content view and R.id.listAccount as the place it renders into.
        accountList = new AccountRecyclerList(
                this, ViewUtils.getContentView(this),
                R.id.listAccount
        );
        accountList.itemListener = accountSelectListener;
        accountList.accountsListener = new SingleResultCallback<AccountsGetAllJson.Item[]>() {
            @Override
            public void onResult(AccountsGetAllJson.Item[] items) {
                accountsLoaded = true;
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                // The count comes straight from items.length: three accounts give a label ending
                // in "(3)".
                ViewUtils.setText(root, R.id.textAccountCount, "Akun Terdaftar (" + items.length + ")");
            }
        };
        // The first load starts here; onResume restarts it if a pause cancelled it.
        accountList.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadCancelled) {
            loadCancelled = false;
            accountList.load();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending account load when the screen leaves the foreground. An unfinished load
        // is restarted in onResume.
        accountList.cancel();
        // Pausing before data arrives sets this to true, and the next resume reloads. Pausing
        // after data arrived sets it to false, and no reload happens.
        loadCancelled = !accountsLoaded;
    }
}
