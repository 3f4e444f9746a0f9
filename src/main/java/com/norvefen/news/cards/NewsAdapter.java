/*
 * Feeds a RecyclerView from an in-memory list of NewsItem entries and uses each entry's ItemType
 * ordinal as the view type, so onCreateViewHolder and onBindViewHolder both turn that integer back
 * into a type through ItemType.VALUES. Callers append entries with addItem, can promote some
 * compact entries to the big layout with setBigItemInterval, and then notify the adapter
 * themselves, because neither of those two methods raises a change event. The hosting fragment is
 * held weakly. When the fragment is gone, or a type has no card of its own, a MessageView holder
 * is built instead. Each bind case runs only when castOrNull yields the holder class that case
 * expects.
 */
package com.norvefen.news.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norvefen.util.ConversionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cards in display order; the positions RecyclerView passes in index straight into this list.
     */
    private ArrayList<NewsItem> items;
    /**
     * Weak, so the adapter does not keep a destroyed fragment alive; news, poll and sponsor cards
     * are built only while this still resolves.
     */
    private WeakReference<Fragment> fragmentRef;
    /**
     * Request set shared by every card holder that talks to the server; it is handed to each
     * holder's create method.
     */
    private NewsRequests newsRequests;

    public NewsAdapter(@NonNull Fragment fragment, @NonNull NewsRequests newsRequests) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.newsRequests = newsRequests;
        this.items = new ArrayList<>();
    }

    public void clear() {
        items.clear();
        // Every position is gone, so a full change notice is needed here; the addItem calls that
        // follow send none of their own.
        notifyDataSetChanged();
    }

    // Switches compact news items to the big layout at regular intervals; polls count toward the interval.
    public void setBigItemInterval(int interval) {
        // Values below 1 leave the list untouched. The counter starts at interval and drops by one
        // for each compact, big or poll entry; header and sponsor entries do not count.
        if (interval >= 1) {
            int count = interval;
            for (int i = 0; i < items.size(); i += 1) {
                NewsItem item = items.get(i);
                if (item.itemType == NewsItem.ItemType.NEWS_COMPACT
                        || item.itemType == NewsItem.ItemType.NEWS_BIG
                        || item.itemType == NewsItem.ItemType.POLLING) {
                    count -= 1;
                }
                // Example with interval 3 over header, compact, compact, compact, poll, compact,
                // compact: the counter goes 3, 2, 1, then 0 at the third compact, which turns big
                // and resets to 3; then poll 2, compact 1, and compact 0, which turns big. A poll
                // that reaches zero does not reset the counter, so the next compact or big entry
                // drops it to -1 and is the one promoted.
                if (count <= 0) {
                    if (item.itemType == NewsItem.ItemType.NEWS_COMPACT
                            || item.itemType == NewsItem.ItemType.NEWS_BIG) {
                        // Entries that are already big also reset the counter, so running this
                        // again after more pages are appended puts the earlier promotions in the
                        // same places.
                        count = interval;
                    }
                    if (item.itemType == NewsItem.ItemType.NEWS_COMPACT) {
                        item.itemType = NewsItem.ItemType.NEWS_BIG;
                    }
                }
            }
        }
    }

    public void addItem(@NonNull NewsItem item) {
        // Sends no notification; the caller must call notifyDataSetChanged or a range notification
        // after adding.
        this.items.add(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type; onCreateViewHolder and onBindViewHolder turn it back into
        // a type through ItemType.VALUES.
        return items.get(position).itemType.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the holder rather than the list entry, so the card built in
        // onCreateViewHolder decides which case runs.
        int viewType = holder.getItemViewType();
        NewsItem.ItemType itemType = NewsItem.ItemType.VALUES[viewType];
        switch (itemType) {
            case HEADER:
                MatchScheduleView.Holder scheduleHolder = ConversionUtils.castOrNull(MatchScheduleView.Holder.class, holder);
                if (scheduleHolder != null) {
                    // The header card carries no item data and is only refreshed each time it is
                    // bound.
                    scheduleHolder.matchView.refresh();
                }
                break;
            case NEWS_COMPACT:
                NewsItemCompactView.Holder compactHolder = ConversionUtils.castOrNull(NewsItemCompactView.Holder.class, holder);
                if (compactHolder != null) {
                    compactHolder.itemView.setListItem(items.get(position));
                }
                break;
            case NEWS_BIG:
                NewsItemBigView.Holder bigHolder = ConversionUtils.castOrNull(NewsItemBigView.Holder.class, holder);
                if (bigHolder != null) {
                    bigHolder.itemView.setListItem(items.get(position));
                }
                break;
            case POLLING:
                NewsItemCompactPlainView.Holder plainHolder = ConversionUtils.castOrNull(NewsItemCompactPlainView.Holder.class, holder);
                if (plainHolder != null) {
                    plainHolder.itemView.setListItem(items.get(position));
                }
                break;
            case SPONSOR:
                NewsSponsorView.Holder biggerHolder = ConversionUtils.castOrNull(NewsSponsorView.Holder.class, holder);
                if (biggerHolder != null) {
                    // The sponsor card gets the raw server record; getData gives null when the
                    // entry holds data of another class.
                    biggerHolder.itemView.bind(items.get(position).getData());
                }
                break;
            case PROMOTED:
                MessageView.Holder promoHolder = ConversionUtils.castOrNull(MessageView.Holder.class, holder);
                if (promoHolder != null) {
                    // Promoted, Admob and Twitter entries have no card of their own and only show
                    // a label with the position, for example "(4) Promoted".
                    promoHolder.messageView.setMessage("(" + position + ") Promoted");
                }
                break;
            case ADMOB:
                MessageView.Holder admobHolder = ConversionUtils.castOrNull(MessageView.Holder.class, holder);
                if (admobHolder != null) {
                    admobHolder.messageView.setMessage("(" + position + ") Admob");
                }
                break;
            case TWITTER:
                MessageView.Holder twitterHolder = ConversionUtils.castOrNull(MessageView.Holder.class, holder);
                if (twitterHolder != null) {
                    twitterHolder.messageView.setMessage("(" + position + ") Twitter ");
                }
                break;
            // Only NONE reaches this branch; it shows just the position in parentheses.
            default: {
                MessageView.Holder vh = ConversionUtils.castOrNull(MessageView.Holder.class, holder);
                if (vh != null) {
                    vh.messageView.setMessage("(" + position + ")");
                }
            }
            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewsItem.ItemType itemType = NewsItem.ItemType.VALUES[viewType];
        Context context = parent.getContext();
        // May be null once the fragment has been collected; the news, poll and sponsor cases then
        // break out to the fallback below.
        Fragment fragment = fragmentRef.get();

        switch (itemType) {
            case HEADER:
                // The header card needs only the shared requests, not the fragment, so it is built
                // even when the fragment is gone.
                return MatchScheduleView.Holder.create(context, newsRequests);
            case NEWS_COMPACT:
                if (fragment != null) {
                    return NewsItemCompactView.Holder.create(context, fragment, newsRequests);
                }
                break;
            case NEWS_BIG:
                if (fragment != null) {
                    return NewsItemBigView.Holder.create(context, fragment, newsRequests);
                }
                break;
            case POLLING:
                if (fragment != null) {
                    return NewsItemCompactPlainView.Holder.create(context, fragment, newsRequests);
                }
                break;
            case SPONSOR:
                if (fragment != null) {
                    return NewsSponsorView.Holder.create(context);
                }
                break;
        }
        // Fallback for NONE, PROMOTED, ADMOB and TWITTER, and for news, poll and sponsor types
        // while the fragment reference is cleared; for those last three, the bind cases find no
        // holder of their expected class and bind nothing.
        return MessageView.Holder.create(context);
    }
}
