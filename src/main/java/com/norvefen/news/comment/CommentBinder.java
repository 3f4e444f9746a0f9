/*
 * Fills a comment row's views: name, HTML comment text, relative time, avatar loaded from the
 * server and one status badge. One overload takes a whole comment item, builds a GroupHolder from
 * the row and also wires its like, reply and photo listeners and like state. The other takes an
 * existing holder and plain field values, so comments and replies, which are separate item types,
 * are shown by the same code. Both clear the images before loading, so reused rows start empty.
 */
package com.norvefen.news.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.NewsCommentGetAllJson;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

public class CommentBinder {
    /**
     * Looks the views up again on every call, because it makes a fresh GroupHolder rather than
     * reading one from the row's tag.
     */
    public static void bindComment(Context context, View root, NewsCommentGetAllJson.Item item) {
        CommentAdapter.GroupHolder holder = CommentAdapter.GroupHolder.create2(root);
        if(holder == null) return;

        holder.likeCountView.setText(item.likes);
        holder.replyButton.setOnClickListener(item.__onReplyListener);
        holder.likeButton.setOnClickListener(item.__onLikeListener);
        holder.nameView.setText(item.user.fullname);
        holder.avatar.setOnClickListener(item.__onPhotoClickListener);

        Drawable drawable;
        if(!"1".equals(item.is_liked)) {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_likes_grey);
            holder.likeButton.setText(context.getString(R.string.like));
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_likes_active);
            holder.likeButton.setText(context.getString(R.string.unlike));
        }

        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), height);
        holder.likeCountView.setCompoundDrawables(drawable, null, null, null);

        // A width of 0 with weight 1 makes the name take up whatever width the other views in its
        // LinearLayout row leave free.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.weight = 1;
        holder.nameView.setLayoutParams(params);

        holder.commentView.setText(Html.fromHtml(item.comment));

        // A negative timestamp means the date could not be read, and the time is left blank. A
        // minimum resolution of 60,000 ms means spans are shown in minutes or larger units, never
        // in seconds.
        Long timestamp = DateUtils2.parseTimestamp(item.created_date);
        CharSequence timeSpan = timestamp >= 0 ? DateUtils.getRelativeTimeSpanString(
                timestamp, DateUtils2.now(), 1000L * 60L,
                DateUtils.FORMAT_ABBREV_RELATIVE) : "";

        holder.timeView.setText(timeSpan);

        // Clearing both images first keeps a recycled row from showing the previous comment's
        // avatar or badge when this one has no photo or badge.
        holder.avatar.setImageDrawable(null);
        holder.statusIcon.setImageDrawable(null);

        String profilePhoto = item.user.photo;
        if (!TextUtils.isEmpty(profilePhoto)) {
            String serverUrl = ServerConfig.getBaseUrlWithPort(context);
            if (!TextUtils.isEmpty(serverUrl)) {
                // Every "/public" in the stored path is removed before it is joined to the base
                // URL, so "/public/img/a.jpg" loads "/img/a.jpg"; the placeholder shows until the
                // image arrives. Nothing loads when the photo or the base URL is empty.
                ImageUtils.loadImageUrlWithPlaceholder(context, UrlUtils.joinPath(serverUrl, profilePhoto.replace("/public", "")),
                        holder.avatar, R.drawable.bg_profile_placeholder_round);
            }
        }

        // Only one badge is shown, and a verified account wins: with both flags "1" just the
        // justified badge appears.
        if (item.user.justified != null && item.user.justified.equals("1"))
            holder.statusIcon.setImageResource(R.drawable.ic_badge_justified_24dp);
        else {
            if (item.user.premium != null && item.user.premium.equals("1"))
                holder.statusIcon.setImageResource(R.drawable.ic_badge_premium_24dp);
        }
    }

    /**
     * Performs the same steps as the item overload except the listeners and the like state, which
     * this overload leaves to its callers.
     */
    public static void bindComment(Context context, CommentAdapter.CommentViewHolder holder,
                                   String fullname, String comment, String date,
                                   String photo, String justified, String premium) {
        holder.nameView.setText(fullname);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.weight = 1;
        holder.nameView.setLayoutParams(params);

        holder.commentView.setText(Html.fromHtml(comment));

        Long timestamp = DateUtils2.parseTimestamp(date);
        CharSequence timeSpan = timestamp >= 0 ? DateUtils.getRelativeTimeSpanString(
                timestamp, DateUtils2.now(), 1000L * 60L,
                DateUtils.FORMAT_ABBREV_RELATIVE) : "";

        holder.timeView.setText(timeSpan);

        holder.avatar.setImageDrawable(null);
        holder.statusIcon.setImageDrawable(null);

        String profilePhoto = photo;
        if (!TextUtils.isEmpty(profilePhoto)) {
            String serverUrl = ServerConfig.getBaseUrlWithPort(context);
            if (!TextUtils.isEmpty(serverUrl)) {
                ImageUtils.loadImageUrlWithPlaceholder(context, UrlUtils.joinPath(serverUrl, profilePhoto.replace("/public", "")),
                        holder.avatar, R.drawable.bg_profile_placeholder_round);
            }
        }

        if (justified != null && justified.equals("1"))
            holder.statusIcon.setImageResource(R.drawable.ic_badge_justified_24dp);
        else {
            if (premium != null && premium.equals("1"))
                holder.statusIcon.setImageResource(R.drawable.ic_badge_premium_24dp);
        }
    }
}
