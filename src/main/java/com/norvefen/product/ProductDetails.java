/*
 * Shows a single product passed in as a ProductState extra. The screen lists its image, names,
 * stock status, size choices as radio buttons, discount, prices and description. Buy now reads the
 * checked size and opens ShippingDetails for a result, and closes this screen when that returns
 * OK. The wishlist button adds the product, or, when state marks it as already in the wishlist,
 * asks for confirmation and deletes it. After the success message for a delete, it broadcasts a
 * refresh result and finishes. Share builds a text plus image share, and pending wishlist requests
 * are cancelled in onPause.
 */
package com.norvefen.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.model.restapi.ProductWishlistAddJson;
import com.norvefen.model.restapi.ProductWishlistDeleteJson;
import com.norvefen.ui.d.ProductRadioButton;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.ShareUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

public class ProductDetails extends Activity {

    /**
     * Extra key for the incoming ProductState. The other two keys name the broadcast and its
     * refresh payload sent after a wishlist delete.
     */
    public static final String productExtraKey = ProductDetails.class.getName() + "1";
    public static final String resultExtraKey = ProductDetails.class.getName() + "2";
    public static final String refreshExtraKey = ProductDetails.class.getName() + "3";

    /**
     * Null when the extra is missing; every action method then returns early.
     */
    private ProductState state;
    private DialogRequest<ProductWishlistAddJson.Response, Void> addWishlistRequest;
    private DialogRequest<ProductWishlistDeleteJson.Response, Void> deleteWishlistRequest;
    /**
     * Filled by readSelectedSize just before buyNow builds the shipping selection; -1 and null
     * mean no size is checked.
     */
    private int selectedSizeId;
    private String selectedSize;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener buyNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyNow();
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareProduct();
        }
    };

    /**
     * The button toggles by state.inWishlist: delete after a confirmation dialog when true,
     * otherwise add straight away.
     */
    private View.OnClickListener wishlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(state != null && state.inWishlist) {
                DialogHelper.showConfirmation(ProductDetails.this, getString(R.string.confirmation),
                        getString(R.string.delete) + " wishlist?", confirmDeleteCallback);
            }
            else {
                addToWishlist();
            }
        }
    };

    private DetailedCallback<ProductWishlistAddJson.Response, Void> addWishlistCallback
            = new DetailedCallback<ProductWishlistAddJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, ProductWishlistAddJson.Response result,
                             Void extra, String payload) {
            // Success requires a Success transport status, a non-null body and status "OK". Only a
            // bottom message is shown on success.
            if(status == ResultStatus.Success && result != null
                    && "OK".equals(result.status)) {
                DialogHelper.showMessage(ProductDetails.this, getString(R.string.success),
                        getString(R.string.success_add_wishlist), Gravity.BOTTOM);
            }
            else {
                // The transport payload is used on a network failure, and the server's message
                // when the server rejected the call.
                String message = payload;
                if(status == ResultStatus.Success) {
                    message = result != null ? result.message : null;
                }
                DialogHelper.showError(ProductDetails.this, ViewUtils.getContentView(ProductDetails.this),
                        getString(R.string.failed_add_wishlist) + ": " + message);
            }
        }
    };

    private SingleResultCallback<Boolean> confirmDeleteCallback = new SingleResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean result) {
            // Only a positive answer from the confirmation dialog starts the delete request.
            if(result) {
                deleteFromWishlist();
            }
        }
    };

    private DetailedCallback<ProductWishlistDeleteJson.Response, Void> deleteWishlistCallback
            = new DetailedCallback<ProductWishlistDeleteJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, ProductWishlistDeleteJson.Response result,
                             Void extra, String payload) {
            if(status == ResultStatus.Success && result != null
                    && "OK".equals(result.status)) {
                // The refresh broadcast waits until the user dismisses the success message,
                // through deleteDoneCallback.
                DialogHelper.showMessageWithCallback(ProductDetails.this, getString(R.string.success),
                        getString(R.string.success_remove_wishlist), deleteDoneCallback);
            }
            else {
                String message = payload;
                if(status == ResultStatus.Success) {
                    message = result != null ? result.message : null;
                }
                DialogHelper.showError(ProductDetails.this, ViewUtils.getContentView(ProductDetails.this),
                        getString(R.string.failed_remove_wishlist) + ": " + message);
            }
        }
    };

    private SingleResultCallback<Boolean> deleteDoneCallback = new SingleResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean result) {
            // Sends a RefreshResult with refresh set under resultExtraKey and refreshExtraKey,
            // then finishes, so a listening screen can reload its wishlist.
            RefreshResult refresh = new RefreshResult();
            refresh.refresh = true;
            ActivityHelper.sendBroadcastAndFinish(ProductDetails.this, resultExtraKey,
                    refreshExtraKey, refresh);
        }
    };

    private void setupToolbar() {
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class,
                findViewById(R.id.toolbar));
        if(toolbar != null) {
            toolbar.setNavigationOnClickListener(backClickListener);
        }
    }

    /**
     * Fills the screen from state.product. Stock, discount and old price each have their own
     * helper, and the wishlist icon follows state.inWishlist.
     */
    private void populateView(View parentView) {
        if(state == null || state.product == null)
            return;
        ProductGetJson.Product item = state.product;
        String[] productImages = item.image;
        if (productImages != null && productImages.length > 0 && !TextUtils.isEmpty(productImages[0])) {
            String imageBase = UrlUtils.appendPort(ServerConfig.getProductImageUrl(this), 80);
            if (!TextUtils.isEmpty(imageBase)) {
                String imageUrl = UrlUtils.joinPath(imageBase, productImages[0]);
                ImageUtils.loadImageUrlIntoViewIdCompat(this, imageUrl,
                        parentView, R.id.imgProduct);
            }
        }
        ViewUtils.setText(parentView, R.id.txtTitle, item.store_name);
        ViewUtils.setText(parentView, R.id.txtFeedTitle, item.item_name);
        ViewUtils.setText(parentView, R.id.txtFeedSubtitle, item.product_name);

        populateStock(parentView, item);
        populateDiscount(item);
        populateOldPrice(parentView, item);
        ViewUtils.setText(parentView, R.id.txtFeedPrice, AmountFormatter.format(item.final_price));
        ViewUtils.setText(parentView, R.id.txtFeedDescription, item.description);
        updateWishlistIcon(parentView);
    }

    private void populateStock(View parentView, ProductGetJson.Product item) {
        // Any positive total stock shows the in-stock text; zero or less shows out of stock.
        if (item.getTotalStock() > 0) {
            ViewUtils.setText(parentView, R.id.txtFeedStock, getString(R.string.product_in_stock));
        } else {
            ViewUtils.setText(parentView, R.id.txtFeedStock, getString(R.string.product_out_stock));
        }
        String[] stockNames = item.getStockNames();
        RadioGroup stocks = ConversionUtils.castOrNull(android.widget.RadioGroup.class,
                parentView.findViewById(R.id.rgProductSize));
        if(stockNames != null && stocks != null) {
            int spacing = ConversionUtils.dpToPx(getResources(), 36);
            // One square button per stock name, 36dp on each side, with its id equal to its index
            // so the checked id maps back to the array. For names {"S","M","L"}, the ids are 0, 1,
            // 2 and "S" starts checked.
            for(int i = 0; i < stockNames.length; i++) {
                ProductRadioButton button = new ProductRadioButton(this);
                button.setId(i);
                button.setText(stockNames[i]);
                stocks.addView(button, spacing, spacing);
                if(i == 0) {
                    button.setChecked(true);
                }
            }
        }
    }

    private void populateDiscount(ProductGetJson.Product item) {
        TextView txtFeedDiscount = (TextView) findViewById(R.id.txtFeedDiscount);
        if (item.isDiscount()) {
            // A discount of 20 shows "20% Off"; without a discount the label is hidden.
            String discount = item.discount + "% Off";
            txtFeedDiscount.setVisibility(View.VISIBLE);
            txtFeedDiscount.setText(discount);
        } else {
            txtFeedDiscount.setVisibility(View.GONE);
        }
    }

    private void readSelectedSize() {
        // Resets both values first, so a missing group or unchecked button leaves -1 and null.
        selectedSizeId = -1;
        selectedSize = null;
        View view = ViewUtils.getContentView(this);
        if(view != null) {
            RadioGroup stocks = ConversionUtils.castOrNull(android.widget.RadioGroup.class,
                    view.findViewById(R.id.rgProductSize));
            int radioButtonID = stocks != null ? stocks.getCheckedRadioButtonId() : -1;
            // The checked id is looked up inside the group and must resolve to a RadioButton
            // before its text is taken as the size.
            RadioButton radioButton = radioButtonID != -1 ?
                    ConversionUtils.castOrNull(RadioButton.class, stocks.findViewById(radioButtonID)) : null;
            if(radioButton != null) {
                selectedSizeId = radioButtonID;
                selectedSize = (radioButton).getText().toString();
            }
        }
    }

    private void updateWishlistIcon(View parentView) {
        ImageView icon = ConversionUtils.castOrNull(ImageView.class,
                parentView.findViewById(R.id.imgWishListBtn));
        if(icon != null) {
            if(state != null && state.inWishlist) {
                // A delete icon marks a product already in the wishlist; otherwise the add icon is
                // shown.
                icon.setImageResource(R.drawable.ic_delete_grey600_36dp);
            } else {
                icon.setImageResource(R.drawable.ic_assignment_grey600_36dp);
            }
        }
    }

    private void populateOldPrice(View parentView, ProductGetJson.Product item) {
        RelativeLayout layoutFeedOldPrice = (RelativeLayout) findViewById(R.id.layoutFeedOldPrice);
        // The original price row appears only for discounted products, next to the final price.
        if (item.isDiscount()) {
            layoutFeedOldPrice.setVisibility(View.VISIBLE);
            ViewUtils.setText(parentView, R.id.txtFeedOldPrice, AmountFormatter.format(item.price));
        } else {
            layoutFeedOldPrice.setVisibility(View.GONE);
        }
    }

    private void shareProduct() {
        if(state == null || state.product == null)
            return;
        ProductGetJson.Product item = state.product;
        // The share text is the app nickname, a blank line, the item name, then the formatted
        // final price followed by the share_text string.
        String shareText = getString(R.string.app_nickname) + "\r\n\r\n"
                + item.item_name + "\r\n"
                + AmountFormatter.format(item.final_price)
                + getString(R.string.share_text);
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class,
                findViewById(R.id.imgProduct));
        // Sharing needs the image view. savedImageUri is a saved copy of what the view currently
        // shows, and remoteImageUri is the remote URL of the first product image.
        if(imageView != null) {
            Uri savedImageUri = ImageUtils.saveImageToFile(imageView);
            Uri remoteImageUri = null;
            String[] productImages = item.image;
            // Sharing happens only when the first image name is non-empty. remoteImageUri stays
            // null if the base URL or joined URL is empty, and the share still goes ahead.
            if (productImages != null && productImages.length > 0 && !TextUtils.isEmpty(productImages[0])) {
                String imageBase = UrlUtils.appendPort(ServerConfig.getProductImageUrl(this), 80);
                if (!TextUtils.isEmpty(imageBase)) {
                    String imageUrl = UrlUtils.joinPath(imageBase, productImages[0]);
                    if(!TextUtils.isEmpty(imageUrl)) {
                        remoteImageUri = Uri.parse(imageUrl);
                    }
                }
                ShareUtils.shareToAllowedApps(this, shareText, savedImageUri, remoteImageUri,
                        new SingleResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                // A share point is reported whatever Boolean the share callback
                                // returns.
                                ShareUtils.reportSharePoint(ProductDetails.this);
                            }
                        });
            }
        }
    }

    private void addToWishlist() {
        if(state == null || state.product == null)
            return;
        ProductGetJson.Product item = state.product;
        ProductWishlistAddJson.Request wishlist = new ProductWishlistAddJson.Request();
        // The request carries the access token, product and merchant codes, and the whole product
        // serialised by Gson as product_json.
        wishlist.access_token = LoginJson.Response.getAccessToken(this);
        wishlist.product_code = item.product_code;
        wishlist.merchant_code = item.merchant_code;
        wishlist.product_json = new Gson().toJson(item);
        addWishlistRequest.post3("/product/wishlist/add",
                wishlist.createParams(), null,
                addWishlistCallback, "Adding Wishlist", true);
    }

    private void deleteFromWishlist() {
        if(state == null || state.product == null)
            return;
        ProductWishlistDeleteJson.Request wishlist = new ProductWishlistDeleteJson.Request();
        wishlist.access_token = LoginJson.Response.getAccessToken(this);
        // The delete uses the wishlist entry id supplied in ProductState, not the product code.
        wishlist.id = state.wishlistId;
        deleteWishlistRequest.post3("/product/wishlist/delete",
                wishlist.createParams(), null,
                deleteWishlistCallback, "Deleting Wishlist", true);
    }

    private void buyNow() {
        if(state == null || state.product == null)
            return;
        ShippingDetails.ProductSelection selection = new ShippingDetails.ProductSelection();
        // The checked size is read now, so the selection sent to ShippingDetails reflects the
        // radio group at the moment of the tap.
        readSelectedSize();
        selection.index = selectedSizeId;
        selection.variantName = selectedSize;
        selection.product = state.product;
        ActivityHelper.openActivityWithExtraForResult(this, ShippingDetails.class,
                ShippingDetails.KEY_SELECTION, selection, ShippingDetails.KEY_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from ShippingDetails means the purchase flow completed, so this screen
        // closes too.
        if(requestCode == ShippingDetails.KEY_ID) {
            if(resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_product_details_view);
        AppUtils.lockOrientation(this);
        addWishlistRequest = new DialogRequest<>(this, ProductWishlistAddJson.Response.class);
        deleteWishlistRequest = new DialogRequest<>(this, ProductWishlistDeleteJson.Response.class);
        ViewGroup parentView = ViewUtils.getContentView(this);
        if(parentView != null) {
            ViewUtils.setClickListener(parentView, R.id.btnBuyNow, buyNowClickListener);
            ViewUtils.setClickListener(parentView, R.id.btnShare, shareClickListener);
            ViewUtils.setClickListener(parentView, R.id.btnWishlist, wishlistClickListener);
            // State is read after the listeners are set; populateView returns early if it is null.
            state = ActivityHelper.getExtra(this, productExtraKey, ProductState.class);
            setupToolbar();
            populateView(parentView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any wishlist request still in flight when the screen pauses.
        addWishlistRequest.cancel();
        deleteWishlistRequest.cancel();
    }

    /**
     * Input for this screen. inWishlist chooses the icon and the button action, and wishlistId is
     * needed only for delete.
     */
    public static class ProductState {
        public ProductGetJson.Product product;
        public boolean inWishlist;
        public String wishlistId;
    }

    /**
     * Payload of the broadcast sent after a successful wishlist delete.
     */
    public static class RefreshResult {
        public boolean refresh;
    }
}
