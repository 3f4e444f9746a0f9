/*
 * Renders one merchandise notification in a single text view: the send date, formatted by
 * DateUtils2 and made bold, then the message on the next line. createHolder finds the text view
 * once, and bindHolder casts its argument back to MessageHolder, so the two methods must use the
 * same holder class.
 */
package com.norvefen.notifgroup;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.restapi.NotificationProductJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.util.DateUtils2;

public class ProductNotificationItem extends ListItem {

    private NotificationProductJson.Item item;

    public ProductNotificationItem(NotificationProductJson.Item item) {
        this.item = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d_item_notification_voucher;
    }

    @Override
    protected Object createHolder(View view) {
        MessageHolder holder = new MessageHolder();
        holder.messageView = (TextView) view.findViewById(R.id.textMessage);
        return holder;
    }

    @Override
    protected void bindHolder(Object object) {
        MessageHolder holder = (MessageHolder) object;

        // send_date is formatted with "" and true. A null result means no bold date is set, and
        // only the newline and message are appended.
        String sendDate = DateUtils2.formatDate(item.send_date, "", true);
        if(sendDate != null) {
            SpannableString spannable = new SpannableString(sendDate);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), 0);
            holder.messageView.setText(spannable);
        }

        String message = "\n" + item.message;
        holder.messageView.append(message);

    }

    private static class MessageHolder {
        TextView messageView;
    }
}
