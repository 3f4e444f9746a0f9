/*
 * Lists bill schedule items for CalendarDate, showing the bill type, title and customer id in each
 * row. Rows are inflated from d_calendar_date_item, and their three text views are cached in an
 * ItemViewHolder in the view's tag so recycled rows are only refilled.
 */
package com.norvefen.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.restapi.BillScheduleGetJson;
import com.norvefen.util.ConversionUtils;

/**
 * Adapter untuk {@link CalendarDate#adapter}, tampilkan data dari {@link BillScheduleGetJson.Item}
 *
 * @see ScheduleAdapter.ItemViewHolder
 */
public class ScheduleAdapter extends ArrayAdapter<BillScheduleGetJson.Item>
{
    public ScheduleAdapter(Context context, int resource)
    {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View result;
        BillScheduleGetJson.Item item = getItem(position);

        if (item == null)
        {
            result = null;
        }
        else
        {
            result = convertView;

            if (result == null)
            {
                // A new row is inflated only when no recycled view is given; its holder is stored
                // in the tag for reuse.
                result = LayoutInflater.from(getContext()).inflate(R.layout.d_calendar_date_item, parent, false);
                result.setTag(ItemViewHolder.create(result));
            }

            if (result != null)
            {
                ItemViewHolder holder = ConversionUtils.castOrNull(ItemViewHolder.class, result.getTag());
                if (holder != null)
                {
                    // bill_type fills the title, title fills the header and custid fills the
                    // sub-header.
                    holder.titleView.setText(item.bill_type);
                    holder.headerView.setText(item.title);
                    holder.subHeaderView.setText(item.custid);
                }
            }
        }

        return result;
    }

    /**
     * Holder view untuk {@link ScheduleAdapter}
     */
    public static class ItemViewHolder
    {
        public TextView titleView;
        public TextView headerView;
        public TextView subHeaderView;

        /**
         * Looks up the three text views once per inflated row.
         */
        public static final ItemViewHolder create(View v)
        {
            ItemViewHolder holder = new ItemViewHolder();
            holder.titleView = (TextView) v.findViewById(R.id.txtTitle);
            holder.headerView = (TextView) v.findViewById(R.id.txtHeader);
            holder.subHeaderView = (TextView) v.findViewById(R.id.txtSubHeader);

            return holder;
        }
    }
}
