/*
 * Renders wishlist entries as product rows in a list, reusing ProductAdapter's ViewHolder and row
 * layout. getView takes each entry's product_json, fills store name, product name, prices and
 * discount, and starts loading the first product image from the configured product image server.
 * Rows carry their ViewHolder as the view tag, so the tag set when a row is inflated is what later
 * calls read back when the row is recycled.
 */
package com.norvefen.product;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.ProductWishlistGetAllJson;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

public class ProductWishlistAdapter extends ArrayAdapter<ProductWishlistGetAllJson.Item> {
    public ProductWishlistAdapter(Context context) {
        // The layout id is given to ArrayAdapter, but getView inflates every row itself, so the
        // base class never builds rows here.
        super(context, R.layout.d_product_item);
    }

    /**
     * A row is filled only when both the item and its product_json are non-null; otherwise a new
     * empty row is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductWishlistGetAllJson.Item product = getItem(position);
        View rowView = null;
        if (product != null && product.product_json != null) {
            final ProductWishlistGetAllJson.Product2 productItem = product.product_json;
            ProductAdapter.ViewHolder holder;
            if(convertView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.d_product_item, parent, false);
                holder = ProductAdapter.ViewHolder.fromView(rowView);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
            }
            if(rowView != null) {
                // The holder is read from the tag for both fresh and recycled rows; castOrNull
                // gives null when the tag is not a ViewHolder, and then the row is returned
                // without the new item's data.
                holder = ConversionUtils.castOrNull(ProductAdapter.ViewHolder.class, rowView.getTag());
                if (holder != null) {
                    holder.titleText.setText(productItem.store_name);
                    holder.subtitleText.setText(productItem.product_name);

                    if (productItem.isDiscount()) {
                        holder.discountLayout.setVisibility(View.VISIBLE);
                        holder.oldPriceLayout.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the discount and old price space, so
                        // rows with and without a discount keep the same layout.
                        holder.discountLayout.setVisibility(View.INVISIBLE);
                        holder.oldPriceLayout.setVisibility(View.INVISIBLE);
                    }

                    holder.oldPriceText.setText(AmountFormatter.format(productItem.price));
                    holder.priceText.setText(AmountFormatter.format(productItem.final_price));
                    holder.discountText.setText(productItem.discount + "%");

                    // The image is cleared first so a recycled row never keeps the previous
                    // product's picture, even when this product has no image or the server URL is
                    // empty.
                    holder.imageView.setImageDrawable(null);
                    // Only the first image is loaded; the base URL gets port 80 through
                    // UrlUtils.appendPort and the image path joined onto it.
                    if (productItem.image != null && productItem.image.length > 0 && !TextUtils.isEmpty(productItem.image[0])) {
                        int defaultImagePort = 80;
                        String serverUrl = ServerConfig.getProductImageUrl(getContext());
                        serverUrl = UrlUtils.appendPort(serverUrl, defaultImagePort);

                        if (!TextUtils.isEmpty(serverUrl)) {
                            serverUrl = UrlUtils.joinPath(serverUrl, productItem.image[0]);
                            ImageUtils.loadImageUrlCompat(getContext(), serverUrl, holder.imageView);
                        }
                    }
                }
            }
        }
        // Reached for a null item or null product_json; a blank row is inflated and tagged so it
        // can still be recycled later.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.d_product_item, parent, false);
            rowView.setTag(ProductAdapter.ViewHolder.fromView(rowView));
        }
        return rowView;
    }
}
