/*
 * Base activity for confirming an external-account payment, generic in the transaction response
 * type R and the top-up payload type T. onCreate reads a Selection from the launching intent. When
 * it holds a product order, an inquiry runs first; its response, kept in SavedState and saved as
 * JSON, feeds the summary and later the transaction request built by the subclass after passcode
 * entry. Without a product order, continue asks for a PIN and pays through the bill or prepaid
 * API, chosen by the account's payment type.
 */
package com.norvefen.account.external;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.bill.FinnetTopUpPayer;
import com.norvefen.prepaid.FinnetPrepaidPayment;
import com.norvefen.model.restapi.BillTransactionJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.PrepaidTransactionJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.product.ProductConfirm;
import com.norvefen.product.ProductPrices;
import com.norvefen.transaction.ProductTransactionHelper;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public abstract class PaymentConfirmBase<R, T> extends AppCompatActivity {

    /**
     * Bundle key for the Gson-serialised SavedState.
     */
    private static final String STATE_KEY = PaymentConfirmBase.class.getName() + "cStateKey";

    /**
     * Payload passed in the launch intent under getTransactionKey(). A non-null product2 selects
     * the inquiry-and-passcode path; otherwise amount, accountEntry and the bill or prepaid
     * request drive the PIN path.
     */
    public static class Selection extends ProductConfirm.ProductOrder {
        public String amount;
        public IssuersGetJson.Item issuer;
        public ExternalAccountList.AccountSelection2 accountEntry;
        public ProductConfirm.ProductOrder product2;
        public BillTransactionJson.Request billRequest;
        public PrepaidTransactionJson.Request prepaidRequest;

    }

    /**
     * Holds only the inquiry response, written to the bundle in onSaveInstanceState and read back
     * in onCreate.
     */
    private class SavedState {
        public ProductInquiryJson.Response response;
    }

    private DialogRequest<ProductInquiryJson.Response, Void> inquiryTask;
    private DialogRequest<R, Void> trxTask;
    private PinInputDialog passwordDialog;
    private FinnetPrepaidPayment prepaidApi;
    private FinnetTopUpPayer billApi;
    private Selection selection;
    private SavedState state;
    /**
     * inquiryPending is true from startInquiry until inquiryCallback runs; onPause copies it into
     * inquiryCancelled, so onResume restarts an inquiry that the pause cut off.
     */
    private boolean inquiryPending;
    private boolean inquiryCancelled;

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Product orders go through the passcode screen, finished in onActivityResult; all
            // other orders go through the PIN dialog.
            if (selection.product2 != null) {
                PasscodeInput.start(PaymentConfirmBase.this);
            } else {
                confirmPayment();
            }
        }
    };

    protected DetailedCallback<ProductInquiryJson.Response, Void> inquiryCallback = new DetailedCallback<ProductInquiryJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, ProductInquiryJson.Response response, Void payload, String errorMessage) {
            inquiryPending = false;
            // The inquiry is accepted only when the call succeeded and the body reports OK with an
            // entry; in every other case state.response keeps its previous value and an error
            // dialog is shown.
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status) && response.entry != null) {
                state.response = response;

                bindPaymentSummary();
            } else {
                // After a successful call, the server's message replaces errorMessage; with no
                // body it becomes null, which string concatenation renders as the text "null".
                String actualErrorMessage = errorMessage;
                if (status == ResultStatus.Success) {
                    if (response != null) {
                        actualErrorMessage = response.message;
                    } else {
                        actualErrorMessage = null;
                    }
                }

                DialogHelper.showDialog(PaymentConfirmBase.this, ViewUtils.getContentView(PaymentConfirmBase.this),
                        "Gagal mengambil inkuiri. " + actualErrorMessage);
            }
        }
    };

    /**
     * Forwards transaction results to the overridable onResult, so subclasses receive them.
     */
    private DetailedCallback<R, Void> trxCallback = new DetailedCallback<R, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, R response, Void payload, String errorMessage) {
            PaymentConfirmBase.this.onResult(status, response, payload, errorMessage);
        }
    };

    /**
     * The bill and prepaid callbacks behave the same way; they differ only in the callback type
     * that each API takes.
     */
    private TransactionCallbacks.TopUpFinnetTypedCallback<T> billCallback = new TransactionCallbacks.TopUpFinnetTypedCallback<T>() {
        @Override
        public void onSuccess(TopUpFinnetJson.Response<T> response) {
            onTopUpSuccess(response);
        }

        @Override
        public void onError(String error) {
            showError(error);
        }
    };

    private TransactionCallbacks.TopUpFinnetGenericCallback<T> prepaidCallback = new TransactionCallbacks.TopUpFinnetGenericCallback<T>() {
        @Override
        public void onSuccess(TopUpFinnetJson.Response<T> response) {
            onTopUpSuccess(response);
        }

        @Override
        public void onError(String error) {
            showError(error);
        }
    };

    /**
     * A wrong-PIN reply, found by a substring in the lowercased error, is shown inside the PIN
     * dialog so the user can retry; other errors get a separate error dialog.
     */
    private void showError(String error) {
        if (error.toLowerCase().contains("wrong pin") || error.toLowerCase().contains("maaf pin")) {
            passwordDialog.showError("Password Salah");
        } else {
            DialogHelper.showErrorDialog(this, ViewUtils.getContentView(this), error);
        }
    }

    private void setupToolbar() {
        View contentView = getWindow().getDecorView();
        // The layout may lack a toolbar; castOrNull then yields null and no navigation listener is
        // set.
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(com.arema.apps.R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(finishListener);
        }

        ViewUtils.setTextResourceById(contentView, com.arema.apps.R.id.txtTitle, com.arema.apps.R.string.buy_product);
    }

    private void startInquiry() {
        inquiryPending = true;
        // The reply arrives in inquiryCallback; because inquiryTask is a field, onPause can cancel
        // it.
        ProductTransactionHelper.submitInquiry(this, selection.product2, null, inquiryTask, inquiryCallback);
    }

    private void confirmPayment() {
        showPinDialog();
    }

    /**
     * Used only on the non-product path. It needs billRequest and accountEntry in the Selection,
     * and a payment type of exactly "BILL" picks the bill API over the prepaid one.
     */
    private void showPinDialog() {
        passwordDialog.showPinInput(getSupportFragmentManager(), new PinInputDialog.PinListener() {
            @Override
            public void onPinEntered(@NonNull String pin) {
                // update pin
                selection.billRequest.pin = pin;
                // bill payments and prepaid purchases go through different APIs
                if (selection.accountEntry.payment.paymentType.equals("BILL")) {
                    billApi.pay(selection.billRequest, billCallback);
                } else {
                    prepaidApi.pay(selection.prepaidRequest, prepaidCallback);
                }
            }
        });
    }

    @NonNull
    protected abstract Class<R> getResponseClass();

    /**
     * The default is null. The result goes straight to submitTransaction, so subclasses that use
     * the product path override this.
     */
    @Nullable
    protected ProductTransactionJson.Request buildRequest(@NonNull ProductInquiryJson.Response inquiry) {
        return null;
    }

    /**
     * Empty hook for transaction results from trxCallback.
     */
    protected void onResult(@NonNull ResultStatus status, R response, Void payload, String errorMessage) {

    }

    /**
     * Empty hook for bill and prepaid successes.
     */
    protected void onTopUpSuccess(TopUpFinnetJson.Response<T> response) {

    }

    @NonNull
    protected abstract String getTransactionKey();

    protected Selection getSelection() {
        return selection;
    }

    /**
     * Null until an inquiry succeeds or a saved state restores one.
     */
    @Nullable
    protected ProductInquiryJson.Response getInquiry() {
        return state.response;
    }

    @LayoutRes
    protected int getLayoutId() {
        return com.arema.apps.R.layout.d_external_account_confirm_view;
    }

    /**
     * Product orders show the product's formatted total and other orders the formatted raw amount.
     * The logo is resolved from the issuer description through IssuerMapper, so an unrecognised
     * issuer gives resource id 0.
     */
    protected void bindPaymentSummary() {
        if (selection != null) {
            ViewGroup contentView = ViewUtils.getContentView(this);
            if (contentView != null) {
                ViewUtils.setText(contentView, com.arema.apps.R.id.txtTotalPayment,
                        selection.product2 != null
                                ? ProductPrices.formattedTotal(selection.product2)
                                : AmountFormatter.format(selection.amount));
                ViewUtils.setImageResource(contentView, com.arema.apps.R.id.imgPaymentLogo, IssuerMapper.getLogoResFor(selection.issuer));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed passcode continues. The request is built from state.response, so this
        // step relies on the earlier inquiry having succeeded.
        if (requestCode == PasscodeInput.REQUEST_CODE && resultCode == RESULT_OK) {
            PasscodeInput.PasscodeResult result = ActivityHelper.readExtra(data, PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
            if (result != null) {
                ProductTransactionHelper.submitTransaction(this, buildRequest(state.response), state.response,
                        selection.product2, selection.issuer, null, result.passcode,
                        trxTask, trxCallback);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any view lookup; subclasses choose it through getLayoutId.
        setContentView(getLayoutId());

        AppUtils.lockOrientation(this);

        // Request helpers are created before the content-view check that may return early, so
        // onPause can always cancel them.
        inquiryTask = new DialogRequest<>(this, ProductInquiryJson.Response.class);
        trxTask = new DialogRequest<>(this, getResponseClass());
        prepaidApi = new FinnetPrepaidPayment(this);
        billApi = new FinnetTopUpPayer(this);
        passwordDialog = new PinInputDialog();

        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView == null) return;

        setupToolbar();

        ViewUtils.setClickListener(contentView, com.arema.apps.R.id.btnContinue, continueListener);

        selection = ActivityHelper.getExtra(this, getTransactionKey(), Selection.class);

        // With no Selection in the intent there is nothing to confirm, so the activity closes at
        // once.
        if (selection == null) {
            finish();
        } else {
            if (savedInstanceState != null) {
                state = new Gson().fromJson(savedInstanceState.getString(STATE_KEY), SavedState.class);
            }

            if (state == null) {
                state = new SavedState();
            }

            // A product order always starts a fresh inquiry, even when a saved response was just
            // restored; other orders bind the summary straight away.
            if(selection.product2 != null) {
                startInquiry();
            } else {
                bindPaymentSummary();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both in-flight requests are dropped on pause; only the inquiry is restarted on resume.
        inquiryTask.cancel();
        trxTask.cancel();
        inquiryCancelled = inquiryPending;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before restarting, so a later resume does not start a second inquiry.
        if (inquiryCancelled) {
            inquiryCancelled = false;
            startInquiry();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY, new Gson().toJson(state));
    }

}
