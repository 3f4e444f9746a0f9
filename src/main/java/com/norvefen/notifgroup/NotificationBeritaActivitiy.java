/*
 * Lists comment notifications fetched from the server and moves to an in-app route when one is
 * tapped. onCreate builds the list and sends one request, and the callback appends a
 * CommentNotificationItem for each returned entry. commentsLoading tracks whether a request is in
 * flight; onPause copies it into reloadOnResume before cancelling, so onResume sends again only a
 * request that was cut off. formatTimeAgo is a standalone helper that builds elapsed-time text.
 */
package com.norvefen.notifgroup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NotificationCommentJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.listitem.ListItemAdapter;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class NotificationBeritaActivitiy extends AppCompatActivity {

    // Register the list item types shown by this screen
    static {
        ListItem.registerType(CommentNotificationItem.class);
        ListItem.registerType(TitleNotificationItem.class);
    }

    private ArrayList<ListItem> items = new ArrayList<>();
    private ListView listView;
    private View dimmerView;
    private ListItemAdapter adapter;
    private PostRequest<NotificationCommentJson.Response, Void> commentRequester;
    /**
     * Set just before posting and cleared at the start of the callback whatever the outcome.
     */
    private boolean commentsLoading;
    private boolean reloadOnResume;

    // Formats an elapsed time in seconds as relative text
    public static String formatTimeAgo(long delta) {
        // Each step divides the previous unit and replaces the text only when the result is
        // nonzero, so the largest nonzero unit wins: 90000 seconds gives 1500 minutes, 25 hours, 1
        // day and 0 weeks, returning "1 Hari yang lalu". Weeks turn into months at 4 and months
        // into years at 12; any delta under 60, a negative one included, stays in seconds.
        String s = delta + " Detik yang lalu";

        long hour;
        long minute;
        long day;
        long week;
        long month;

        minute = delta >= 60 ? delta / 60 : 0;
        s = minute > 0 ? minute + " Menit yang lalu" : s;
        hour = minute >= 60 ? minute / 60 : 0;
        s = hour > 0 ? hour + " Jam yang lalu" : s;
        day = hour >= 24 ? hour / 24 : 0;
        s = day > 0 ? day + " Hari yang lalu" : s;
        week = day >= 7 ? day / 7 : 0;
        s = week > 0 ? week + " Minggu yang lalu" : s;
        month = week >= 4 ? week / 4 : 0;
        s = month > 0 ? month + " Bulan yang lalu" : s;
        long year = month >= 12 ? month / 12 : 0;
        s = year > 0 ? year + " Tahun yang lalu" : s;

        return s;
    }

    private void showComments(NotificationCommentJson.Response response) {
        // Entries are appended after whatever items already holds, and the adapter is refreshed
        // once for the whole batch.
        for (NotificationCommentJson.Item datum : response.data) {
            CommentNotificationItem li = new CommentNotificationItem(this, datum);
            items.add(li);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_notification_pesan_activity_view);
        setupToolbar();
        // setupList must come before setupListeners because it assigns listView and dimmerView,
        // and initRequester must come before loadComments.
        setupList();
        setupListeners();
        initRequester();
        loadComments();
    }

    private void initRequester() {
        commentRequester = new PostRequest<>(this, NotificationCommentJson.Response.class);
    }

    private void setupToolbar() {
        View root = this.getWindow().getDecorView();
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(closeListener);
        }
        ViewUtils.setTextResourceById(root, R.id.txtTitle, R.string.message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A request cancelled while still loading is reissued when the screen resumes.
        reloadOnResume = commentsLoading;
        if (commentRequester != null) {
            commentRequester.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            loadComments();
        }
    }

    private void setupList() {
        listView = (ListView) findViewById(R.id.listNotification);
        dimmerView = findViewById(R.id.viewAppDimmer);
        dimmerView.setVisibility(View.VISIBLE);
        adapter = new ListItemAdapter(this, 0, items);
        listView.setAdapter(adapter);
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes items, the adapter's own list; a tap on the title row acts as Back.
                ListItem li = items.get(i);
                if (li instanceof TitleNotificationItem) {
                    onBackPressed();
                } else if (li instanceof CommentNotificationItem) {
                    CommentNotificationItem ci = (CommentNotificationItem) li;
                    NotificationCommentJson.Item item = ci.getItem();
                    // The tapped item's route is stored against AppToolbar before replaceActivity
                    // starts that screen.
                    AppNavigation.setRoute(NotificationBeritaActivitiy.this, item.route, AppToolbar.class);
                    ActivityHelper.replaceActivity(NotificationBeritaActivitiy.this, AppToolbar.class);
                }

            }
        });

        dimmerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadComments() {
        NotificationCommentJson.Request request = new NotificationCommentJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.page = "1";
        request.limit = "10";
        // Set before post2, so a pause right after sending counts the request as in flight.
        commentsLoading = true;
        commentRequester.post2("/api/notifications", request.createParams(), null, commentCallback);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NotificationBeritaActivitiy.this.finish();
            // The animation is set after finish so it applies to this close.
            NotificationBeritaActivitiy.this.overridePendingTransition(R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
        }
    };

    private DetailedCallback<NotificationCommentJson.Response, Void> commentCallback = new DetailedCallback<NotificationCommentJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, NotificationCommentJson.Response response, Void aVoid, String s) {
            // Cleared before the status check, so a failed or rejected reply also ends the loading
            // state and a later pause does not reload.
            commentsLoading = false;
            if (resultStatus == ResultStatus.Success && response != null && "OK".equals(response.status)) {
                NotificationBeritaActivitiy.this.showComments(response);
            }
        }
    };

}
