/*
 * Supplies the large news card layout for NewsItemView, which does all the binding, server
 * requests and tap handling.
 */
package com.norvefen.news.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.arema.apps.R;

public class NewsItemBigView extends NewsItemView {
    public NewsItemBigView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected @NonNull View createView(@NonNull Context context) {
        // Runs from the base class constructor before this class's constructor body, so it may use
        // only its parameter and no fields of this class.
        return LayoutInflater.from(context).inflate(R.layout.d_news2_item_big, this, true);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        @NonNull
        public final NewsItemBigView itemView;

        private Holder(@NonNull NewsItemBigView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public static Holder create(@NonNull Context context, @NonNull final Fragment fragment, @NonNull final NewsRequests apiClients) {
            NewsItemBigView itemView = new NewsItemBigView(context);
            // Attaching the fragment and clients here lets the card send requests and open screens
            // as soon as setListItem is called.
            itemView.bind(fragment, apiClients);
            return new Holder(itemView);
        }
    }
}
