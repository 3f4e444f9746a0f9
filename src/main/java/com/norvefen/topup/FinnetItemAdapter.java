/*
 * List adapter that shows each FinnetOption as an icon and a label in one row layout. setItems
 * replaces the backing list and asks the list view to redraw; getView reuses recycled rows through
 * a holder kept in the view tag, so the two child views are looked up once per inflated row.
 */
package com.norvefen.topup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.topup.finnet.FinnetOption;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FinnetItemAdapter
    extends BaseAdapter
{

    public class ItemViewHolder {
        ImageView icon;
        TextView name;
    }

    Context context;

    List<FinnetOption> items = new ArrayList<>();
    private final LayoutInflater inflater;

    public FinnetItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<FinnetOption> items) {
        // The list is stored by reference, so later changes the caller makes to it show up at the
        // next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids change meaning after setItems.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemViewHolder h;
        if (convertView == null) {
            h = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.d_topup_item1, null);
            h.icon = (ImageView) convertView.findViewById(R.id.account_icon_iv);
            h.name = (TextView) convertView.findViewById(R.id.account_name_tv);
            convertView.setTag(h);
        }
        else {
            h = (ItemViewHolder) convertView.getTag();
        }

        // The option's code is used directly as a drawable resource id.
        h.icon.setImageResource(items.get(position).code);
        h.name.setText(items.get(position).label);

        return convertView;
    }
}
