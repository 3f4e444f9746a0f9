/*
 * Shows the bill schedules that fall on one day, opened from the calendar grid with a
 * DateSelection extra, and lets the user move by month, pay a schedule or delete it. Items always
 * come from the local schedule cache that BillScheduleGetJson keeps; the network is used only to
 * delete and then reload that cache. A tap stores the item, opens AccountSelection and, when an
 * account comes back in onActivityResult, opens BillConfirmation. A long-press asks for
 * confirmation, sends the delete, cancels the item's alarm and refetches. On exit a RefreshFlag
 * broadcast tells CalendarFragment whether to redraw its markers.
 */
package com.norvefen.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.account.AccountSelection;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.BillScheduleDeleteJson;
import com.norvefen.model.restapi.BillScheduleGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.transaction.BillConfirmation;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Tampilkan semua jadwal tanggal tertentu, dibuka dari grid kalender.
 * <p/>
 * Mengambil detil tanggal via extra {@link #DATE_EXTRA_KEY}, bisa menghapus jadwal via long-tap item.
 *
 * @see CalendarFragment
 */
public class CalendarDate extends Activity
{
    /**
     * Request code built by ActivityHelper from this class and a tag; computed once when the class
     * loads.
     */
    public static final int REQUEST_CODE = ActivityHelper.classTagKey(CalendarDate.class, "7");

    /**
     * Every key and action appends its own suffix to the fully qualified class name, so the keys
     * differ from each other and from keys other classes build the same way.
     */
    public static final String DATE_EXTRA_KEY = CalendarDate.class.getName() + "1";
    public static final String REFRESH_ACTION = CalendarDate.class.getName() + "2";
    public static final String RESULT_EXTRA_KEY = CalendarDate.class.getName() + "3";
    /**
     * The three CLEAR_KEY_* preferences are only written here, with -1, in onDestroy.
     */
    public static final String CLEAR_KEY_DELETE = CalendarDate.class.getName() + "4";
    public static final String CLEAR_KEY_FETCH = CalendarDate.class.getName() + "5";
    public static final String CLEAR_KEY_LIST = CalendarDate.class.getName() + "6";

    /**
     * Bundle key under which selectedItem is saved as JSON in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_KEY = CalendarDate.class.getName() + "cStateKey";

    /**
     * monthFetcher reloads all schedules after a delete; deleteFetcher shows a progress dialog
     * while deleting. Both are cancelled in onPause.
     */
    private PostRequest<BillScheduleGetJson.Item[], Void> monthFetcher;
    private DialogRequest<BillScheduleDeleteJson.Response, Void> deleteFetcher;

    /**
     * Day, zero-based month and year being shown. It is null when no extra was passed, and then
     * loading, header updates and month shifts all do nothing.
     */
    private DateSelection selectedDate;
    /**
     * Stays null until the local cache has data; refreshList leaves the list untouched while it is
     * null.
     */
    private ArrayList<BillScheduleGetJson.Item> dayItems;

    private ScheduleAdapter adapter;
    /**
     * Wraps the tapped item so Gson can save it across recreation while AccountSelection is open,
     * because the item is used only when that activity returns.
     */
    private SelectedItemHolder selectedItem;
    /**
     * Set to true when a delete is sent, whether or not it succeeds, and never reset.
     * finishWithResult reports it to the calendar tab.
     */
    private boolean refreshNeeded;
    /**
     * Id of the item chosen for deletion, or -1 when the long-pressed row was not an item. It is
     * read by deleteSchedule and again by deleteCallback to cancel the alarm.
     */
    private int pendingDeleteId;

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finishWithResult();
        }
    };

    private View.OnClickListener prevClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            previousMonth();
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            nextMonth();
        }
    };

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Keeps the tapped item so confirmBill can use it after the account picker returns a
            // result.
            selectedItem.selectedItem = (BillScheduleGetJson.Item) parent.getItemAtPosition(position);
            pickAccount();
        }
    };

    public final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            boolean result = false;
            BillScheduleGetJson.Item item = ConversionUtils.castOrNull(BillScheduleGetJson.Item.class,
                    parent.getItemAtPosition(position));

            // Reset first so a long-press on a row that is not an item leaves no stale id. The
            // confirmation listener reads the new id only when the user answers.
            pendingDeleteId = -1;
            if (item != null)
            {
                DialogHelper.showConfirmDialog(CalendarDate.this,
                        getString(R.string.confirmation),
                        getString(R.string.delete) + " schedule?",
                        deleteConfirmListener);

                pendingDeleteId = item.id;
                // Returning true consumes the long-press, so the normal item click does not also
                // fire.
                result = true;
            }

            return result;
        }
    };

    private SingleResultCallback<Boolean> deleteConfirmListener = new SingleResultCallback<Boolean>()
    {
        @Override
        public void onResult(Boolean result)
        {
            // Only an explicit true from the dialog starts the delete; false or cancel does
            // nothing.
            if (result)
            {
                deleteSchedule();
            }
        }
    };

    private DetailedCallback<BillScheduleDeleteJson.Response, Void> deleteCallback =
            new DetailedCallback<BillScheduleDeleteJson.Response, Void>()
            {
                @Override
                public void onResult(@NonNull ResultStatus status, BillScheduleDeleteJson.Response response,
                                     Void requestData, String content)
                {
                    boolean success = false;
                    // Success needs a successful request, a parsed body and the server status
                    // string "OK". Anything else counts as failure.
                    if (status == ResultStatus.Success && response != null && "OK".equals(response.status))
                    {
                        success = true;
                        // Cancels the local alarm for the deleted id, then reloads the whole
                        // schedule set so the cache and the list drop the item.
                        BillScheduleGetJson.cancelAlarm(CalendarDate.this, pendingDeleteId);
                        fetchMonth();
                    }

                    if (!success)
                    {
                        // After a successful request the server's own message is shown; otherwise
                        // the raw response content is shown.
                        String msg = (status == ResultStatus.Success) ? response.message : content;
                        DialogHelper.showMessage(CalendarDate.this,
                                ViewUtils.getContentView(CalendarDate.this),
                                "Gagal menghapus jadwal tagihan. " + msg);
                    }
                }
            };

    private DetailedCallback<BillScheduleGetJson.Item[], Void> loadCallback =
            new DetailedCallback<BillScheduleGetJson.Item[], Void>()
            {
                @Override
                public void onResult(@NonNull ResultStatus status, BillScheduleGetJson.Item[] response,
                                     Void requestData, String content)
                {
                    // On failure nothing is shown and the list keeps its current contents.
                    if (status == ResultStatus.Success && response != null)
                    {
                        // The response is cached first because loadDayItems reads from the cache,
                        // not from this array.
                        BillScheduleGetJson.saveLocal(CalendarDate.this, response);
                        loadDayItems();
                        refreshList();
                    }
                }
            };

    private void finishWithResult()
    {
        // Used by both the back button and system back. It broadcasts the flag under
        // REFRESH_ACTION, which CalendarFragment's receiver reads, and then finishes.
        RefreshFlag flag = new RefreshFlag();
        flag.refresh = refreshNeeded;
        ActivityHelper.sendBroadcastAndFinish(this, REFRESH_ACTION, RESULT_EXTRA_KEY, flag);
    }

    private void shiftMonth(int direction)
    {
        // Calendar.add clamps the day to the new month's length. For example, day 31 plus one
        // month becomes the last day of the next month, and moving back again keeps that smaller
        // day.
        Calendar cal = DateUtils2.getCalendar();
        cal.set(selectedDate.year, selectedDate.month, selectedDate.day);

        cal.add(Calendar.MONTH, direction);
        selectedDate.day = cal.get(Calendar.DAY_OF_MONTH);
        selectedDate.month = cal.get(Calendar.MONTH);
        selectedDate.year = cal.get(Calendar.YEAR);
    }

    private void confirmBill(AccountSelection.SelectionResult result)
    {
        if (selectedItem.selectedItem != null)
        {
            // Builds the confirmation data from the stored schedule and the chosen account.
            // Nothing opens if no item was stored or restored.
            BillConfirmation.BillInfo info = BillConfirmation.fromBillSchedule(selectedItem.selectedItem, result);
            ActivityHelper.openActivityWithExtra(this, BillConfirmation.class,
                    BillConfirmation.EXTRA_BILL_INFO, info);
        }
    }

    private void previousMonth()
    {
        if (selectedDate != null)
        {
            shiftMonth(-1);
            refreshAll();
        }
    }

    private void nextMonth()
    {
        if (selectedDate != null)
        {
            shiftMonth(1);
            refreshAll();
        }
    }

    private void loadDayItems()
    {
        if (selectedDate != null)
        {
            BillScheduleGetJson.Item[] items = BillScheduleGetJson.getLocal(this);
            if (items != null)
            {
                // Only the day of month is passed, so the month and year being shown do not affect
                // which cached items are returned.
                dayItems = BillScheduleGetJson.getAllItemsAtDate(items, selectedDate.day);
            }
        }
    }

    private void refreshAll()
    {
        // Items must load before refreshList copies them into the adapter; the header depends only
        // on selectedDate.
        loadDayItems();
        updateHeader();
        refreshList();
    }

    private void updateHeader()
    {
        if (selectedDate != null)
        {
            ViewGroup contentView = ViewUtils.getContentView(this);
            if (contentView != null)
            {
                Calendar cal = DateUtils2.getCalendar();
                cal.set(selectedDate.year, selectedDate.month, selectedDate.day);

                // One formatter is reused by switching patterns, giving the "MMMM yyyy" title, the
                // two-digit day (day 5 gives "05") and the full weekday name, all from the same
                // calendar.
                SimpleDateFormat sdf = DateUtils2.getDateFormat("MMMM yyyy");
                sdf.setCalendar(cal);

                String monthYear = sdf.format(cal.getTime());
                sdf.applyPattern("dd");

                String date = sdf.format(cal.getTime());
                sdf.applyPattern("EEEE");

                String day = sdf.format(cal.getTime());

                ViewUtils.setText(contentView, R.id.txtDate, date);
                ViewUtils.setText(contentView, R.id.txtDay, day);
                ViewUtils.setText(contentView, R.id.txtMonthYear, monthYear);
            }
        }
    }

    private void refreshList()
    {
        if (dayItems != null)
        {
            // Replaces the adapter's contents with the current day's items instead of merging
            // them.
            adapter.clear();
            adapter.addAll(dayItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void pickAccount()
    {
        // The answer arrives in onActivityResult under AccountSelection.requestCode.
        ActivityHelper.openActivityForResult(this, AccountSelection.class, AccountSelection.requestCode);
    }

    private void deleteSchedule()
    {
        BillScheduleDeleteJson.Request request = new BillScheduleDeleteJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        // The id is sent as a string. refreshNeeded is set when the request is sent, not when it
        // succeeds.
        request.id = String.valueOf(pendingDeleteId);

        deleteFetcher.postWithDialog("/transaction/bill/schedule/delete", request.createParams(), null, deleteCallback,
                "Menghapus jadwal tagihan", true);
        refreshNeeded = true;
    }

    private void fetchMonth()
    {
        BillScheduleGetJson.Request request = new BillScheduleGetJson.Request();
        // Only the access token is sent, with no month, so the response is the full schedule set
        // that replaces the cache.
        request.access_token = LoginJson.Response.getAccessToken(this);

        monthFetcher.post("/transaction/bill/schedule/month", request.createParams(), null, loadCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes, a cancelled picker or an unreadable result are ignored.
        if (requestCode == AccountSelection.requestCode && resultCode == RESULT_OK)
        {
            AccountSelection.SelectionResult result = ActivityHelper.readExtra(data,
                    AccountSelection.resultKey, AccountSelection.SelectionResult.class);

            if (result != null)
            {
                confirmBill(result);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_calendar_date_view);
        AppUtils.lockOrientation(this);

        // Both requests are created here, before onPause can cancel them.
        monthFetcher = new PostRequest<>(this, BillScheduleGetJson.Item[].class);
        deleteFetcher = new DialogRequest<>(this, BillScheduleDeleteJson.Response.class);
        ViewGroup rootView = ViewUtils.getContentView(this);
        if (rootView != null)
        {
            ViewUtils.setClickListener(rootView, R.id.btnBack, backClickListener);
            ViewUtils.setClickListener(rootView, R.id.btnLeft, prevClickListener);
            ViewUtils.setClickListener(rootView, R.id.btnRight, nextClickListener);

            ListView listSchedule = ConversionUtils.castOrNull(ListView.class,
                    rootView.findViewById(R.id.listSchedule));

            adapter = new ScheduleAdapter(this, R.layout.d_calendar_date_item);
            listSchedule.setAdapter(adapter);
            listSchedule.setOnItemClickListener(itemClickListener);
            listSchedule.setOnItemLongClickListener(itemLongClickListener);

            // The date always comes from the launching intent. Saved state restores only the
            // selected item, so months moved to before recreation are lost.
            selectedDate = ActivityHelper.getExtra(this, DATE_EXTRA_KEY, DateSelection.class);
            if (savedInstanceState != null)
            {
                String selectedJson = savedInstanceState.getString(STATE_KEY);
                // Gson returns null for missing JSON, which the fallback below handles.
                selectedItem = new Gson().fromJson(selectedJson, SelectedItemHolder.class);
            }

            if (selectedItem == null)
            {
                selectedItem = new SelectedItemHolder();
            }

            // The first display uses only cached data; no fetch happens on open.
            refreshAll();
        }
    }

    @Override
    protected void onDestroy()
    {
        DefaultPrefs.put(this, CLEAR_KEY_DELETE, -1, Integer.class);
        DefaultPrefs.put(this, CLEAR_KEY_FETCH, -1, Integer.class);
        DefaultPrefs.put(this, CLEAR_KEY_LIST, -1, Integer.class);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        String payload = DefaultPrefs.get(this, "STR_NOTIFICATION_PAYLOAD", String.class);
        if (!TextUtils.isEmpty(payload))
        {
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops any pending request when the screen leaves the foreground, including a refetch
        // started after a delete.
        monthFetcher.cancel();
        deleteFetcher.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the tapped item so a result from AccountSelection can still be paired with it
        // after recreation.
        outState.putString(STATE_KEY, new Gson().toJson(selectedItem));
    }

    /**
     * Plain holder so the possibly-null item is serialized as a JSON object.
     */
    private class SelectedItemHolder
    {
        public BillScheduleGetJson.Item selectedItem;
    }

    /**
     * Arguments for {@link CalendarDate}
     */
    public static class DateSelection
    {
        /**
         * month is zero-based, as CalendarFragment fills it from Calendar.MONTH, and is passed
         * directly to Calendar.set.
         */
        public int day;
        public int month;
        public int year;
    }

    /**
     * Class untuk result dan broadcast
     */
    public static class RefreshFlag
    {
        /**
         * True when a delete was sent during this visit, which tells the calendar tab to redraw
         * its markers.
         */
        public boolean refresh;
    }
}
