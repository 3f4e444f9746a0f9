/*
 * Lists help entries as rows with a title, a body text and a chevron, where tapping a row shows or
 * hides its body. The expanded state lives in each HelpItem, not in the recycled row view. getView
 * therefore rebuilds visibility and chevron from the item every time it binds a row. The click
 * handler flips both the visible text and the item's flag, then calls notifyDataSetChanged so the
 * list rebinds.
 */
package com.norvefen.topup.finnet.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;

import java.util.ArrayList;
import java.util.List;

public class HelpChildAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before setItems is called. setItems stores the caller's
     * list reference, so later edits to that list appear on the next rebind.
     */
    List<HelpItem> items = new ArrayList<>();
    Context context;
    private final LayoutInflater inflater;

    public HelpChildAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<HelpItem> items) {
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
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;

        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            viewHolder = new ChildViewHolder();

            // Inflate a new view
            convertView = inflater.inflate(R.layout.d_finnet_item_help_child, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.account_name_tv);
            viewHolder.helpText = (TextView) convertView.findViewById(R.id.help_tv);
            viewHolder.chevronIcon = (ImageView) convertView.findViewById(R.id.chevron_iv);

            convertView.setTag(viewHolder);
        } else {
            // View recycled
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(items.get(position).title);
        viewHolder.helpText.setText(items.get(position).content);

        // Both branches set visibility and icon, because a recycled row may still show the
        // previous item's state.
        if (items.get(position).expanded) {
            viewHolder.helpText.setVisibility(View.VISIBLE);
            viewHolder.chevronIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            viewHolder.helpText.setVisibility(View.GONE);
            viewHolder.chevronIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the row's visibility rather than the item flag; they agree because every
                // bind sets visibility from the flag.
                if (viewHolder.helpText.getVisibility() == View.VISIBLE) {
                    viewHolder.helpText.setVisibility(View.GONE);
                    items.get(position).expanded = false;
                } else {
                    viewHolder.helpText.setVisibility(View.VISIBLE);
                    items.get(position).expanded = true;
                }
                // The rebind is what redraws the chevron, which this handler leaves unchanged
                // itself.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class ChildViewHolder {
        TextView nameText;
        TextView helpText;
        ImageView chevronIcon;
    }
}
