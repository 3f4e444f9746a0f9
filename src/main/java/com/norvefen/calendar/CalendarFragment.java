/*
 * Hosts the month grid tab. It fetches the user's bill schedules into the shared local cache and
 * marks every day number that has a schedule. It keeps the shown or selected day, month and year
 * in fields. Caldroid callbacks update them, and a date tap opens CalendarDate with them. A
 * broadcast receiver registered for CalendarDate.REFRESH_ACTION redraws the markers from the cache
 * when a delete happened there. The fetch starts only when LazyFragment calls lazyLoad, and it is
 * cancelled when the tab is hidden or its view is destroyed.
 */
package com.norvefen.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.BillScheduleGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.Logger;
import com.norvefen.util.ViewUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Tab kalender: tampilkan grid bulan dan tandai hari yang punya jadwal tagihan.
 *
 * @see LazyFragment
 */
public class CalendarFragment extends LazyFragment
{
    /**
     * Writes to the same local schedule cache that CalendarDate reads.
     */
    private PostRequest<BillScheduleGetJson.Item[], Void> fetcher;
    private CalendarGridFragment calendarFragment;

    /**
     * Last selected or shown date, with a zero-based month. A month change updates month and year
     * but keeps the previous day.
     */
    private int day;
    private int month;
    private int year;

    private final CaldroidListener dateChangeListener = new CaldroidListener()
    {
        @Override
        public void onChangeMonth(int month, int year)
        {
            // Caldroid reports a 1-based month, which is converted to Calendar's zero-based form.
            // Markers are redrawn from the cache without a new fetch.
            CalendarFragment.this.month = month - 1;
            CalendarFragment.this.year = year;
            markScheduledDays();
        }

        @Override
        public void onSelectDate(Date date, View view)
        {
            Calendar cal = DateUtils2.getCalendar();
            cal.setTime(date);

            day = cal.get(Calendar.DAY_OF_MONTH);
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
            openDayDetail();
        }
    };

    private DetailedCallback<BillScheduleGetJson.Item[], Void> fetchCallback =
            new DetailedCallback<BillScheduleGetJson.Item[], Void>()
            {
                @Override
                public void onResult(@NonNull ResultStatus status, BillScheduleGetJson.Item[] response,
                                     Void requestData, String content)
                {
                    if (status == ResultStatus.Success && response != null)
                    {
                        // Caches the schedules before marking because markScheduledDays reads the
                        // cache.
                        BillScheduleGetJson.saveLocal(getActivity(), response);
                        markScheduledDays();
                    }
                }
            };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            CalendarDate.RefreshFlag flag = ActivityHelper.readExtra(intent, CalendarDate.RESULT_EXTRA_KEY,
                    CalendarDate.RefreshFlag.class);

            // Re-marks from the cache only. After a successful delete, CalendarDate has already
            // refetched and saved the new list there.
            if (flag != null && flag.refresh)
            {
                markScheduledDays();
            }
        }
    };

    private void cancelFetch()
    {
        fetcher.cancel();
    }

    private void setupCalendar()
    {
        calendarFragment = new CalendarGridFragment();
        Bundle args = new Bundle();

        Calendar cal = DateUtils2.getCalendar();
        // Caldroid takes a 1-based month, so Calendar.MONTH is shifted by one; the weeks start on
        // Monday.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);

        calendarFragment.setArguments(args);
        calendarFragment.setCaldroidListener(dateChangeListener);

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // replace keeps a single grid in layoutCalendar even if setup runs again.
        t.replace(R.id.layoutCalendar, calendarFragment);
        t.commit();
    }

    private void initToday()
    {
        Calendar cal = DateUtils2.getCalendar();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        Date date = cal.getTime();
        // Today's cell gets the black circle and light text; CalendarGridAdapter hides the
        // schedule indicator on today.
        calendarFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.d_calendar_black_circle), date);
        calendarFragment.setTextColorForDate(R.color.white_smoke, date);

        updateYearLabel();
    }

    private void fetchSchedules()
    {
        BillScheduleGetJson.Request request = new BillScheduleGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(getActivity());

        fetcher.post("/transaction/bill/schedule/month", request.createParams(), null, fetchCallback);
    }


    private void updateYearLabel()
    {
        View contentView = getView();
        if (contentView != null)
        {
            ViewUtils.setText(contentView, R.id.txtCalendarYear, String.valueOf(year));
            // The second label always shows today's date, not the selected one.
            ViewUtils.setText(contentView, R.id.txtCalendarDayDateMonth, DateUtils2.formatNow("EEEE, dd MMMM"));
        }
    }

    private void markScheduledDays()
    {
        // This is the same extraData map that CalendarGridFragment passes to CalendarGridAdapter.
        // Keys are day numbers without leading zeros, and only the presence of a key matters.
        // Clearing it first drops days from an earlier fetch.
        Map<String, Object> data = calendarFragment.getExtraData();
        data.clear();

        BillScheduleGetJson.Item[] items = BillScheduleGetJson.getLocal(getActivity());
        if (items != null)
        {
            try
            {
                // Items are matched by day number only, so a scheduled day number is marked in
                // every month shown.
                for (BillScheduleGetJson.Item item : items)
                {
                    if (!TextUtils.isEmpty(item.pay_date))
                    {
                        // parse sampai jadi integer biar '05' bisa di parse
                        int day = Integer.parseInt(item.pay_date);
                        data.put(String.valueOf(day), new Object());
                    }
                }
            }
            catch (Exception e)
            {
                // The try wraps the whole loop, so an unparsable pay_date stops at that item. Days
                // already added stay marked and the grid is still refreshed.
                Logger.logException(e);
            }

            // Runs only when the cache is non-null.
            calendarFragment.refreshView();
        }
    }

    private void openDayDetail()
    {
        CalendarDate.DateSelection selection = new CalendarDate.DateSelection();
        selection.day = day;
        selection.month = month;
        selection.year = year;

        ActivityHelper.openActivityFromFragmentWithExtra(this, CalendarDate.class,
                CalendarDate.DATE_EXTRA_KEY, selection);
    }

    @Override
    public void lazyLoad()
    {
        // The only place schedules are requested from the server.
        fetchSchedules();
    }

    @Override
    public void onHidden()
    {
        cancelFetch();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The grid must exist before initToday styles today's cell. The receiver registered here
        // is removed in onDestroy.
        setupCalendar();

        fetcher = new PostRequest<>(getActivity(), BillScheduleGetJson.Item[].class);
        ActivityHelper.registerReceiver2(getActivity(), refreshReceiver, CalendarDate.REFRESH_ACTION);

        initToday();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.d_calendar_view, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ActivityHelper.unregisterReceiver2(getActivity(), refreshReceiver);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        cancelFetch();
    }
}
