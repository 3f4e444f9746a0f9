/*
 * Screen that lists prepaid transaction notifications. onCreate wires up the toolbar, builds the
 * list and its adapter, then creates a PostRequest and posts one request for the first page. When
 * the reply arrives, the callback turns each returned item into a DigitalNotificationItem, adds it
 * to the rows given to the adapter, and refreshes the list. The adapter must exist before
 * loadNotifications runs, because showItems uses it when the reply comes back.
 */
package com.norvefen.notifgroup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NotificationDigitalItemJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.listitem.ListItemAdapter;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class NotificationTransaksiActivity extends AppCompatActivity {

    /**
     * The adapter's rows; only showItems adds to this list.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    private PostRequest<NotificationDigitalItemJson.Response, Void> loader;
    private ListView listView;
    private View dimmerView;
    private ListItemAdapter adapter;

    static {
        ListItem.registerType(DigitalNotificationItem.class);
    }

    private DetailedCallback<NotificationDigitalItemJson.Response, Void> responseCallback =
            new DetailedCallback<NotificationDigitalItemJson.Response, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status,
                                     NotificationDigitalItemJson.Response result,
                                     Void custom, String errorMessage) {
                    // Rows are added only when the request succeeds, a result is returned and its
                    // status text is "OK". Any other outcome leaves the list unchanged.
                    if (status == ResultStatus.Success && result != null) {
                        if ("OK".equals(result.status)) {
                            showItems(result.data);
                        }
                    }
                }
            };

    private void showItems(NotificationDigitalItemJson.Item[] data) {
        for (NotificationDigitalItemJson.Item item : data) {
            DigitalNotificationItem transaksiItem = new DigitalNotificationItem(item);
            items.add(transaksiItem);
        }

        adapter.notifyDataSetChanged();
    }

    private void initLoader() {
        loader = new PostRequest<>(this, NotificationDigitalItemJson.Response.class);
    }

    private void setupToolbar() {
        View content = this.getWindow().getDecorView();
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(closeClickListener);
        }

        ViewUtils.setTextResourceById(content, R.id.txtTitle, R.string.prepaid);
    }

    private void setupList() {
        dimmerView = findViewById(R.id.viewAppDimmer);
        // The dimmer is shown as the list is set up, and setupListeners makes a tap on it go back
        // through onBackPressed.
        dimmerView.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.listTransaksi);

        adapter = new ListItemAdapter(this, 0, items);
        listView.setAdapter(adapter);
    }

    private void loadNotifications() {
        NotificationDigitalItemJson.Request request = new NotificationDigitalItemJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        // Page and limit are sent as strings: page 1 with a limit of 10. No later pages are
        // requested from this screen.
        request.page = "1";
        request.limit = "10";

        // The null is the custom value passed back to the callback, whose type is Void.
        loader.post2("/api/notifications", request.createParams(), null, responseCallback);
    }

    private void setupListeners() {
        dimmerView.setOnClickListener(backClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_notification_transaksi_activity_view);

        setupToolbar();
        // setupList must run before setupListeners, which uses dimmerView. initLoader must run
        // before loadNotifications, which posts through loader.
        setupList();
        setupListeners();

        initLoader();
        loadNotifications();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The slide animation is set right after finish so the screen leaves toward the right.
            finish();
            overridePendingTransition( R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
        }
    };
}
