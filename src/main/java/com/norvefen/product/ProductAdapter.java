/*
 * Binds products to grid rows inflated from d_product_item, filling in the title, subtitle, old
 * and final price, discount percentage and first image. Each newly inflated row gets a ViewHolder
 * stored as its tag, and a recycled row reuses that holder, so findViewById runs only once per
 * row. The image URL is the server's product image URL, passed through UrlUtils.appendPort with
 * 80, then joined with the product's first image path.
 */
package com.norvefen.product;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

public class ProductAdapter extends ArrayAdapter<ProductGetJson.Product> {
    public ProductAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductGetJson.Product item = getItem(position);
        View rowView;
        if (item == null)
            rowView = null;
        else {
            // Only inflates when the list has no recycled row to offer; parent supplies layout
            // params, and attach is false because the AdapterView adds the row itself.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                rowView = inflater.inflate(R.layout.d_product_item, parent, false);
                ViewHolder holder = ViewHolder.fromView(rowView);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
            }

            if (rowView != null) {
                // A row whose tag is not a ViewHolder is returned without being bound.
                ViewHolder holder = ConversionUtils.castOrNull(ViewHolder.class, rowView.getTag());
                if (holder != null) {
                    holder.titleText.setText(item.item_name);
                    holder.subtitleText.setText(item.product_name);

                    // INVISIBLE keeps the hidden views' space in the layout, so rows with and
                    // without a discount keep the same size.
                    if (item.isDiscount()) {
                        holder.discountLayout.setVisibility(View.VISIBLE);
                        holder.oldPriceLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.discountLayout.setVisibility(View.INVISIBLE);
                        holder.oldPriceLayout.setVisibility(View.INVISIBLE);
                    }

                    // The old price is written even when its layout is hidden, so a recycled row
                    // never keeps another product's price.
                    holder.oldPriceText.setText(AmountFormatter.format(item.price));
                    holder.priceText.setText(AmountFormatter.format(item.final_price));
                    // A discount of 20 shows as "20%".
                    holder.discountText.setText(item.discount + "%");

                    // Clears the previous product's picture on a recycled row, so the row shows no
                    // image when this product has none or while the new one loads.
                    holder.imageView.setImageDrawable(null);
                    // Only the first image is used; a null or empty array or an empty first path
                    // leaves the image blank.
                    if (item.image != null && item.image.length > 0 && !TextUtils.isEmpty(item.image[0])) {
                        String imageUrl = UrlUtils.appendPort(ServerConfig.getProductImageUrl(getContext()), 80);
                        // If the configured image URL is empty, no image is requested.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            imageUrl = UrlUtils.joinPath(imageUrl, item.image[0]);
                            ImageUtils.loadImageUrlCompat(getContext(), imageUrl, holder.imageView);
                        }
                    }
                }
            }
        }
        return rowView;
    }

    /**
     * Caches the row's child views so binding does not search the view tree again.
     */
    public static class ViewHolder {
        public TextView discountText;
        public LinearLayout discountLayout;
        public RelativeLayout oldPriceLayout;
        public TextView titleText, subtitleText, priceText, oldPriceText;
        public ImageView imageView;


        /**
         * Each cast assumes the view type declared in d_product_item; an id missing from the
         * layout leaves that field null.
         */
        public static final ViewHolder fromView(View view) {
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imgFeed);
            holder.titleText = (TextView) view.findViewById(R.id.txtFeedTitle);
            holder.subtitleText = (TextView) view.findViewById(R.id.txtFeedSubtitle);
            holder.oldPriceText = (TextView) view.findViewById(R.id.txtFeedOldPrice);
            holder.priceText = (TextView) view.findViewById(R.id.txtFeedPrice);
            holder.discountText = (TextView) view.findViewById(R.id.txtFeedDiscount);
            holder.discountLayout = (LinearLayout) view.findViewById(R.id.layoutFeedDiscount);
            holder.oldPriceLayout = (RelativeLayout) view.findViewById(R.id.layoutFeedOldPrice);
            return holder;
        }
    }
}
