/*
 * Shows the confirmation screen for a product order passed in as an intent extra, then drives the
 * payment steps that follow it. Tapping proceed submits a product inquiry through
 * ProductTransactionHelper. A successful inquiry is turned into a PaymentConfirmation.PaymentInfo
 * and handed to a new PaymentProcessor. onActivityResult routes results from the issuer picker,
 * account selection and passcode entry, and a passcode result submits the inquiry again. The
 * chosen issuer, account and passcode live in a PaymentSelection that is saved to and restored
 * from the instance-state Bundle as JSON, and both requests are cancelled in onPause.
 */
package com.norvefen.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.ServerConfig;
import com.norvefen.account.AccountSelection;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.paymentaccount.PaymentProcessor;
import com.norvefen.transaction.ProductTransactionHelper;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

import java.math.BigDecimal;

public class ProductConfirm extends AppCompatActivity {

    /**
     * Request code derived from the class tag plus "1". productExtraKey is the intent extra
     * onCreate reads the ProductOrder from.
     */
    public static final int requestCode = ActivityHelper.classTagKey(ProductConfirm.class, "1");
    public static final String productExtraKey = ProductConfirm.class.getName() + "2";

    /**
     * Bundle key under which onSaveInstanceState writes the selection JSON and onCreate reads it
     * back.
     */
    private static final String stateKey = ShippingDetails.class.getName() + "cStateKey";

    /**
     * Null when the extra is missing; in that case onCreate sets no listeners and populates no
     * views.
     */
    private ProductOrder order;
    /**
     * Assigned in onCreate only when the order and the content view are both present, either
     * restored from the Bundle or newly created.
     */
    private PaymentSelection selection;
    private DialogRequest<ProductInquiryJson.Response, Void> inquiryRequest;
    private DialogRequest<ProductTransactionJson.Response, Void> transactionRequest;
    /**
     * Set once an inquiry succeeds; onActivityResult later passes the issuer picked on the payment
     * confirmation screen to it.
     */
    private PaymentProcessor paymentFlow;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without an order there is nothing to inquire about, so the tap does nothing.
            if(order != null) {
                submitTransaction();
            }
        }
    };

    /**
     * Handles the inquiry reply. It counts as success only if the transport status is Success, the
     * body is non-null, its status is "OK" and it has an entry; anything else shows a retry
     * dialog.
     */
    private DetailedCallback<ProductInquiryJson.Response, Void> inquiryCallback = new DetailedCallback<ProductInquiryJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, ProductInquiryJson.Response result, Void extra, String payload) {
            if(status == ResultStatus.Success && result != null
                    && "OK".equals(result.status)
                    && result.entry != null) {
                // The inquiry entry's amount, fee, discount and total_amount are copied into
                // amount, description, label and reference, in that order. Merchant and product
                // codes come from the order.
                PaymentConfirmation.PaymentInfo payment = new PaymentConfirmation.PaymentInfo();
                payment.amount = result.entry.amount;
                payment.description = result.entry.fee;
                payment.label = result.entry.discount;
                payment.reference = result.entry.total_amount;
                payment.merchantCode = order.product.merchant_code;
                payment.productCode = order.product.product_code;
                // Fixed values mark this payment as a merchandise purchase. The whole order and
                // inquiry reply also travel with it.
                payment.issuerGroupId = "merchandise";
                payment.paymentType = "MERCHANDISE";
                payment.isRetry = true;
                payment.productConfirm = order;
                payment.productInquiry = result;
                startPaymentFlow(payment);
            }
            else {
                // On a transport failure the payload text is shown. If the server answered but
                // rejected the request, its message is shown instead. A missing message is
                // concatenated as "null".
                String message = payload;
                if(status == ResultStatus.Success) {
                    message = result != null ? result.message : null;
                }
                // Passing inquiryRequest lets the dialog's retry run the same request again.
                DialogHelper.showRetryError(ProductConfirm.this,
                        ViewUtils.getContentView(ProductConfirm.this),
                        "Gagal mengambil inkuiri. " + message, inquiryRequest);
            }
        }
    };

    /**
     * Fills the screen from the order; returns early when the order or its product is missing.
     */
    private void populateView(View parentView) {
        if(order == null || order.product == null)
            return;
        String[] productImages = order.product.image;
        if (productImages != null && productImages.length > 0 && !TextUtils.isEmpty(productImages[0])) {
            // The product image base URL is passed through appendPort with 80 and joined with the
            // first image name. Nothing loads if there is no image name or the base is empty.
            String imageBase = UrlUtils.appendPort(ServerConfig.getProductImageUrl(this), 80);
            if (!TextUtils.isEmpty(imageBase)) {
                String imageUrl = UrlUtils.joinPath(imageBase, productImages[0]);
                ImageUtils.loadImageUrlIntoViewIdCompat(this, imageUrl,
                        parentView, R.id.imgProduct);
            }
        }
        ViewUtils.setText(parentView, R.id.txtTitle, order.product.store_name);
        ViewUtils.setText(parentView, R.id.txtProductTitle, order.product.item_name);
        ViewUtils.setText(parentView, R.id.txtProductSubtitle, order.product.product_name);
        ViewUtils.setText(parentView, R.id.txtProductSize, order.size);
        ViewUtils.setText(parentView, R.id.txtAddress, order.address);
        ViewUtils.setText(parentView, R.id.txtDistrict, order.district);
        ViewUtils.setText(parentView, R.id.txtCity, order.city);
        ViewUtils.setText(parentView, R.id.txtPostalCode, order.postalCode);
        // Uses the recipient entered in the order when hasRecipient is set, else the locally
        // stored profile. With no stored profile, the name and phone keep their layout text.
        if(order.hasRecipient) {
            ViewUtils.setText(parentView, R.id.txtName, order.recipientName);
            ViewUtils.setText(parentView, R.id.txtPhone, order.recipientPhone);
        }
        else {
            ProfileGetJson.Response local = ProfileGetJson.Response.getLocal(this);
            if(local != null) {
                ViewUtils.setText(parentView, R.id.txtName, local.fullname);
                ViewUtils.setText(parentView, R.id.txtPhone, local.phone);
            }
        }
        ViewUtils.setText(parentView, R.id.txtShippingTime, getString(R.string.product_approximate_days));
        ViewUtils.setText(parentView, R.id.txtShippingType, order.shippingType);
        ViewUtils.setText(parentView, R.id.txtProductPrice, AmountFormatter.format(order.product.final_price));
        // shippingCost is a string. For example, "15000" parses to 15000 and is formatted for
        // display. A null or non-numeric value throws, the exception is logged, and the shipping
        // and total fields keep their layout text.
        try {
            BigDecimal shippingPrice = new BigDecimal(order.shippingCost);
            String totalPrice = ProductPrices.formattedTotal(order);
            ViewUtils.setText(parentView, R.id.txtShippingCost, AmountFormatter.format(shippingPrice));
            ViewUtils.setText(parentView, R.id.txtTotalPrice, totalPrice);
        }
        catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The processor is kept in a field so later activity results can reach the same payment flow.
     */
    private void startPaymentFlow(PaymentConfirmation.PaymentInfo paymentInfo) {
        paymentFlow = new PaymentProcessor(this, paymentInfo);
        paymentFlow.startPayment();
    }

    private void submitTransaction() {
        // The first locally stored account replaces the selected one. If none is stored, the
        // account already held in the selection is used, which may be null.
        AccountsGetAllJson.Item[] accounts = AccountsGetAllJson.getLocal(this);
        if(accounts != null && accounts.length > 0) {
            selection.account = accounts[0];
        }
        ProductTransactionHelper.submitInquiry(this, order, selection.account, inquiryRequest, inquiryCallback);
    }

    private void setupToolbar() {
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class,
                findViewById(R.id.toolbar));
        if(toolbar != null) {
            toolbar.setNavigationOnClickListener(backClickListener);
        }
    }

    /**
     * Handles three request codes in turn: issuer choice, account selection and passcode entry.
     * Other codes and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PaymentConfirmation.REQUEST_CODE_RESULT) {
            if(resultCode == RESULT_OK) {
                IssuersGetJson.Item result = ActivityHelper.readExtra(data,
                        PaymentConfirmation.EXTRA_ISSUER, IssuersGetJson.Item.class);
                // The issuer read from the result extra goes to the payment flow started by the
                // inquiry callback.
                paymentFlow.setIssuer(result);
            }
        }
        else if(requestCode == AccountSelection.requestCode) {
            if(resultCode == RESULT_OK) {
                AccountSelection.SelectionResult result = ActivityHelper.readExtra(data,
                        AccountSelection.resultKey, AccountSelection.SelectionResult.class);
                if(result != null) {
                    // With an issuer, the issuer and account are kept and passcode entry opens
                    // next. Without one, the screen reports RESULT_OK to its caller and closes.
                    if(result.issuer != null) {
                        selection.issuer = result.issuer;
                        selection.account = result.account;
                        PasscodeInput.start(this);
                    }
                    else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }
        else if(requestCode == PasscodeInput.REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                PasscodeInput.PasscodeResult result = ActivityHelper.readExtra(data,
                        PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
                if (result != null) {
                    // Stores the passcode and resubmits the inquiry. Unlike submitTransaction,
                    // this keeps the account chosen in account selection rather than the first
                    // stored one.
                    selection.passcode = result.passcode;
                    ProductTransactionHelper.submitInquiry(this, order, selection.account, inquiryRequest, inquiryCallback);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request objects are created before the order is checked, so onPause can always
        // cancel them.
        setContentView(R.layout.d_product_confirm_view);
        AppUtils.lockOrientation(this);
        inquiryRequest = new DialogRequest<>(this, ProductInquiryJson.Response.class);
        transactionRequest = new DialogRequest<>(this, ProductTransactionJson.Response.class);
        order = ActivityHelper.getExtra(this, productExtraKey, ProductOrder.class);
        if(order != null) {
            ViewGroup parentView = ViewUtils.getContentView(this);
            if(parentView != null) {
                ViewUtils.setClickListener(parentView, R.id.btnBack, backClickListener);
                ViewUtils.setClickListener(parentView, R.id.btnProceed, proceedClickListener);
                // Restores the selection saved by onSaveInstanceState. Missing or unreadable state
                // falls through to a fresh PaymentSelection.
                if (savedInstanceState != null) {
                    String stateJson = savedInstanceState.getString(stateKey);
                    selection = new Gson().fromJson(stateJson, PaymentSelection.class);
                }
                if (selection == null) {
                    selection = new PaymentSelection();
                }
                setupToolbar();
                populateView(parentView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any request still in flight so its callback does not run while the screen is
        // paused.
        inquiryRequest.cancel();
        transactionRequest.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialises the current selection, including any passcode, into the Bundle under
        // stateKey.
        outState.putString(stateKey, new Gson().toJson(selection));
    }

    /**
     * Holds what the user picked across activity results: the issuer and account from account
     * selection and the passcode from passcode entry.
     */
    private class PaymentSelection {

        @NonNull
        public IssuersGetJson.Item issuer;

        @Nullable
        public AccountsGetAllJson.Item account;

        @NonNull
        public String passcode;
    }

    /**
     * Order data carried in from the shipping step. shippingCost must be a BigDecimal-parsable
     * string, and hasRecipient chooses between recipientName and recipientPhone and the local
     * profile.
     */
    public static class ProductOrder {

        public String size;
        public String provider;
        public String address;
        public String note;
        public String city;
        public String district;
        public String postalCode;
        public boolean hasRecipient;
        public String recipientName;
        public String recipientPhone;
        public int quantity;
        public String shippingType;
        public String shippingCost;
        public ProductGetJson.Product product;
    }
}
