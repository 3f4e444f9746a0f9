/*
 * Collects the shipping address, courier and, optionally, gift recipient for a product selection
 * passed in under KEY_SELECTION. Address fields are prefilled from the locally stored profile, and
 * ShippingSpinners callbacks pick the province and then the city once loading finishes. Next
 * validates the form and, if it passes, builds a ProductOrder and opens ProductConfirm for a
 * result. A RESULT_OK from ProductConfirm is handed back to this screen's caller and the screen
 * closes. The spinners load in onResume and are cancelled in onPause.
 */
package com.norvefen.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.ui.spinner.ShippingSpinners;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

public class ShippingDetails extends Activity {
    public static final int KEY_ID = ActivityHelper.classTagKey(ShippingDetails.class, "1");
    /**
     * Extra key made of this class's name with "2" appended.
     */
    public static final String KEY_SELECTION = ShippingDetails.class.getName() + "2";

    /**
     * Null when the extra is missing; goToConfirm then does nothing.
     */
    private ProductSelection selection;
    private ShippingSpinners addressSpinners;
    /**
     * Mirrors the gift checkbox; it shows or hides the recipient section and decides whether the
     * recipient fields are validated.
     */
    private boolean sendAsGift;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateForm())
                goToConfirm();
        }
    };

    private final CompoundButton.OnCheckedChangeListener giftCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sendAsGift = isChecked;
            updateCollapsible();
        }
    };

    private void updateCollapsible() {
        View collapsible = findViewById(R.id.collapsibleContainer);
        if (collapsible != null) {
            if (sendAsGift) {
                collapsible.setVisibility(View.VISIBLE);
            } else {
                // GONE also frees the section's space, so the form closes up while the box is
                // unchecked.
                collapsible.setVisibility(View.GONE);
            }
        }
    }

    private void setupToolbar(View contentView) {
        Toolbar bar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (bar != null) {
            bar.setNavigationOnClickListener(backListener);
        }
        ViewUtils.setTextResourceById(contentView, R.id.txtTitle, R.string.product_your_address);
    }

    private void prefillAddress() {
        ViewGroup group = ViewUtils.getContentView(this);
        if (group != null) {
            final ProfileGetJson.Response profile = ProfileGetJson.Response.getLocal(this);
            if (profile != null && profile.address != null) {
                ViewUtils.setEditText(group, R.id.inputAddress, profile.address.address);
                ViewUtils.setEditText(group, R.id.inputPostalCode, profile.address.zip);
                // The saved address's district is used as the province once the spinners have
                // loaded. Selecting that province triggers the callback below, which picks the
                // saved city, so the city is set only after its province.
                addressSpinners.onLoaded = new SingleResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        addressSpinners.selectProvince(profile.address.district);
                    }
                };
                addressSpinners.onProvinceSelected = new SingleResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        addressSpinners.selectCity(profile.address.city);
                    }
                };
            }
        }
    }

    private boolean validateForm() {
        ViewGroup group = ViewUtils.getContentView(this);
        boolean isProperlyFilled = true;
        // Uses &= rather than &&, so every check runs even after an earlier one fails, and the
        // result is false if any check fails.
        isProperlyFilled &= InputValidator.validateLength(group, R.id.inputAddress, 5);
        isProperlyFilled &= InputValidator.validateLength(group, R.id.inputPostalCode, 5);
        isProperlyFilled &= addressSpinners.isSelectionComplete();
        // Recipient name and phone are checked only for a gift.
        if (sendAsGift) {
            isProperlyFilled &= InputValidator.validateLength(group, R.id.inputName, 5);
            isProperlyFilled &= InputValidator.validateLength(group, R.id.inputPhone, 5);
        }
        return isProperlyFilled;
    }

    private void goToConfirm() {
        if (selection == null) return;

        ViewGroup group = ViewUtils.getContentView(this);
        if (group != null) {
            ProductConfirm.ProductOrder order = new ProductConfirm.ProductOrder();
            // Quantity is taken from the selection's index field.
            order.quantity = selection.index;
            order.size = selection.variantName;
            order.product = selection.product;
            order.address = ViewUtils.getEditTextValue(group, R.id.inputAddress);
            order.district = addressSpinners.getSelectedProvinceName();
            order.city = addressSpinners.getSelectedCityName();
            // Shipping cost is the tariff of the selected city; ProductPrices adds it to the final
            // price.
            order.shippingCost = addressSpinners.getSelectedCityTariff();
            order.postalCode = ViewUtils.getEditTextValue(group, R.id.inputPostalCode);
            order.shippingType = addressSpinners.getSelectedCourierName();
            order.provider = addressSpinners.getSelectedCourierCode();
            order.note = ViewUtils.getEditTextValue(group, R.id.inputAdditionalMessage);
            order.hasRecipient = sendAsGift;
            // Recipient fields are copied even when not sending a gift; hasRecipient tells which
            // case applies.
            order.recipientName = ViewUtils.getEditTextValue(group, R.id.inputName);
            order.recipientPhone = ViewUtils.getEditTextValue(group, R.id.inputPhone);
            // Opened with ProductConfirm.requestCode, which onActivityResult matches.
            ActivityHelper.openActivityWithExtraForResult(this, ProductConfirm.class, ProductConfirm.productExtraKey, order, ProductConfirm.requestCode);
        }
    }

    private void bindScrollListener() {
        final View contentView = ViewUtils.getContentView(this);
        if (contentView == null) return;

        ScrollView scrollView = ConversionUtils.castOrNull(ScrollView.class, contentView.findViewById(R.id.scrollShipping));
        if (scrollView != null) {
            // Any scroll of the form hides the keyboard.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    AppUtils.hideKeyboard(ShippingDetails.this, contentView);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves this screen open so the user can edit and try again.
        if (requestCode == ProductConfirm.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_shipping_address_view);
        AppUtils.lockOrientation(this);

        selection = ActivityHelper.getExtra(this, KEY_SELECTION, ProductSelection.class);
        View contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            setupToolbar(contentView);
            ViewUtils.setClickListener(contentView, R.id.btnNext, nextListener);
            CheckBox giftBox = ConversionUtils.castOrNull(CheckBox.class, contentView.findViewById(R.id.cbSendAsGift));
            if (giftBox != null)
                giftBox.setOnCheckedChangeListener(giftCheckedListener);
            // Built before prefillAddress attaches its callbacks, and onResume, which runs after
            // onCreate, starts loading, so the callbacks are in place before any load finishes.
            addressSpinners = new ShippingSpinners(this, contentView, true, R.id.ddlCourier, R.id.ddlProvince, R.id.ddlCity);
            bindScrollListener();
            prefillAddress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        addressSpinners.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads again on each resume, since onPause cancelled any load in progress.
        addressSpinners.load();
    }

    /**
     * Passed in by the caller; index becomes the order quantity and variantName its size.
     */
    public static class ProductSelection {
        public int index;
        public String variantName;
        public ProductGetJson.Product product;
    }
}
