/*
 * Displays one news entry as a thumbnail, a title and a relative age, all filled from a
 * NewsGetJson.Data by setNews. The child view fields are not assigned here, so a subclass must set
 * them before setNews is called, or bindData fails on them.
 */
package com.norvefen.news.detail;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

public class NewsItemView extends LinearLayout {
    ImageView thumbnailView;

    TextView titleView;

    TextView dateView;

    NewsGetJson.Data news;

    public NewsItemView(Context context) {
        super(context);
    }

    private void bindData() {
        String baseUrl = ServerConfig.getBaseUrlWithPort(getContext());
        // Without a base URL the thumbnail is not loaded and keeps whatever it showed before,
        // which matters when the row is recycled.
        if (!TextUtils.isEmpty(baseUrl)) {
            String urlImage = UrlUtils.joinPath(baseUrl, news.title_image);
            ImageUtils.loadImageUrlWithPlaceholder(
                    getContext(),
                    urlImage,
                    thumbnailView,
                    R.drawable.bg_news_item_placeholder);
        }
        titleView.setText(news.title_text);

        Long timeSinceCreated = DateUtils2.toMillis(news.created_date);
        CharSequence createdMsg;
        // A negative value from toMillis is treated as an unusable date and shown as blank.
        // Otherwise the age is worded relative to now in whole minutes at the finest, e.g. 90 000
        // ms ago counts as 1 minute.
        if (timeSinceCreated >= 0) {
            createdMsg = android.text.format.DateUtils.getRelativeTimeSpanString(
                    timeSinceCreated,
                    DateUtils2.now(),
                    android.text.format.DateUtils.MINUTE_IN_MILLIS,
                    android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
        } else {
            createdMsg = "";
        }
        dateView.setText(createdMsg);
    }

    public void setNews(NewsGetJson.Data item) {
        news = item;
        bindData();
    }
}
