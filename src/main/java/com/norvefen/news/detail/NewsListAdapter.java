/*
 * Feeds an array of news entries into a RecyclerView, builds each row as a RelatedNewsItemView and
 * reports a tap on a row to a listener, along with that row's entry. setItems replaces the whole
 * array and redraws every row; until then the empty initial array gives zero rows.
 */
package com.norvefen.news.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norvefen.model.restapi.NewsGetJson;

class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {
    private NewsGetJson.Data[] news = new NewsGetJson.Data[0];
    private OnNewsClickListener clickListener;

    class NewsViewHolder extends RecyclerView.ViewHolder {

        NewsItemView view;

        NewsViewHolder(NewsItemView v) {
            super(v);
            this.view = v;
        }

        public NewsItemView getItemView() {
            return view;
        }
    }

    interface OnNewsClickListener {
        void onNewsClick(NewsGetJson.Data news);
    }

    void setClickListener(OnNewsClickListener l) {
        clickListener = l;
    }

    /**
     * Expects a non-null array, since getItemCount reads its length.
     */
    public void setItems(NewsGetJson.Data[] newItems) {
        this.news = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return news.length;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        holder.getItemView().setNews(news[position]) ;

        // A new listener is set on every bind, replacing the one left from the row's earlier
        // position; clickListener must be set before the first tap.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onNewsClick(news[position]);
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create inflates the row and binds its child views, so setNews can run right away.
        NewsItemView itemView = RelatedNewsItemView.create(parent.getContext());
        return new NewsViewHolder(itemView);
    }
}
