/*
 * Lists help sections, each a row with icon, title, chevron and a nested ListView of its HelpItem
 * entries. The nested list shows only while the section is expanded. Each newly inflated row gets
 * its own HelpChildAdapter, kept in the GroupViewHolder. Every bind hands that adapter the current
 * group's children, so a recycled row re-targets its inner list. The expanded state is kept on
 * HelpGroup and reapplied on every bind; a tap flips it and calls notifyDataSetChanged to redraw.
 */
package com.norvefen.topup.finnet.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;

import java.util.ArrayList;
import java.util.List;

public class HelpGroupAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until setGroups is called. setGroups keeps the caller's
     * list reference as is.
     */
    List<HelpGroup> groups = new ArrayList<>();
    Context context;

    private final LayoutInflater inflater;

    public HelpGroupAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setGroups(List<HelpGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position is the id; for example, the first section has id 0.
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupViewHolder viewHolder;

        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            viewHolder = new GroupViewHolder();

            // Inflate a new view
            convertView = inflater.inflate(R.layout.d_finnet_item_help, null);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.account_icon_iv);
            viewHolder.chevronView = (ImageView) convertView.findViewById(R.id.chevron_iv);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.account_name_tv);
            viewHolder.childList = (ListView) convertView.findViewById(R.id.child_help_lv);

            // Made once per inflated row and kept through recycling; only its data changes on
            // later binds.
            viewHolder.childAdapter = new HelpChildAdapter(context);
            viewHolder.childList.setAdapter(viewHolder.childAdapter);

            convertView.setTag(viewHolder);
        } else {
            // View recycled
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        viewHolder.iconView.setImageResource(groups.get(position).iconRes);
        viewHolder.titleView.setText(groups.get(position).title);
        // Must run on every bind, or a recycled row would keep the children of the group it showed
        // before.
        viewHolder.childAdapter.setItems(groups.get(position).children);

        // Both branches set visibility and chevron, because a recycled row may carry another
        // group's state.
        if (groups.get(position).expanded) {
            viewHolder.childList.setVisibility(View.VISIBLE);
            viewHolder.chevronView.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            viewHolder.childList.setVisibility(View.GONE);
            viewHolder.chevronView.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the inner list's visibility, which matches the group's expanded flag
                // because each bind sets it from that flag.
                if (viewHolder.childList.getVisibility() == View.VISIBLE) {
                    viewHolder.childList.setVisibility(View.GONE);
                    groups.get(position).expanded = false;
                } else {
                    viewHolder.childList.setVisibility(View.VISIBLE);
                    groups.get(position).expanded = true;
                }
                // Rebinds so the chevron follows the flag just changed.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class GroupViewHolder {
        ImageView iconView;
        ImageView chevronView;
        TextView titleView;
        ListView childList;
        HelpChildAdapter childAdapter;
    }
}
