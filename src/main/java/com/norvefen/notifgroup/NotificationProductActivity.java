/*
 * Lists product notifications on a single screen. onCreate sets the title, builds the list and
 * dimmer, creates the requester and posts one request; a successful reply is turned into one
 * ProductNotificationItem per entry and shown. The list is loaded once for each activity instance,
 * since no pause or resume handling sends the request again.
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
import com.norvefen.model.restapi.NotificationProductJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.listitem.ListItemAdapter;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class NotificationProductActivity extends Activity {

    // Register the list item type shown by this screen
    static {
        // Runs at class load, before any ProductNotificationItem reaches the adapter.
        ListItem.registerType(ProductNotificationItem.class);
    }

    private PostRequest<NotificationProductJson.Response, Void> requester;
    private View dimmerView;
    private ListView listView;
    private ArrayList<ListItem> items = new ArrayList<>();
    private ListItemAdapter adapter;

    private void setupToolbar(){
        View root = this.getWindow().getDecorView();
        // When the view is missing or is not a Toolbar, navigation stays unset while the
        // merchandise title is still applied through the decor view.
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if(toolbar != null) {
            toolbar.setNavigationOnClickListener(closeListener);
        }
        ViewUtils.setTextResourceById(root, R.id.txtTitle, R.string.mainbar_merchandise);
    }

    private void showItems(NotificationProductJson.Item[] items) {
        // Uses this.items because the parameter has the same name; the adapter, built on that
        // field's list, is refreshed once after every entry has been added.
        for (NotificationProductJson.Item item : items) {
            ProductNotificationItem productItem = new ProductNotificationItem(item);
            this.items.add(productItem);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_notification_product_activity);
        setupToolbar();
        // setupList must run before setupDimmer, which uses the dimmerView it assigns, and
        // initRequester must run before loadProducts.
        setupList();
        setupDimmer();
        initRequester();
        loadProducts();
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
            NotificationProductActivity.this.finish();
            // The animation is set after finish so it applies to this close; the dimmer path goes
            // through the inherited onBackPressed instead.
            NotificationProductActivity.this.overridePendingTransition(R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private void initRequester() {
        requester = new PostRequest<>(this, NotificationProductJson.Response.class);
    }

    private void loadProducts() {
        NotificationProductJson.Request request = new NotificationProductJson.Request();
        // The token is read at call time, and the request asks for page "1" with limit "10"; the
        // reply is delivered to callback with a null payload.
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.page = "1";
        request.limit = "10";
        requester.post2("/api/notifications", request.createParams(), null, callback);
    }

    private DetailedCallback<NotificationProductJson.Response, Void> callback = new DetailedCallback<NotificationProductJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, NotificationProductJson.Response response, Void aVoid, String s) {
            // Only a Success status with a non-null response whose status is "OK" adds rows; any
            // other result leaves the list as it is.
            if(resultStatus == ResultStatus.Success && response != null && "OK".equals(response.status)){
                NotificationProductActivity.this.showItems(response.data);
            }
        }
    };
}
