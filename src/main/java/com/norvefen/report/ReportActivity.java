/*
 * Shows the account balance and a transaction history list that can be filtered by type through
 * tabs and by age through a separate duration picker. initialize builds the request helper, starts
 * the balance loader, creates the adapter and then requests the log, so the adapter exists before
 * the reply arrives. The reply is kept in transactions as the unfiltered source, and it also fills
 * the adapter. Tab changes filter the adapter's own full list. A duration chosen in the picker
 * comes back through onActivityResult as filterIndex and re-filters transactions by date,
 * replacing the adapter's items.
 */
package com.norvefen.report;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.AccountBalanceLoader;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.TransactionLogJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportActivity extends AppCompatActivity {

    private AccountBalanceLoader balanceView;

    // ----------- UI -----------
    ListView listView;

    Toolbar toolbar;

    TextView txtTitle;

    TextView durationText;

    TabLayout tabLayout;

    TextView txtAccountBalance;

    // ============ Callbacks ===========

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Upper-case type codes, compared against the upper-cased transaction_type in matchesType.
     */
    private String[] paymentTypes = {"P2P_SEND", "FRIEND", "PAYACCESS QR", "BILL", "PRODUCT", "PREPAID", "QR CODE", "CTA"};
    private String[] incomingTypes = {"DEBIT", "P2P_RECEIVED"};

    private SingleResultCallback<String> balanceListener = new SingleResultCallback<String>() {
        @Override
        public void onResult(@Nullable String balance) {
            // Writes through the content view's txtAccountBalance id, not through the field of
            // that name, and skips the update when there is no content view.
            View rootView = ViewUtils.getContentView(ReportActivity.this);
            if (rootView != null) {
                ViewUtils.setText(rootView, R.id.txtAccountBalance, AmountFormatter.format(balance));
            }
        }
    };

    TabLayout.OnTabSelectedListener  tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab.getText() != null) {
                // Dispatches on the visible tab label, so labels must match these strings exactly;
                // any other label leaves the list as it is.
                switch (tab.getText().toString()){
                    case "Semua" :
                        adapter.showAll();
                        break;
                    case "Pembayaran" :
                        adapter.filterByType(Arrays.asList(paymentTypes));
                        break;
                    case "Masuk" :
                        adapter.filterByType(Arrays.asList(incomingTypes));
                        break;

                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private void setPeriodLabel(View rootView){
        ViewUtils.setText(rootView, R.id.textName, (CharSequence) "April 2016");
    }

    /**
     * Keeps items strictly after startDate and strictly before endDate. Unparseable times are
     * dropped. The result has the same length as transactions with the matches first and nulls
     * after. For example, 5 items with 2 matches give [a, b, null, null, null], and addItem skips
     * the nulls.
     */
    private TransactionLogJson.Item[] filterByDate(Date endDate, Date startDate){
        int counter = 0;
        // Requires transactions to be non-null; both callers in applyDurationFilter check this
        // before calling.
        TransactionLogJson.Item[] items = new TransactionLogJson.Item[transactions.length];

        for(TransactionLogJson.Item item : transactions){
                Date transactionTime= DateUtils2.parse(item.transaction_time);
                if(transactionTime !=null && transactionTime.after(startDate) && transactionTime.before(endDate)){
                    items[counter]=item;
                    counter++;
                }
        }
        return items;
    }
    // ============ History list ===========

    private class TransactionAdapter extends ArrayAdapter {
        /**
         * allItems holds every accepted item. visibleItems is what getCount, getItem and getView
         * read, and it is either the same list as allItems or a filtered copy of it.
         */
        private List<TransactionLogJson.Item> allItems = new ArrayList<>();
        private List<TransactionLogJson.Item> visibleItems = new ArrayList<>();
        private List<String> typeFilter;

        TransactionAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        private boolean matchesType(TransactionLogJson.Item item, List<String> types) {
            // Upper-casing makes the match case-insensitive, so "debit" matches "DEBIT". A null
            // type never matches.
            return item.transaction_type != null && types.contains(item.transaction_type.toUpperCase());
        }

        public TransactionLogJson.Item getItemAt(int position) {
            return visibleItems.get(position);
        }

        String filterText = "";

        public void showAll() {
            // Shares the allItems list itself, so items added later also become visible.
            visibleItems = allItems;
            notifyDataSetChanged();
        }

        public void addItem(TransactionLogJson.Item item) {
            if (item == null) return;

            // Also adds the item to the base adapter's own list, but the count and item overrides
            // below read visibleItems instead.
            super.add(item);

            // this should be added to allItems
            if (!allItems.contains(item)) {
                allItems.add(item);
            }

            notifyDataSetChanged();
        }

        public void filterByType(List<String> types) {
            typeFilter = types;
            // Builds a fresh list, so allItems is left untouched and a later showAll can bring
            // every item back.
            visibleItems = new ArrayList<>();
            for (int i = 0; i < allItems.size(); ++i) {
                if (matchesType(allItems.get(i), types)) {
                    visibleItems.add(allItems.get(i));
                }
            }
            notifyDataSetChanged();
        }

        public void setItems(TransactionLogJson.Item items[]) {
            if (items != null) {
                allItems = new ArrayList<>();
                visibleItems = new ArrayList<>();

                // addItem skips null entries, which drops the trailing nulls that filterByDate
                // leaves.
                for (TransactionLogJson.Item item : items) {
                    addItem(item);
                }

                // Makes every new item visible whatever tab is selected; the stored typeFilter is
                // not applied again here.
                visibleItems = allItems;
            }
        }

        @Override
        public void add(Object object) {
            // Sends the base adapter's add through addItem, so items added that way are also
            // tracked in allItems.
            addItem((TransactionLogJson.Item) object);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;

            // null, create one
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // A view is inflated only when none is recycled; the position tag is set only at
                // creation.
                view = inflater.inflate(R.layout.d_item_transaction_view, parent, false);
                view.setTag(Integer.valueOf(position));
            }

            TransactionLogJson.Item item = getItemAt(position);

            // Lookups run again on every bind, because the holder is not stored on the view.
            TransactionViewHolder holder = new TransactionViewHolder(view);
            // lookup view for data population
            if (item != null) {
                holder.amount.setText(AmountFormatter.format(item.amount));
                // Any status containing SUCCESS shows the success text; every other status shows
                // the failed text.
                if(item.status.contains("SUCCESS"))
                    holder.status.setText(getString(R.string.success));
                else
                    holder.status.setText(getString(R.string.failed));
                holder.date.setText(DateUtils2.format(item.transaction_time, null));
                holder.description.setText(item.description);
                // Incoming types get the "received from" subtitle; every other type, including a
                // null type, gets the payment subtitle.
                if(matchesType(item, Arrays.asList(incomingTypes)))
                    holder.subtitle.setText("Terima dari");
                else
                    holder.subtitle.setText("Pembayaran untuk");

                holder.typeIcon.setImageResource(R.drawable.ic_arrow_upward_black_24dp);

                holder.image.setVisibility(View.GONE);
            }

            // Return the completed view to render on screen
            return view;
        }

        private class TransactionViewHolder {

            final ImageView image;
            final ImageView typeIcon;
            final TextView description;
            final TextView date;
            final TextView amount;
            final TextView status;
            final TextView subtitle;
            TransactionViewHolder(View rootView) {
                image = (ImageView) rootView.findViewById(R.id.imageTransaction);
                typeIcon = (ImageView) rootView.findViewById(R.id.imageTransactionType);
                description = (TextView) rootView.findViewById(R.id.textDesc);
                date = (TextView) rootView.findViewById(R.id.textDate);
                amount = (TextView) rootView.findViewById(R.id.textAmount);
                status = (TextView) rootView.findViewById(R.id.textStatus);
                subtitle =  (TextView) rootView.findViewById(R.id.report_subtitle);
            }
        }
    }

    private TransactionAdapter adapter;

    private void setupList() {
        adapter = new TransactionAdapter(this, R.layout.d_item_transaction_view);
        listView.setAdapter(adapter);
        // The listener is registered only after the adapter exists, because its handlers call the
        // adapter.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    // ============ API Get Lists Logs ===========

    private PostRequest<TransactionLogJson.Response, Void> transactionApi;

    private DetailedCallback<TransactionLogJson.Response, Void> transactionCallback = new DetailedCallback<TransactionLogJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable TransactionLogJson.Response result, @Nullable Void noData, @Nullable String errorMessage) {
            // Failed, empty or bodiless replies are ignored, which leaves the current list and
            // transactions unchanged.
            if (adapter == null || result == null || result.data == null
                    || result.data.length <= 0) {
                return;
            }

            // Keeps the raw array so applyDurationFilter can filter it again later without another
            // request.
            transactions = result.data;
            adapter.setItems(result.data);
            adapter.notifyDataSetChanged();
        }
    };

    private void loadTransactions() {
        TransactionLogJson.Request logRequest = new TransactionLogJson.Request();
        logRequest.access_token = LoginJson.Response.getAccessToken(this);
        // Only the first page of up to 100 entries is requested, and this is the only request the
        // screen makes.
        logRequest.limit = "100";
        logRequest.page = "1";
        String url = "/api/transaction/logs";
        transactionApi.post2(url, logRequest.createParams(), null, transactionCallback);
    }

    // ======= Initialization ========
    int filterIndex=0;
    private TransactionLogJson.Item[] transactions;

    void initialize() {
        // Created before the root-view check, so the helper exists even when the setup below is
        // skipped.
        transactionApi = new PostRequest<>(this, TransactionLogJson.Response.class);
        ViewGroup rootView = ViewUtils.getContentView(this);
        if (rootView == null) return;

        balanceView = new AccountBalanceLoader(this, rootView);
        balanceView.start(balanceListener);

        toolbar.setNavigationOnClickListener(backClickListener);
        txtTitle.setText(R.string.report);
        setupList();
        setPeriodLabel(rootView);
        // Runs after setupList so the callback finds a non-null adapter.
        loadTransactions();
    }

    void openDurationPicker() {
        ReportDurationBaseActivity.DurationSelection selection = new ReportDurationBaseActivity.DurationSelection();
        // Passes the current index so the picker opens with that option marked.
        selection.index = filterIndex;
        ActivityHelper.openActivityWithExtraForResult(this,
                ReportDuration_.class, ReportDurationBaseActivity.EXTRA_DURATION, selection, ReportDurationBaseActivity.REQUEST_CODE_DURATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the duration request code is handled; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == ReportDurationBaseActivity.REQUEST_CODE_DURATION) {
            ReportDurationBaseActivity.DurationSelection selection = ActivityHelper.readExtra(data,
                    ReportDurationBaseActivity.EXTRA_DURATION, ReportDurationBaseActivity.DurationSelection.class);

            if (selection != null) {
                filterIndex = selection.index;
                applyDurationFilter();
            }
        }
    }




    /**
     * filterIndex 0 shows every transaction, 1 covers the last month and 2 the last three months.
     * The window is counted back from now with calendar month arithmetic. The bounds are
     * exclusive, so an item exactly one month old is dropped under index 1. Any other index leaves
     * items null, so neither the list nor the label changes.
     */
    private void applyDurationFilter() {
        TransactionLogJson.Item items[] = null;
        Date nowDate = DateUtils2.getCalendar().getTime();
        Date fromDate;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(nowDate);
        if (filterIndex == 0) { // All
            items = transactions;
            durationText.setText(getString(R.string.all));
        } else if (filterIndex == 1) { // 1 month
            startCalendar.add(Calendar.MONTH,-1);
            fromDate=startCalendar.getTime();
            items = transactions == null ? null : filterByDate(nowDate, fromDate);// call filter by date
            durationText.setText(getString(R.string.last_one_month));
        } else if (filterIndex == 2) { // 3 month
            startCalendar.add(Calendar.MONTH,-3);
            fromDate=startCalendar.getTime();
            items = transactions == null ? null : filterByDate(nowDate, fromDate);// call filter by date
            durationText.setText(getString(R.string.last_three_month));
        }

        // When transactions is still null, items stays null and the list is left as it was, though
        // the label has already changed.
        if (items != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

}
