/*
 * Customises the Caldroid month grid: its own grid and cell layouts, an uppercase month title, and
 * a dot indicator on days whose number is a key in extraData. For an "in" locale before KitKat,
 * weekday headers are built with DateUtils2's formatter instead of Caldroid's. CalendarFragment
 * fills extraData and calls refreshView; each cell checks the map when it is drawn.
 */
package com.norvefen.calendar;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DateUtils2;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.SquareTextView;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Locale;

public class CalendarGridFragment extends CaldroidFragment
{
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year)
    {
        // Passes Caldroid's shared extraData map, so days CalendarFragment marks reach every
        // adapter built for a month.
        return new CalendarGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }

    @Override
    protected int getGridViewRes()
    {
        return R.layout.d_calendar_grid;
    }

    @Override
    protected ArrayList<String> getDaysOfWeek()
    {
        ArrayList<String> result;

        if (Locale.getDefault().getLanguage().equals("in") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            result = new ArrayList<String>();
            SimpleDateFormat formatter = DateUtils2.getDateFormat("EEE");
            // 17 Feb 2013 is a Sunday
            DateTime dt = new DateTime(2013, 2, 17, 0, 0, 0, 0);
            // Offsets the known Sunday by the start day. With the Monday start CalendarFragment
            // sets, that is one day, so Monday heads the first column.
            dt = dt.plusDays(startDayOfWeek - SUNDAY);
            for (int i = 0; i < 7; i++)
            {
                // Add dayname to result
                result.add(formatter.format(CalendarHelper.convertDateTimeToDate(dt)).toUpperCase());
                // Add one day
                dt = dt.plusDays(1);
            }
        }
        else
        {
            result = super.getDaysOfWeek();
        }

        return result;
    }

    @Override
    protected void refreshMonthTitleTextView()
    {
        TextView tv = getMonthTitleTextView();
        if (tv != null)
        {
            Calendar cal = DateUtils2.getCalendar();
            // The day is set to 1 before the month so a current day like 31 cannot roll over into
            // the following month when the grid shows a shorter month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // getMonth() is 1-based, as Caldroid stores it, so it is shifted for Calendar.
            cal.set(Calendar.MONTH, getMonth() - 1);

            SimpleDateFormat sdf = DateUtils2.getDateFormat("MMMM");
            sdf.setCalendar(cal);

            tv.setText(sdf.format(cal.getTime()).toUpperCase(Locale.getDefault()));
        }
    }

    public static class CalendarGridAdapter extends CaldroidGridAdapter
    {
        public CalendarGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData
                , Map<String, Object> extraData)
        {
            super(context, month, year, caldroidData, extraData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.d_calendar_grid_item, parent, false);
                convertView.setTag(DayViewHolder.create(convertView));
            }

            if (convertView != null)
            {
                DayViewHolder holder = ConversionUtils.castOrNull(DayViewHolder.class, convertView.getTag());
                if (holder != null)
                {
                    DateTime date = datetimeList.get(position);
                    // The dot shows when the cell's day number is marked, except on today, which
                    // already has its own highlight. Leading or trailing days from neighbouring
                    // months with a marked number also show it.
                    if (extraData.get(String.valueOf(date.getDay())) != null &&
                            !date.isSameDayAs(getToday()))
                    {
                        holder.indicator.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // INVISIBLE keeps the dot's space so cells stay aligned.
                        holder.indicator.setVisibility(View.INVISIBLE);
                    }

                    // Caldroid's customizeTextView sets the day text and its state styling.
                    customizeTextView(position, holder.dayText);
                }
            }

            return convertView;
        }
    }

    /**
     * Cached in each cell's tag to avoid repeated findViewById calls on recycled cells.
     */
    private static class DayViewHolder
    {
        public SquareTextView dayText;
        public View indicator;

        public static final DayViewHolder create(View v)
        {
            DayViewHolder holder = new DayViewHolder();
            holder.dayText = (SquareTextView) v.findViewById(R.id.txtCalendarDate);
            holder.indicator = v.findViewById(R.id.imgCalendarIndicator);

            return holder;
        }
    }
}
