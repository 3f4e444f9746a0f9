/*
 * Renders one comment notification: a bold subject with an optional badge, the message after a
 * colon, the sender's round profile photo, and how long ago it was sent. The subject is written
 * with setText and the message with append, both into one text view, so the subject step has to
 * run first. getItem returns the item this row shows.
 */
package com.norvefen.notifgroup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.NotificationCommentJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CommentNotificationItem extends ListItem {

    private NotificationCommentJson.Item item;

    private Context context;

    public CommentNotificationItem(Context context, NotificationCommentJson.Item item) {
        this.context = context;
        this.item = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d_item_notification_berita_view;
    }

    @Override
    protected Object createHolder(View view) {
        CommentHolder holder = new CommentHolder();
        holder.profileImage = (ImageView) view.findViewById(R.id.imageProfile);
        holder.durationText = (TextView) view.findViewById(R.id.textDuration);
        holder.messageText = (TextView) view.findViewById(R.id.textNotification);
        return holder;
    }

    @Override
    protected void bindHolder(Object object) {
        CommentHolder holder = (CommentHolder) object;

        if (item.subject != null) {
            // The three trailing spaces leave room for the badge. The image span below covers only
            // the last space, so two spaces stay before the badge.
            SpannableString subjectSpan = new SpannableString(item.subject + "   ");
            subjectSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, subjectSpan.length(), 0);

            // Justified is checked first, so a sender who is both justified and premium gets only
            // the justified badge. A sender who is neither gets no image.
            if (item.sender.justified == 1) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_badge_justified_24dp);
                // Fixed 25 by 25 bounds are set because an ImageSpan draws its drawable at the
                // drawable's bounds.
                icon.setBounds(0, 0, 25, 25);
                ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
                subjectSpan.setSpan(imageSpan, subjectSpan.length() - 1, subjectSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (item.sender.premium == 1) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_badge_premium_24dp);
                icon.setBounds(0, 0, 25, 25);
                ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
                subjectSpan.setSpan(imageSpan, subjectSpan.length() - 1, subjectSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            holder.messageText.setText(subjectSpan);
        }

        if (item.message != null) {
            String msg = item.message;
            // A message longer than 100 characters is cut to its first 100 plus "...", so a
            // 150-character message shows as 103 characters.
            if (msg.length() > 100) {
                String s = msg.substring(0, 100);
                msg = s + "...";
            }
            holder.messageText.append(": " + msg);
        }

        if (item.sender != null && !TextUtils.isEmpty(item.sender.photo)) {
            // The photo field is a path joined onto the server base URL. If no base URL is
            // configured, no image is loaded.
            String baseUrl = ServerConfig.getBaseUrlWithPort(context);
            if (!TextUtils.isEmpty(baseUrl)) {
                String imageUrl = UrlUtils.joinPath(baseUrl, item.sender.photo);

                ImageUtils.loadCircularImageUrl(context, imageUrl, holder.profileImage, R.drawable.bg_profile_placeholder_round);
            }
        }

        if (item.send_date != null) {
            Date sendDate = DateUtils2.parseDate(item.send_date);
            Date today = new Date();
            // The elapsed time is now minus the send time, in seconds: a message sent 90000 ms ago
            // gives 90. NotificationBeritaActivitiy.formatTimeAgo turns that number into the
            // display text.
            long sendSecond = TimeUnit.MILLISECONDS.toSeconds(today.getTime() - sendDate.getTime());
            holder.durationText.setText(NotificationBeritaActivitiy.formatTimeAgo(sendSecond));
        } else {
            holder.durationText.setText("");
        }
    }

    public NotificationCommentJson.Item getItem() {
        return item;
    }

    private static class CommentHolder {
        ImageView profileImage;
        TextView messageText;
        TextView durationText;
    }
}
