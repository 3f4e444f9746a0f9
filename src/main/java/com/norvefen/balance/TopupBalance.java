/*
 * Top-up screen that shows the current balance, lets the user build an amount with quick-add
 * buttons, and sends that amount to a payment confirmation screen. onCreate creates the credit
 * code dialog, its redeem service and the intro, wires every button, then starts an
 * AccountBalanceLoader whose callback writes the formatted balance into the view. Redeeming a
 * credit code goes from the link through the PIN-style dialog to the redeem service, and a success
 * restarts the balance loader to refresh the figure. The intro is shown only on first launch and
 * blocks the back button while visible.
 */
package com.norvefen.balance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.navigation.TopupRouter;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.voucher.RedeemVoucher;
import com.norvefen.transaction.TransactionCallbacks.ServiceCallback;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.ui.c.CurrencyWatcher;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;
import com.norvefen.voucher2.VoucherRequests;

import java.math.BigDecimal;

public class TopupBalance extends AppCompatActivity {

    public static int screenCode = ActivityHelper.classTagKey(TopupBalance.class, "3");

    private AccountBalanceLoader balanceLoader;
    private PinInputDialog creditCodeDialog;
    private RedeemVoucher creditCodeService;

    /**
     * The quick-add buttons add 20, 50 or 150 thousand; addAmount supplies the thousands.
     */
    private View.OnClickListener add20Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addAmount(20);
        }
    };
    private View.OnClickListener add50Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addAmount(50);
        }
    };
    private View.OnClickListener add150Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addAmount(150);
        }
    };
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener creditCodeLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCreditCodeDialog("");
        }
    };
    private PinInputDialog.PinListener dialogListener = new PinInputDialog.PinListener() {
        @Override
        public void onPinEntered(@NonNull String pinText) {
            applyCreditCode(pinText);
        }
    };
    /**
     * On a successful redeem the dialog closes and the balance is reloaded; on failure the dialog
     * stays open and shows the message.
     */
    private ServiceCallback creditCodeListener =
            new ServiceCallback() {
                @Override
                public void onSuccess(VoucherRequests.VoucherResponse response) {
                    creditCodeDialog.dismiss();
                    balanceLoader.start(balanceCallback);
                    DialogHelper.showNotice(
                            TopupBalance.this,
                            "Kode Kredit Berhasil Digunakan",
                            255);
                }

                @Override
                public void onError(String message) {
                    creditCodeDialog.showError(message);
                }
            };
    /**
     * Checks only that the field is non-empty, then opens PaymentConfirmation for a result, which
     * onActivityResult handles.
     */
    private View.OnClickListener addBalanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup contentView = ViewUtils.getContentView(TopupBalance.this);
            if (contentView != null) {
                String text = ViewUtils.getEditTextValue(contentView, R.id.inputBalance);
                if (TextUtils.isEmpty(text)) {
                    DialogHelper.showError(
                            TopupBalance.this,
                            ViewUtils.getContentView(TopupBalance.this),
                            "Jumlah atau Kode kosong.");
                } else {
                    PaymentConfirmation.PaymentInfo info =
                            new PaymentConfirmation.PaymentInfo();
                    // Removes every run of non-digits, so a formatted "Rp 50.000" becomes "50000".
                    info.amount = text.replaceAll("\\D+", "");
                    info.paymentType = "TOPUP";
                    info.issuerGroupId = "topupsaldo";
                    ActivityHelper.openActivityWithExtraForResult(
                            TopupBalance.this,
                            PaymentConfirmation.class,
                            PaymentConfirmation.EXTRA_PAYMENT_INFO,
                            info,
                            PaymentConfirmation.REQUEST_CODE_CONFIRM);
                }
            }
        }
    };
    private TopupIntro intro;
    /**
     * Receives the raw balance string from AccountBalanceLoader and formats it for display;
     * nothing is written if the content view is gone.
     */
    private SingleResultCallback<String> balanceCallback = new SingleResultCallback<String>() {
        @Override
        public void onResult(@Nullable String result) {
            ViewGroup v = ViewUtils.getContentView(TopupBalance.this);
            if (v != null) {
                ViewUtils.setText(v, R.id.txtAccountBalance, AmountFormatter.format(result));
            }
        }
    };

    /**
     * The toolbar's navigation icon closes the screen through closeListener, and the title comes
     * from a string resource in the layout rather than from the action bar.
     */
    private void setupToolbar() {
        ViewGroup v = ViewUtils.getContentView(this);
        if (v != null) {
            // Toolbar
            Toolbar tb = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
            setSupportActionBar(tb);
            if (tb != null) {
                tb.setNavigationOnClickListener(closeListener);
            }

            // ActionBar
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
            }

            // custom elems
            ViewUtils.setTextResourceById(v, R.id.txtTitle, R.string.show_balance);
        }
    }

    /**
     * Reads the current field text, keeps only digits, and adds difference thousands. Example:
     * "12.000" becomes 12000, difference 20 becomes 20000, and the field is set to "32000"; an
     * empty field counts as 0.
     */
    private void addAmount(int difference) {
        ViewGroup v = ViewUtils.getContentView(this);
        if (v != null) {
            String value = ViewUtils.getEditTextValue(v, R.id.inputBalance);

            String amountStr = value.replaceAll("[^0-9]", "");
            String amountOrZero = TextUtils.isEmpty(amountStr) ? "0" : amountStr;
            BigDecimal currentBd = new BigDecimal(amountOrZero);
            // Appending three zeros to the integer's text multiplies it by 1000 without int
            // arithmetic, and BigDecimal keeps the sum exact for long inputs.
            BigDecimal differenceBd = new BigDecimal(difference + "000");
            BigDecimal result = currentBd.add(differenceBd);
            EditText editText = ConversionUtils.castOrNull(
                    EditText.class, findViewById(R.id.inputBalance));
            if (editText != null) {
                editText.setText(result.toString());
            }
        }
    }

    private void setupAmountWatcher() {
        EditText editText = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.inputBalance));
        if (editText != null) {
            CurrencyWatcher watcher = new CurrencyWatcher(editText);
            editText.addTextChangedListener(watcher);
        }
    }

    private void setupPlaceholder() {
    }

    /**
     * The outcome arrives asynchronously at creditCodeListener.
     */
    private void applyCreditCode(String code) {
        creditCodeService.redeem(code, creditCodeListener);
    }

    /**
     * A missing preference counts as not shown; the flag is stored right after showing, so the
     * intro appears once even if the user leaves it early.
     */
    private void showIntroIfFirstTime() {
        Boolean isIntroShown = SecondaryPrefs.get(this, "BOOL_TOPUP_INTRO", Boolean.class);
        if (isIntroShown == null || !isIntroShown) {
            intro.show();
            SecondaryPrefs.put(this, "BOOL_TOPUP_INTRO", true, Boolean.class);
        }
    }

    /**
     * Fills the code field with prefill before opening the dialog; the in-screen link passes an
     * empty string so the dialog opens blank.
     */
    public void showCreditCodeDialog(@NonNull String prefill) {
        creditCodeDialog.setCreditCode(prefill);
        creditCodeDialog.showPinInput(getSupportFragmentManager(), dialogListener);
    }

    public void setAmount(String amount) {
        ViewUtils.setTextInContent(this, R.id.inputBalance, amount);
    }

    /**
     * A confirmed payment ends this screen and passes RESULT_OK back to whoever opened it; other
     * request codes and cancelled results leave the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PaymentConfirmation.REQUEST_CODE_CONFIRM) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == PaymentConfirmation.REQUEST_CODE_RESULT) {
            }
        }
    }

    /**
     * While the intro is visible, back presses are swallowed, so the tutorial can only be left
     * with its continue button.
     */
    @Override
    public void onBackPressed() {
        if (intro != null) {
            if (!intro.isShown()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_topup_balance);

        AppUtils.lockOrientation(this);

        ViewGroup contentView = ViewUtils.getContentView(this);
        // All setup, including the balance loader, happens only when the content view exists.
        if (contentView != null) {
            // The dialog and redeem service must exist before the credit code link can be tapped,
            // since its listener uses both.
            creditCodeDialog = new PinInputDialog();
            creditCodeDialog.enableCreditMode();
            creditCodeService = new RedeemVoucher(this);

            intro = new TopupIntro(this, getSupportFragmentManager());

            ViewUtils.setClickListener(contentView, R.id.viewAppDimmer, closeListener);
            ViewUtils.setClickListener(contentView, R.id.btnAdd20rb, add20Listener);
            ViewUtils.setClickListener(contentView, R.id.btnAdd50rb, add50Listener);
            ViewUtils.setClickListener(contentView, R.id.btnAdd150rb, add150Listener);
            ViewUtils.setClickListener(contentView, R.id.txtCreditCodeLink, creditCodeLinkListener);
            ViewUtils.setClickListener(contentView, R.id.btnAddBalance, addBalanceListener);

            setupToolbar();
            setupAmountWatcher();
            setupPlaceholder();

            // The loader anchors its retry errors to the content view.
            balanceLoader = new AccountBalanceLoader(this, contentView);
            balanceLoader.start(balanceCallback);

            // Runs after the intro object is created above, which showIntroIfFirstTime depends on.
            showIntroIfFirstTime();

            new TopupRouter(this).register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending account and balance requests are cancelled when the screen is destroyed.
        balanceLoader.cancel();
    }
}
