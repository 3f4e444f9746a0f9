/*
 * Lists bill notifications on a single screen. onCreate sets up the toolbar, list and dimmer,
 * creates the requester and posts one request; a successful reply adds one BillNotificationItem
 * for each returned entry. There is no pause or resume handling, so the list is loaded once for
 * each activity instance.
 */
package com.norvefen.notifgroup;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NotificationBillJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.listitem.ListItemAdapter;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class NotificationDigitalActivity extends Activity {

    // Register the list item type shown by this screen
    static {
        // Runs at class load, before any BillNotificationItem is added to the list.
        ListItem.registerType(BillNotificationItem.class);
    }

    private PostRequest<NotificationBillJson.Response, Void> requester;
    private View dimmerView;
    private ListView listView;
    private ArrayList<ListItem> items = new ArrayList<>();
    private ListItemAdapter adapter;

    private void initRequester() {
        requester = new PostRequest<>(this, NotificationBillJson.Response.class);
    }

    private void showItems(NotificationBillJson.Item[] items) {
        // The parameter hides the field, so entries are added through this.items, the list the
        // adapter holds; the adapter is notified once after the loop.
        for (NotificationBillJson.Item item : items) {
            BillNotificationItem billItem = new BillNotificationItem(item);
            this.items.add(billItem);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_notification_digital_activity_view);
        setupToolbar();
        // setupList assigns dimmerView before setupDimmer sets its listener, and initRequester
        // must run before loadBills uses the requester.
        setupList();
        setupDimmer();
        initRequester();
        loadBills();
    }

    private void setupToolbar() {
        View root = this.getWindow().getDecorView();
        // When the view is missing or is not a Toolbar, no navigation listener is set, but the
        // title is still written through the decor view.
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(closeListener);
        }
        ViewUtils.setTextResourceById(root, R.id.txtTitle, R.string.payment_confirmation);
    }

    private void setupList() {
        dimmerView = findViewById(R.id.viewAppDimmer);
        dimmerView.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listVoucher);
        adapter = new ListItemAdapter(this, 0, items);
        listView.setAdapter(adapter);
    }

    private void setupDimmer() {
        dimmerView.setOnClickListener(backListener);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NotificationDigitalActivity.this.finish();
            // The animation is set after finish so it applies to this close; the dimmer's
            // onBackPressed path does not set it, since this class does not override that method.
            NotificationDigitalActivity.this.overridePendingTransition(R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private void loadBills() {
        NotificationBillJson.Request request = new NotificationBillJson.Request();
        // Page "1" with limit "10" and the token read at call time; the reply goes to callback
        // with a null payload.
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.page = "1";
        request.limit = "10";
        requester.post2("/api/notifications", request.createParams(), null, callback);
    }

    private DetailedCallback<NotificationBillJson.Response, Void> callback = new DetailedCallback<NotificationBillJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, NotificationBillJson.Response response, Void aVoid, String s) {
            // Any failure, null response or status other than "OK" leaves the list unchanged,
            // which is empty on first load.
            if (resultStatus == ResultStatus.Success && response != null && "OK".equals(response.status)) {
                NotificationDigitalActivity.this.showItems(response.data);
            }
        }
    };
}
