/*
 * Static section header for the category list: the layout is used as is, so no holder is made and
 * binding does nothing.
 */
package com.norvefen.notifgroup;

import android.view.View;

import com.arema.apps.R;
import com.norvefen.ui.listitem.ListItem;

public class CategoryTitleItem extends ListItem {

    @Override
    protected int getLayoutId() {
        return R.layout.d_item_notification_cat_title;
    }

    @Override
    protected Object createHolder(View view) {
        return null;
    }

    @Override
    protected void bindHolder(Object holder) {

    }
}
