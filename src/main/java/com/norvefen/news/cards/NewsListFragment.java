/*
 * Shows the paged news feed in a RecyclerView, loading ten items per page from the news endpoint
 * and a footer banner from the popup endpoint. onActivityCreated creates the requests, the adapter
 * and the swipe-to-refresh hook. lazyLoad asks for the first page and the banner, the endless
 * scroll listener asks for later pages, and swipe refresh reloads page 1. Each news load sends an
 * append flag as the request payload; it comes back to newsCallback and decides in showNews
 * whether the list is rebuilt or extended. The loading flags mark requests in flight, so onPause
 * can cancel them and onResume can ask for the first page or the banner again.
 */
package com.norvefen.news.cards;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsGetAllJson;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.model.restapi.PopupJson;
import com.norvefen.navigation.NewsRouter;
import com.norvefen.news.comment.NewsComment;
import com.norvefen.news.detail.NewsDetails;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.ui.EndlessScrollListener;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.Logger;

public class NewsListFragment extends LazyFragment {

    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    private EndlessScrollListener scrollListener;
    private SwipeRefresh swipeRefresh;
    private PostRequest<NewsGetAllJson.Response, Boolean> allNewsRequest;
    private PostRequest<PopupJson.Response, Void> popupRequest;
    private NewsFooterPromo popupBanner;
    private NewsRequests newsRequests;
    private NewsRouter tracker;
    private boolean newsLoading;
    private boolean popupLoading;
    private boolean newsCancelled;
    private boolean popupCancelled;

    /**
     * Runs when a news request ends; the append flag comes back as the payload, and both success
     * and failure stop the refresh spinner.
     */
    private DetailedCallback<NewsGetAllJson.Response, Boolean> newsCallback = new DetailedCallback<NewsGetAllJson.Response, Boolean>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable NewsGetAllJson.Response response, @Nullable Boolean append, @Nullable String content) {
            newsLoading = false;
            // A null append flag counts as a failure, so the list stays as it was and only the
            // message is shown.
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status) && append != null) {
                showNews(response.data, append);
            } else {
                DialogHelper.showMessage(getContext(), getView(), content);
            }
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    /**
     * Shows the banner only for an OK response with at least one entry, and uses just the first
     * entry; failures show nothing.
     */
    private DetailedCallback<PopupJson.Response, Void> popupCallback = new DetailedCallback<PopupJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, PopupJson.Response response, Void payload, String message) {
            popupLoading = false;
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
                if (response.data != null && response.data.length > 0) {
                    popupBanner.bind(response.data[0]);
                    popupBanner.show();
                }
            }
        }
    };

    private void setupRecyclerView(View view) {
        recyclerView = ConversionUtils.castOrNull(RecyclerView.class, view.findViewById(R.id.rvNews));
        if (recyclerView != null) {
            adapter = new NewsAdapter(this, newsRequests);
            recyclerView.setAdapter(adapter);
            // Subclassed only to force vertical scrolling on; this same manager is the one the
            // endless listener is built with.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            // Scrolling toward the end asks for the page number the listener supplies; page 2 and
            // higher append to the list.
            scrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    Logger.logDebug("NewsList2", "onLoadMore(). Page = " + page + ", NumOfItems = " + totalItemsCount);
                    loadNews(false, page);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setClipToPadding(true);
            recyclerView.setHasFixedSize(false);
        }
    }

    /**
     * refresh is true only for swipe refresh, where the spinner is already showing, so it is
     * started here only for other loads.
     */
    private void loadNews(boolean refresh, int page) {

        Logger.logDebug("NewsList2", "Page = " + page);

        // The same PostRequest object serves every page, so the previous news request is cancelled
        // before the next is posted.
        allNewsRequest.cancel();

        if (!refresh && swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }

        // Example: page 1 gives false and rebuilds the list; page 3 gives true and adds to the
        // end.
        boolean append = page > 1;

        NewsGetAllJson.Request p = new NewsGetAllJson.Request();
        p.access_token = LoginJson.Response.getAccessToken(getActivity());
        p.page = String.valueOf(page);
        p.limit = String.valueOf(10);
        allNewsRequest.post("/api/news", p.createParams(), append, newsCallback);
        newsLoading = true;
    }

    private void showNews(@Nullable NewsGetJson.Data[] data, boolean append) {
        if (data != null) {
            // A first page resets the scroll listener and puts the header card at position 0,
            // ahead of the news entries.
            if (!append) {
                adapter.clear();
                scrollListener.reset();
                adapter.addItem(new NewsItem(NewsItem.ItemType.HEADER, null));
            }

            for (NewsGetJson.Data item : data) {
                // Post type "1" becomes a compact card, "2" a poll and "3" a sponsor card; any
                // other type gets no card.
                switch (item.post_type) {
                    case "1":
                        adapter.addItem(new NewsItem(NewsItem.ItemType.NEWS_COMPACT, item));
                        break;
                    case "2":
                        adapter.addItem(new NewsItem(NewsItem.ItemType.POLLING, item));
                        break;
                    case "3":
                        adapter.addItem(new NewsItem(NewsItem.ItemType.SPONSOR, item));
                        break;
                }
            }

            // Promotion runs again over the whole list after every page, and only then is one full
            // change notice sent, because addItem sends none.
            adapter.setBigItemInterval(3);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels the feed, banner and card requests and clears both loading flags, so onPause has to
     * read those flags before calling this.
     */
    private void stopLoading() {
        allNewsRequest.cancel();
        popupRequest.cancel();
        newsLoading = false;
        popupLoading = false;
        newsRequests.cancelAll();
        View view = getView();
        if (view != null) {
            AppUtils.hideKeyboard(getActivity(), view);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void setupSwipeRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadNews(true, 1);
                }
            });
        }
    }

    /**
     * Rebinds the rows on screen; for example, first 2 and last 5 gives 4 rows starting at 2.
     * Nothing happens when no row is visible.
     */
    private void refreshVisibleItems() {
        LinearLayoutManager layoutManager = ConversionUtils.castOrNull(LinearLayoutManager.class, recyclerView.getLayoutManager());
        if (layoutManager != null) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if (firstPos != RecyclerView.NO_POSITION && lastPos != RecyclerView.NO_POSITION) {
                int itemCount = Math.abs(lastPos - firstPos) + 1;
                adapter.notifyItemRangeChanged(firstPos, itemCount);
            }
        }
    }

    private void loadFooterPopup() {
        // A missing value counts as not closed, so the banner is requested until this preference
        // is stored as true.
        Boolean closed = DefaultPrefs.get(getActivity(), "BOOL_NEWS_FOOTER_CLOSED", Boolean.class);
        if (closed == null || !closed) {
            PopupJson.Request p = new PopupJson.Request();
            p.access_token = LoginJson.Response.getAccessToken(getActivity());
            p.popup_type = "FOOTER";
            popupRequest.post("/api/popup", p.createParams(), null, popupCallback);
            popupLoading = true;
        }
    }

    /**
     * Loads the first page only while the list is empty, so coming back keeps the pages already
     * loaded; then asks for the banner, subject to the closed preference.
     */
    @Override
    public void lazyLoad() {
        Logger.logDebug("NewsList", "OnSelected");
        super.lazyLoad();
        if (adapter.getItemCount() <= 0) {
            loadNews(false, 1);
        }
        loadFooterPopup();
    }

    @Override
    public void onHidden() {
        stopLoading();
    }

    @Override
    public void loadData() {
        tracker.register();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The requests are created before the view is wired up, because the adapter and NewsRouter
        // both receive newsRequests.
        allNewsRequest = new PostRequest<>(getActivity(), NewsGetAllJson.Response.class);
        popupRequest = new PostRequest<>(getActivity(), PopupJson.Response.class);
        newsRequests = new NewsRequests(getActivity());
        tracker = new NewsRouter(this, newsRequests);

        View rootView = getView();
        if (rootView != null) {
            setupRecyclerView(rootView);
            swipeRefresh = ConversionUtils.castOrNull(SwipeRefresh.class, rootView.findViewById(R.id.swipeRefreshHome));
            setupSwipeRefresh();
            popupBanner = new NewsFooterPromo(getActivity(), rootView);

            // A fragment recreated from saved state starts its first page and banner here;
            // otherwise nothing is requested in this method.
            if (savedInstanceState != null) {
                lazyLoad();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the details or comment screen rebinds the visible cards; other request
        // codes are ignored.
        if (requestCode ==  NewsDetails.requestCode || requestCode == NewsComment.requestCode) {
            refreshVisibleItems();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_news2_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A first page or footer still loading is cancelled here and requested again in onResume.
        newsCancelled = newsLoading && adapter.getItemCount() <= 0;
        popupCancelled = popupLoading;
        // stopLoading clears newsLoading and popupLoading, which is why both were read into the
        // cancelled flags first.
        stopLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each cancelled flag is cleared before its reload, so a later resume does not repeat the
        // request.
        if (newsCancelled) {
            newsCancelled = false;
            loadNews(false, 1);
        }
        if (popupCancelled) {
            popupCancelled = false;
            loadFooterPopup();
        }
    }


}
