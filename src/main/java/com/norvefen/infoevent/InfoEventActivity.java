/*
 * Shows a swipe-refreshable list of events fetched from "/api/events" with the saved access token.
 * onCreate builds the views, then the request and its callback, then the listeners, and finally
 * asks for the first page. loadEvents needs eventLoader and responseCallback to exist, so
 * initLoader must run before it. Each answer goes through responseCallback into showResponse,
 * which rebuilds items and refreshes the adapter. The eventsArrived and loadCancelled flags let
 * onPause and onResume resend a first load that was dropped before any answer came back.
 */
package com.norvefen.infoevent;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.InfoEventJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PromotionsJson;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.listitem.ListItemAdapter;
import com.norvefen.util.ConversionUtils;

import java.util.ArrayList;

public class InfoEventActivity extends Activity {
    private ListView listView;
    private View backButton;
    private SwipeRefresh swipeRefresh;
    private ArrayList<ListItem> items = new ArrayList<>();
    private ListItemAdapter adapter;
    /**
     * Rows shown after the last answer with data; loadEvents turns it into a count of pages
     * already shown.
     */
    private int loadedCount = 0;
    private PostRequest<InfoEventJson.Response, Void> eventLoader;
    private DetailedCallback<InfoEventJson.Response, Void> responseCallback;
    /**
     * Set by any answer, success or failure, and never cleared, so only a load still pending
     * before the first answer is ever resent.
     */
    private boolean eventsArrived;
    /**
     * True when onPause dropped the request before any answer; onResume clears it and loads again.
     */
    private boolean loadCancelled;

    static {
        // Runs once when the class is first initialized, so InfoEventItem is registered with
        // ListItem before onCreate builds any row.
        ListItem.registerType(InfoEventItem.class);
    }

    private void initViews() {
        listView = ConversionUtils.castOrThrow(ListView.class, findViewById(R.id.listInfoEvent));
        backButton = ConversionUtils.castOrThrow(View.class, findViewById(R.id.btnBack));
        swipeRefresh = ConversionUtils.castOrThrow(SwipeRefresh.class, findViewById(R.id.swiperefresh));
        // The adapter is built on the items list, so showResponse edits items in place and then
        // calls notifyDataSetChanged.
        adapter = new ListItemAdapter(this, 0, items);
        listView.setAdapter(adapter);
    }

    /**
     * Replaces the list with the returned events, as every load asks from page 1. A response
     * without data leaves the list and loadedCount unchanged.
     */
    private void showResponse(InfoEventJson.Response response) {
        if (response.data != null) {
            items.clear();
            for (InfoEventJson.Item item : response.data.data) {
                InfoEventItem eventItem = new InfoEventItem(this, item);
                items.add(eventItem);
            }

            loadedCount = adapter.getCount();
            adapter.notifyDataSetChanged();
        }
    }

    private void loadEvents(boolean reset) {
        // Only the non-reset path turns the spinner on here; the reset path is reached from the
        // swipe gesture's refresh listener.
        if (!reset) {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(true);
        }

        PromotionsJson.Request req = new PromotionsJson.Request();
        int limit = 3;
        // Pages already shown, with a partial last page rounded up: 7 rows with limit 3 give
        // ceil(7/3) = 3.
        int pages = (int)Math.ceil(loadedCount / (double)limit);

        if (reset) {
            // A refresh asks for page 1 sized to cover every page shown, so 7 rows refetch 9; an
            // empty list still asks for 3.
            int lastPage = pages == 0 ? 1 : pages;
            req.page = "1";
            req.limit = String.valueOf(lastPage * limit);
        }
        else {
            // Otherwise the next page of 3 is asked for; from an empty list this is page 1 with
            // limit 3.
            req.page = String.valueOf(pages + 1);
            req.limit = String.valueOf(limit);
        }

        req.access_token = LoginJson.Response.getAccessToken(this);
        eventLoader.post2("/api/events", req.createParams(), null, responseCallback);
    }

    private void initLoader() {
        eventLoader = new PostRequest<>(this, InfoEventJson.Response.class);
        responseCallback = new DetailedCallback<InfoEventJson.Response, Void>() {
            @Override
            public void onResult(@NonNull ResultStatus status, InfoEventJson.Response result, Void extra, String message) {
                // Set before the status check, so a failed answer also keeps onResume from
                // resending.
                eventsArrived = true;
                if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                    showResponse(result);
                }

                // The spinner is stopped whatever the outcome.
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }
        };
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEvents(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_event_info_activity_view);

        initViews();
        initLoader();
        setListeners();
        loadEvents(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending request when the screen goes to the background. A first load dropped
        // before its answer is sent again in onResume.
        if (eventLoader != null)
            eventLoader.cancel();
        loadCancelled = !eventsArrived;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadCancelled) {
            loadCancelled = false;
            loadEvents(false);
        }
    }
}
