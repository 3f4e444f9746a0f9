/*
 * Fills a RecyclerView with product rows built by ProductItemView.create. No data is bound, so
 * each row shows its layout exactly as inflated.
 */
package com.norvefen.news.detail;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        ProductLayoutBase view;
        public ProductViewHolder(ProductLayoutBase v) {
            super(v);
            this.view = v;
        }
    }

    @Override
    public ProductListAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows come back from create already inflated.
        ProductLayoutBase itemView = ProductItemView.create(parent.getContext());
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductListAdapter.ProductViewHolder holder, int position) {
    }

    // Items carry no data; a fixed count of five is shown
    @Override
    public int getItemCount() {
        return 5;
    }
}
