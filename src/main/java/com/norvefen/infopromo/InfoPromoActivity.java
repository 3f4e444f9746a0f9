/*
 * Shows promotions from "/api/promotions" in a list that grows by pages of 3 as the user scrolls
 * to its end; a pull to refresh reloads it from page 1. Every request goes through loadPromos,
 * which first cancels the one in flight, and every answer goes through responseCallback into
 * showResponse. The loadingMore flag carries the kind of load from its trigger to its answer: set
 * means append, cleared means replace. onPause cancels the request and records whether any answer
 * had arrived, so onResume can resend a first load that never answered.
 */
package com.norvefen.infopromo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PromotionsJson;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.listitem.ListItemAdapter;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class InfoPromoActivity extends Activity {
    private ListView listView;
    private SwipeRefresh swipeRefresh;
    private ArrayList<ListItem> items = new ArrayList<>();
    private ListItemAdapter adapter;
    private PostRequest<PromotionsJson.Response, Void> loader;
    /**
     * Rows held after the last answer; loadPromos derives from it the page to ask for.
     */
    private int loadedCount = 0;
    /**
     * Only the scroll listener sets this to true. It tells showResponse to append rather than replace.
     */
    private boolean loadingMore;
    private DetailedCallback<PromotionsJson.Response, Void> responseCallback;
    /**
     * Set by any answer, success or failure, and never cleared.
     */
    private boolean promosLoaded;
    private boolean loadCancelled;

    static {
        ListItem.registerType(PromoItem.class);
    }

    private void initLoader() {
        loader = new PostRequest<>(this, PromotionsJson.Response.class);
        responseCallback = new DetailedCallback<PromotionsJson.Response, Void>() {
            @Override
            public void onResult(@NonNull ResultStatus status, PromotionsJson.Response result, Void extra, String message) {
                promosLoaded = true;
                // Only an answer with Success status and a body status of "OK" reaches
                // showResponse; the spinner is stopped in every case.
                if (status == ResultStatus.Success && result != null && "OK".equals(result.status))
                    showResponse(result);

                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }
        };
    }

    private void showResponse(PromotionsJson.Response response) {
        // A scroll load keeps the current rows and appends to them; any other load starts over
        // from an empty list.
        if (!loadingMore)
            items.clear();

        // Cleared here so that the next load replaces the list unless the scroll listener sets the
        // flag again.
        loadingMore = false;

        if (response.data.length > 0) {
            for (PromotionsJson.Item item : response.data) {
                PromoItem it = new PromoItem(this, item);
                items.add(it);
            }

        }

        loadedCount = adapter.getCount();
        adapter.notifyDataSetChanged();
    }

    private void loadPromos(boolean reset) {
        // Cancelling first leaves only the newest request pending.
        if (loader != null)
            loader.cancel();

        if (!reset) {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(true);
        }

        PromotionsJson.Request req = new PromotionsJson.Request();
        int limit = 3;
        // Pages already shown: 6 rows with limit 3 give 2, so the next scroll load asks for page 3
        // with limit 3.
        int pages = (int)Math.ceil(loadedCount / (double)limit);

        if (reset) {
            // A refresh asks for page 1 sized to cover every page shown, so 6 rows give limit 6;
            // with no rows it still asks for 3.
            int lastPage = pages == 0 ? 1 : pages;
            req.page = "1";
            req.limit = String.valueOf(lastPage * limit);
        }
        else {
            req.page = String.valueOf(pages + 1);
            req.limit = String.valueOf(limit);
        }

        req.access_token = LoginJson.Response.getAccessToken(this);
        loader.post2("/api/promotions", req.createParams(), null, responseCallback);
    }

    private void initViews() {
        listView = (ListView)findViewById(R.id.listview);
        swipeRefresh = (SwipeRefresh)findViewById(R.id.swiperefresh);
        adapter = new ListItemAdapter(this, 0, items);
        listView.setAdapter(adapter);
    }

    // Loads the next page once the list has been scrolled to its end
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                int pos = view.getLastVisiblePosition();
                // True when the last row is on screen as scrolling stops; the next page is then
                // requested and its answer is marked for appending.
                if (pos >= view.getCount() - 1) {
                    loadingMore = true;
                    loadPromos(false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clears any scroll mark so that the refreshed answer replaces the list.
            loadingMore = false;
            loadPromos(true);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private void setListeners() {
        // The back button is looked up through the window's decor view rather than kept in a
        // field.
        ViewUtils.setClickListener(getWindow().getDecorView(), R.id.btnBack, backClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        swipeRefresh.setOnRefreshListener(refreshListener);
    }

    /**
     * Used by onPause to drop the pending request and hide the spinner together.
     */
    private void stopLoading() {
        loader.cancel();
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    private void initExtras() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_info_promo_view);
        initViews();
        initLoader();
        setListeners();
        loadPromos(false);
        initExtras();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLoading();
        // True only when the screen is left before any answer has arrived.
        loadCancelled = !promosLoaded;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadCancelled) {
            loadCancelled = false;
            // Resent as a non-reset load, which turns the spinner back on.
            loadPromos(false);
        }
    }
}
