/*
 * Supplies a compact news card layout for NewsItemView, which does the data binding, server
 * requests and click handling.
 */
package com.norvefen.news.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.arema.apps.R;

public class NewsItemCompactPlainView extends NewsItemView {
    public NewsItemCompactPlainView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected @NonNull View createView(@NonNull Context context) {
        // Runs during the base class constructor, so it may use only its parameter and must return
        // a view that holds every id the base class looks up.
        return LayoutInflater.from(context).inflate(R.layout.d_news2_item_compact, this, true);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        @NonNull
        public final NewsItemCompactPlainView itemView;

        private Holder(@NonNull NewsItemCompactPlainView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public static Holder create(@NonNull Context context, @NonNull final Fragment fragment, @NonNull final NewsRequests apiClients) {
            NewsItemCompactPlainView itemView = new NewsItemCompactPlainView(context);
            // Holders are wired at creation; a card that was never bound would skip all requests
            // and screen openings.
            itemView.bind(fragment, apiClients);
            return new Holder(itemView);
        }
    }
}
