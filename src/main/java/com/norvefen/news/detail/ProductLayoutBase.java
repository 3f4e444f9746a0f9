/*
 * Common RelativeLayout base type for product rows, so the adapter can hold any product view.
 */
package com.norvefen.news.detail;

import android.content.Context;
import android.widget.RelativeLayout;

public class ProductLayoutBase extends RelativeLayout {

    public ProductLayoutBase(Context context) {
        super(context);
    }
}
