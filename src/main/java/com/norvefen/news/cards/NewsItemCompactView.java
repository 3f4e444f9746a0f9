/*
 * Gives NewsItemView a compact card layout; all behaviour lives in the base class.
 */
package com.norvefen.news.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.arema.apps.R;

public class NewsItemCompactView extends NewsItemView {
    public NewsItemCompactView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected @NonNull View createView(@NonNull Context context) {
        // Called by the base constructor to inflate and attach the layout; findViews then looks up
        // the shared ids in the returned view.
        return LayoutInflater.from(context).inflate(R.layout.d_news2_item_compact, this, true);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        @NonNull
        public final NewsItemCompactView itemView;

        private Holder(@NonNull NewsItemCompactView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public static Holder create(@NonNull Context context, @NonNull final Fragment fragment, @NonNull final NewsRequests apiClients) {
            NewsItemCompactView itemView = new NewsItemCompactView(context);
            // Binding here lets the card send like, like-status and news requests as soon as
            // setListItem gives it an entry.
            itemView.bind(fragment, apiClients);
            return new Holder(itemView);
        }
    }
}
