/*
 * A news row that inflates its own layout and wires up the child views that its NewsItemView
 * parent binds data into. The constructor registers the view as a listener on its own notifier.
 * create then calls onFinishInflate, which inflates the related-news layout and notifies, so
 * onViewChanged assigns the title, date and thumbnail fields before any setNews call.
 */
package com.norvefen.news.detail;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RelatedNewsItemView extends NewsItemView implements OnViewChangedListener {
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public RelatedNewsItemView(Context context) {
        super(context);
        init();
    }

    public static NewsItemView create(Context context) {
        RelatedNewsItemView newsItem = new RelatedNewsItemView(context);
        newsItem.onFinishInflate();
        return newsItem;
    }

    private void init() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this view's
        // notifier is swapped in just for the registration and the previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These lookups succeed only after the layout has been inflated; until then the fields
        // stay null and setNews would fail on them.
        titleView = (TextView) hasViews.findViewById(R.id.news_title_tv);
        dateView = (TextView) hasViews.findViewById(R.id.news_date_tv);
        thumbnailView = (ImageView) hasViews.findViewById(R.id.news_iv);
    }

    // Inflates the item layout only once, then binds the child views
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.d_news_related_item, this);
            onViewChangedNotifier.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }
}
