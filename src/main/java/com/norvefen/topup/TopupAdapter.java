/*
 * Lists TopupItem entries as icon-and-title rows, using only ArrayAdapter's own storage. Rows are
 * grouped for recycling by the ordinal of the item's TopupType. Every type inflates the same
 * layout, so bindView clears the old icon before setting the new one.
 */
package com.norvefen.topup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.arema.apps.R;
import com.norvefen.util.ViewUtils;

public class TopupAdapter extends ArrayAdapter<TopupItem> {
    public TopupAdapter(Context context) {
        super(context, R.layout.d_topup_item2);
    }

    private void bindView(View v, TopupItem item) {
        //  clear the previous drawable before setting the new icon
        ViewUtils.setImageDrawable(v, R.id.imgTopUpIcon, null);
        ViewUtils.setImageResource(v, R.id.imgTopUpIcon, item.iconRes);
        ViewUtils.setText(v, R.id.txtTitle, item.title);
    }

    @Override
    public int getItemViewType(int position) {
        final TopupItem item = getItem(position);
        // -1 is AdapterView's ignore type, so a null item's view is not recycled. Otherwise the
        // ordinal is 0..3, for example Finpay gives 2.
        return item == null ? -1 : item.type.ordinal();
    }

    private View createItemView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.d_topup_item2, parent, false);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TopupItem item = getItem(position);
        if (item != null) {
            if (convertView == null) {
                int type = item.type.ordinal();
                convertView = createItemView(parent);
            }

            int type = item.type.ordinal();
            // Binds both newly inflated and recycled views, so every visible row shows the current
            // item.
            bindView(convertView, item);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the four enum constants, so every ordinal returned by getItemViewType stays below
        // this count, as the list view requires.
        return TopupItem.TopupType.ALL_TYPES.length;
    }
}
