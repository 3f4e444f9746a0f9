/*
 * Feeds an array of issuers to a RecyclerView, one ChevronIssuerItemView per row, and keeps every
 * holder it creates. setIssuers replaces the data, starts a fresh holders list and refreshes the
 * view. onCreateViewHolder and onBindViewHolder forward to createHolder and bindHolder. The
 * selection listener is copied into each view when it is created, so it has to be set before rows
 * are created.
 */
package com.norvefen.paymentaccount;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.ui.listitem.ChevronIssuerItemView;
import com.norvefen.ui.listitem.IssuerItemView;

import java.util.ArrayList;
import java.util.List;

public class IssuerListAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty array, so the count is zero and no holders are created before the first
     * setIssuers call, which is also the call that creates holders.
     */
    private IssuersGetJson.Item[] issuers = new IssuersGetJson.Item[0];
    private IssuerItemView.IssuerSelectedListener issuerSelectedListener;

    /**
     * Holds holders in creation order since the last setIssuers. getHolder indexes this list, so
     * an index matches an adapter position only while each position got its own holder.
     */
    public List<IssuerViewHolder> holders;

    public class IssuerViewHolder extends RecyclerView.ViewHolder {
        private IssuerItemView itemView;

        public IssuerViewHolder(IssuerItemView itemView) { super(itemView); this.itemView = itemView; }

        public IssuerItemView getItemView() {
            return itemView;
        }
    }

    public IssuerViewHolder getHolder(int position) {
        return holders.get(position);
    }

    public IssuerViewHolder createHolder(ViewGroup parent, int viewType) {
        IssuerItemView itemView = ChevronIssuerItemView.create( parent.getContext() );
        itemView.setOnIssuerSelected( issuerSelectedListener );
        IssuerViewHolder holder = new IssuerViewHolder( itemView );

        holders.add( holder );

        return holder;
    }

    public void bindHolder(IssuerViewHolder holder, int position) {
        // The position indexes issuers directly; it stays in range because getItemCount is the
        // array length.
        holder.getItemView().setItem( issuers[position] );
    }

    public void setOnIssuerSelectedListener(IssuerItemView.IssuerSelectedListener issuerSelectedListener) {
        this.issuerSelectedListener = issuerSelectedListener;
    }

    public void setIssuers(IssuersGetJson.Item[] items) {
        // A new list drops the holders made for the previous data before the refresh creates or
        // rebinds rows.
        holders = new ArrayList<>();
        issuers = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return issuers.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder( ((IssuerViewHolder) holder), position );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder( parent, viewType );
    }
}
