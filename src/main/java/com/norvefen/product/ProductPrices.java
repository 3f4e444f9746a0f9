/*
 * Adds an order's final product price and shipping cost as BigDecimal values and formats the sum.
 * A null order, or an empty price or cost, gives a null total, and that null is handed to
 * AmountFormatter as it is.
 */
package com.norvefen.product;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvefen.util.AmountFormatter;

import java.math.BigDecimal;

public class ProductPrices {
    @Nullable
    public static final BigDecimal totalPrice(@Nullable ProductConfirm.ProductOrder order) {
        // For example, "150000" and "20000" give 170000. A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException, and order.product must not be null.
        return order != null && !TextUtils.isEmpty(order.product.final_price) && !TextUtils.isEmpty(order.shippingCost) ?
                new BigDecimal(order.product.final_price).add(new BigDecimal(order.shippingCost)) : null;
    }

    @NonNull
    public static final String formattedTotal(@Nullable ProductConfirm.ProductOrder order) {
        return AmountFormatter.format(totalPrice(order));
    }
}
