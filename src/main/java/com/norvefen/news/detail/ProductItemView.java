/*
 * A product row view that builds its own content. create constructs it in code and immediately
 * calls onFinishInflate, which inflates the product item layout into it once and then fires the
 * view-changed notifier.
 */
package com.norvefen.news.detail;

import android.content.Context;

import com.arema.apps.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductItemView extends ProductLayoutBase {
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public ProductItemView(Context context) {
        super(context);
        init();
    }

    public static ProductLayoutBase create(Context context) {
        ProductItemView produkSimilar = new ProductItemView(context);
        // Called by hand because a view built with new is never inflated from XML, so the
        // framework would not call it.
        produkSimilar.onFinishInflate();
        return produkSimilar;
    }

    private void init() {
        OnViewChangedNotifier.replaceNotifier(OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier));
    }

    // Inflates the item layout only once, then notifies view-changed listeners
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.d_products_item, this);
            onViewChangedNotifier.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }
}
