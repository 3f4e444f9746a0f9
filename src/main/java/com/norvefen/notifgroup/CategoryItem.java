/*
 * Renders one notification category row with an icon, a label, an optional count and a divider
 * line. The NotificationCategory enum gives the label and icon resource for each of its four
 * kinds. The count is set in the constructor and can be replaced through setCount, and getCategory
 * tells callers which kind a row stands for.
 */
package com.norvefen.notifgroup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ui.listitem.ListItem;

public class CategoryItem extends ListItem {

    private final Context context;
    private NotificationCategory category;
    /**
     * The number shown beside the label. It is separate from the inherited count that decides the
     * divider.
     */
    private int count2;

    public CategoryItem(Context context, NotificationCategory category, int count) {
        this.context = context;
        this.category = category;
        this.count2 = count;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d_item_notification_cat_view;
    }

    @Override
    protected Object createHolder(View view) {
        CategoryHolder holder = new CategoryHolder();
        holder.iconImage = (ImageView) view.findViewById(R.id.imageIcon);
        holder.nameText = (TextView) view.findViewById(R.id.textName);
        holder.countText = (TextView) view.findViewById(R.id.textCount);
        holder.dividerView = view.findViewById(R.id.viewLine);
        return holder;
    }

    /**
     * Only stores the value; the row's text changes the next time bindHolder runs.
     */
    public void setCount(int count) {
        count2 = count;
    }

    @Override
    protected void bindHolder(Object object) {
        CategoryHolder holder = (CategoryHolder) object;

        holder.iconImage.setImageResource(category.iconRes);

        holder.countText.setTextColor(
                ContextCompat.getColor(context, R.color.secondary_color));

        // A count of zero or less leaves the count text blank instead of showing 0.
        if (count2 <= 0) {
            holder.countText.setText("");
        } else {
            holder.countText.setText(String.valueOf(count2));
        }
        holder.nameText.setText(category.label);

        // position and count come from ListItem. The divider is hidden only on the last row: with
        // count 4 it is gone at position 3 and visible at positions 0 to 2.
        if (position == count - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public NotificationCategory getCategory() {
        return this.category;
    }

    private static class CategoryHolder {
        ImageView iconImage;
        TextView nameText;
        TextView countText;
        View dividerView;
    }

    public enum NotificationCategory {
        PESAN("Pesan", R.drawable.ic_notifikasi_berita),
        TRANSAKSI("Prepaid", R.drawable.ic_notification_prepaid),
        VOUCHER("Pembayaran", R.drawable.ic_notification_payment),
        PRODUCTS("Merchandise", R.drawable.ic_notification_merchandise);

        private String label;
        private int iconRes;

        private NotificationCategory(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }
    }
}
