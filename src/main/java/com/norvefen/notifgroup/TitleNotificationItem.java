/*
 * Shows one heading row in the notification list. The title text is fixed when the item is created
 * and is set on the holder's text view each time bindHolder runs.
 */
package com.norvefen.notifgroup;

import android.view.View;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ui.listitem.ListItem;

public class TitleNotificationItem extends ListItem {

    private String title;

    public TitleNotificationItem(String title) {
        this.title = title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d_item_notification_title;
    }

    @Override
    protected Object createHolder(View view) {
        TitleHolder holder = new TitleHolder();
        holder.titleView = (TextView) view.findViewById(R.id.textTitle);
        return holder;
    }

    @Override
    protected void bindHolder(Object object) {
        TitleHolder holder = (TitleHolder) object;
        // The cast matches the TitleHolder that createHolder returns for this layout.
        holder.titleView.setText(title);
    }

    private static class TitleHolder {
        TextView titleView;
    }
}
