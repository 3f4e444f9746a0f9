/*
 * Shows a menu of four notification categories, each with a count fetched from the server, and
 * opens a detail screen for a category when its row is tapped. onCreate builds the views and the
 * items list, creates the four requesters and sends four requests. Each callback turns a
 * successful reply into a count through updateItemCount, which edits the matching CategoryItem in
 * the shared items list and refreshes the adapter. onPause cancels all requests and onResume sends
 * them again, so counts are fetched anew after each return to the screen.
 */
package com.norvefen.notifgroup;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NotificationBillJson;
import com.norvefen.model.restapi.NotificationCommentJson;
import com.norvefen.model.restapi.NotificationDigitalItemJson;
import com.norvefen.model.restapi.NotificationProductJson;
import com.norvefen.model.restapi.NotificationQRJson;
import com.norvefen.notifgroup.CategoryItem.NotificationCategory;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.listitem.ListItemAdapter;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class NotificationActivity extends Activity {
    // Register the list item types shown by this screen
    static {
        ListItem.registerType(CategoryItem.class);
        ListItem.registerType(CategoryTitleItem.class);
    }

    /**
     * Backing list handed by reference to the adapter; populateCategories fills it once, and the
     * count callbacks only change entries in place without adding or removing any.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();
    private PostRequest<NotificationBillJson.Response, Void> billRequester;
    private PostRequest<NotificationProductJson.Response, Void> productRequester;
    private ListView listView;
    private View dimmerView;
    private ListItemAdapter adapter;
    private PostRequest<NotificationDigitalItemJson.Response, Void> digitalRequester;
    private PostRequest<NotificationCommentJson.Response, Void> commentRequester;
    private boolean requestsCancelled;

    /**
     * Each requester is null-checked, so a call made before initRequesters has run skips that
     * cancel instead of throwing.
     */
    private void cancelRequests(){
        if(digitalRequester != null){
            digitalRequester.cancel();
        }
        if(commentRequester != null){
            commentRequester.cancel();
        }
        if(billRequester != null){
            billRequester.cancel();
        }
        if(productRequester != null){
            productRequester.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counts cancelled here are requested again in onResume.
        cancelRequests();
        // Set on every pause, so every resume after a pause sends all four loads again; it is
        // false on first start, which keeps onResume from repeating the loads onCreate already
        // sent.
        requestsCancelled = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(requestsCancelled){
            requestsCancelled = false;
            loadBills();
            loadComments();
            loadProducts();
            loadDigitalItems();
        }
    }

    /**
     * Sets the count on each CategoryItem whose category matches. populateCategories adds one row
     * per category, so this is a single row: a count of 3 for VOUCHER changes only the third row.
     * A category with no row changes nothing, but the adapter is still notified.
     */
    private void updateItemCount(int count, NotificationCategory category){
        for(ListItem li: items){
            if(li instanceof CategoryItem){
                CategoryItem ci = (CategoryItem)li;
                if(category == ci.getCategory()){
                    ci.setCount(count);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private DetailedCallback<NotificationBillJson.Response, Void> billCallback = new DetailedCallback<NotificationBillJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, NotificationBillJson.Response response, Void payload, String message) {
            // A failure, a null response or a status other than "OK" leaves the row at its
            // previous count, which is 0 until a load succeeds.
            if(resultStatus == ResultStatus.Success && response != null && "OK".equals(response.status)){
                NotificationActivity.this.updateBillCount(response);
            }
        }
    };

    private DetailedCallback<NotificationCommentJson.Response, Void> commentCallback = new DetailedCallback<NotificationCommentJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, NotificationCommentJson.Response response, Void payload, String message) {
            if(resultStatus == ResultStatus.Success && response != null && "OK".equals(response.status)){
                NotificationActivity.this.updateCommentCount(response);
            }
        }
    };

    private DetailedCallback<NotificationQRJson.Response, Void> qrCallback = new DetailedCallback<NotificationQRJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, NotificationQRJson.Response response, Void payload, String message) {
            if(resultStatus == ResultStatus.Success && response != null && "OK".equals(response.status)){
                NotificationActivity.this.updateQrCount(response);
            }
        }
    };

    private DetailedCallback<NotificationProductJson.Response, Void> productCallback = new DetailedCallback<NotificationProductJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, NotificationProductJson.Response response, Void aVoid, String message) {
            if(resultStatus == ResultStatus.Success && response != null && "OK".equals(response.status)){
                NotificationActivity.this.updateProductCount(response);
            }
        }
    };

    private DetailedCallback<NotificationDigitalItemJson.Response, Void> digitalCallback = new DetailedCallback<NotificationDigitalItemJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, NotificationDigitalItemJson.Response response, Void payload, String message) {
            if(resultStatus == ResultStatus.Success && response != null && "OK".equals(response.status)){
                NotificationActivity.this.updateDigitalCount(response);
            }
        }
    };

    private void updateBillCount(NotificationBillJson.Response response) {
        // The count is the number of entries in the returned data array, so five bills give the
        // VOUCHER row a count of 5; tapping that row opens NotificationDigitalActivity.
        updateItemCount(response.data.length, NotificationCategory.VOUCHER);
    }

    private void updateCommentCount(NotificationCommentJson.Response response) {
        // Comment results feed the PESAN row, which opens NotificationBeritaActivitiy when tapped.
        updateItemCount(response.data.length, NotificationCategory.PESAN);
    }

    private void updateDigitalCount(NotificationDigitalItemJson.Response response) {
        // Digital item results feed the TRANSAKSI row, which opens NotificationTransaksiActivity
        // when tapped.
        updateItemCount(response.data.length, NotificationCategory.TRANSAKSI);
    }

    private void updateProductCount(NotificationProductJson.Response response) {
        // Product results feed the PRODUCTS row, which opens NotificationProductActivity when
        // tapped.
        updateItemCount(response.data.length, NotificationCategory.PRODUCTS);
    }

    private void updateQrCount(NotificationQRJson.Response response) {
        updateItemCount(response.data.length, NotificationCategory.VOUCHER);
    }

    /**
     * Must run before the first load, because each load method uses its requester without a null
     * check; each requester is typed to the response class its callback receives.
     */
    private void initRequesters() {
        billRequester = new PostRequest<>(this, NotificationBillJson.Response.class);
        productRequester = new PostRequest<>(this, NotificationProductJson.Response.class);
        digitalRequester = new PostRequest<>(this, NotificationDigitalItemJson.Response.class);
        commentRequester = new PostRequest<>(this, NotificationCommentJson.Response.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_notification_activity_view);
        // setupList must come before setupListeners and populateCategories, because it assigns
        // listView, dimmerView and adapter, which those methods use without null checks.
        setupToolbar();
        setupList();
        setupListeners();
        initRequesters();
        populateCategories();
        initPlaceholder();
        // Nothing here orders the four callbacks; each one touches only its own category row, so
        // the order in which they arrive does not matter.
        loadBills();
        loadComments();
        loadProducts();
        loadDigitalItems();
    }

    private void setupToolbar(){
        View root = this.getWindow().getDecorView();
        // castOrNull gives null when the view is missing or is not a Toolbar; then no navigation
        // listener is set, but the title is still written through the decor view.
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if(toolbar != null) {
            toolbar.setNavigationOnClickListener(closeListener);
        }
        ViewUtils.setTextResourceById(root, R.id.txtTitle, R.string.notification);
    }

    private void setupList() {
        listView = (ListView) findViewById(R.id.listNotification);
        dimmerView = findViewById(R.id.viewAppDimmer);
        dimmerView.setVisibility(View.VISIBLE);
        // The adapter holds the items list itself, so rows added or changed later appear after
        // notifyDataSetChanged.
        adapter = new ListItemAdapter(this, 0, items);
        listView.setAdapter(adapter);
    }

    private void initPlaceholder(){

    }

    private void loadBills(){
        NotificationBillJson.Request request = new NotificationBillJson.Request();
        request.page = "1";
        request.limit = "10";
        // The token is read on each call, so loads sent again by onResume use whatever token is
        // stored at that time.
        request.access_token = LoginJson.Response.getAccessToken(this);

        // All four loads post to the same path with page "1" and limit "10"; they differ in
        // request and response class and in which callback gets the reply.
        billRequester.post2("/api/notifications", request.createParams(), null, billCallback);
    }

    private void loadComments(){
        NotificationCommentJson.Request request = new NotificationCommentJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.page = "1";
        request.limit = "10";
        commentRequester.post2("/api/notifications", request.createParams(), null, commentCallback);
    }

    private void loadProducts(){
        NotificationProductJson.Request request = new NotificationProductJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.page = "1";
        request.limit = "10";
        productRequester.post2("/api/notifications", request.createParams(), null, productCallback);
    }

    private void loadDigitalItems(){
        NotificationDigitalItemJson.Request request = new NotificationDigitalItemJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.page = "1";
        request.limit = "10";
        digitalRequester.post2("/api/notifications", request.createParams(), null, digitalCallback);
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes items directly, which matches the adapter because it was built
                // on this same list; rows other than CategoryItem are ignored.
                ListItem li = items.get(position);
                if(li instanceof CategoryItem){
                    CategoryItem ci = (CategoryItem) li;
                    if(NotificationCategory.PESAN == ci.getCategory()){
                        ActivityHelper.openActivity(NotificationActivity.this, NotificationBeritaActivitiy.class);
                        // The slide animation is set after the new screen is started, which is
                        // when overridePendingTransition affects that transition.
                        overridePendingTransition(R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
                    } else if(NotificationCategory.TRANSAKSI == ci.getCategory()){
                        ActivityHelper.openActivity(NotificationActivity.this, NotificationTransaksiActivity.class);
                        overridePendingTransition(R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
                    } else if(NotificationCategory.VOUCHER == ci.getCategory()){
                        ActivityHelper.openActivity(NotificationActivity.this, NotificationDigitalActivity.class);
                        overridePendingTransition(R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
                    } else if(NotificationCategory.PRODUCTS == ci.getCategory()){
                        ActivityHelper.openActivity(NotificationActivity.this, NotificationProductActivity.class);
                        overridePendingTransition(R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
                    }
                }
            }
        });

        dimmerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through onBackPressed applies the slide animation that the override adds.
                onBackPressed();
            }
        });
    }

    private void populateCategories() {
        // The order of the adds sets the row order PESAN, TRANSAKSI, VOUCHER, PRODUCTS; each row
        // starts at 0 until its callback updates it.
        CategoryItem item = new CategoryItem(this, NotificationCategory.PESAN, 0);
        items.add(item);

        item = new CategoryItem(this, NotificationCategory.TRANSAKSI, 0);
        items.add(item);

        item = new CategoryItem(this, NotificationCategory.VOUCHER, 0);
        items.add(item);

        item = new CategoryItem(this, NotificationCategory.PRODUCTS, 0);
        items.add(item);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super has finished the activity so the slide animation applies to this
        // exit.
        overridePendingTransition(R.anim.d_slide_in_full_from_right, R.anim.d_slide_out_full_to_right);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes with finish alone, so the toolbar button does not apply the slide animation
            // that Back uses.
            finish();
        }
    };



}
