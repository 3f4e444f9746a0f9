/*
 * Feeds the sidebar list with three kinds of rows, each with its own layout: a header, group
 * captions and ordinary entries. getView inflates a row only when no recycled view is passed in,
 * keeps a holder of its child views in the tag, and then fills the holder from the SidebarItem at
 * that position. The view type is the enum ordinal and the type count is the enum size, so the
 * list reuses a view only for the same kind of row.
 */
package com.norvefen.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.util.ConversionUtils;

public class SidebarAdapter extends ArrayAdapter<SidebarItem> {

    /**
     * Formatted balance shown as the header subtitle; while it is null, the subtitle is not set.
     */
    public String balance;

    public SidebarAdapter(Context context) {
        super(context, R.layout.d_sidebar_item);
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinals run 0 to 2 in the order Header, Group, Item, which stays inside the range given
        // by getViewTypeCount.
        SidebarItem item = getItem(position);
        return item.type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SidebarItem item = getItem(position);
        if (item == null) return null;

        SidebarItem.ItemType type = item.type;
        View view = convertView;
        if (view == null) {
            switch (type) {
                case Header: {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.d_sidebar_header, parent, false);
                    view.setTag(new HeaderHolder(view));
                    break;
                }
                case Group: {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.d_sidebar_group_item, parent, false);
                    view.setTag(GroupHolder.create(view));
                    break;
                }
                case Item: {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.d_sidebar_item, parent, false);
                    view.setTag(new ItemHolder(view));
                    break;
                }
            }
        }

        if (view == null) return view;

        switch (type) {
            case Group: {
                GroupHolder holder = ConversionUtils.castOrNull(GroupHolder.class, view.getTag());
                if (holder != null)
                    holder.title.setText(item.title);
                break;
            }
            case Header: {
                HeaderHolder holder = ConversionUtils.castOrNull(HeaderHolder.class, view.getTag());
                if (holder != null && balance != null)
                    holder.subtitle.setText(balance);
                // the header row is also bound like an item row
            }
            // HeaderHolder extends ItemHolder, so a header's tag is an ItemHolder too and the
            // header's title, icon and arrow are filled here.
            case Item: {
                ItemHolder holder = ConversionUtils.castOrNull(ItemHolder.class, view.getTag());
                if (holder != null) {
                    holder.title.setText(item.title);
                    // The icon and arrow are reset to their defaults before the item's own values
                    // are applied, so a recycled row keeps neither the previous icon nor a hidden
                    // arrow; an iconRes of 0 or less leaves ic_logo1.
                    holder.icon.setImageResource(R.drawable.ic_logo1);
                    if (item.iconRes > 0)
                        holder.icon.setImageResource(item.iconRes);
                    holder.arrow.setVisibility(View.VISIBLE);
                    if (!item.showArrow)
                        holder.arrow.setVisibility(View.GONE);
                }
                break;
            }
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return SidebarItem.ItemType.all.length;
    }

    //region Items holder
    private static class HeaderHolder extends ItemHolder {
        public TextView subtitle;
        public HeaderHolder(View view) {
            super(view);
            subtitle = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtSubTitle));
        }
    }

    /**
     * Looks up the icon, title and arrow views once when a row is inflated, so binding a row needs
     * no further lookups.
     */
    private static class ItemHolder {
        public ImageView icon;
        public TextView title;
        public ImageView arrow;
        public ItemHolder(View view) {
            icon = ConversionUtils.castOrThrow(ImageView.class, view.findViewById(R.id.imgIcon));
            title = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtTitle));
            arrow = ConversionUtils.castOrThrow(ImageView.class, view.findViewById(R.id.imgRightArrow));
        }
    }

    /**
     * Group rows only need their title view, looked up with a plain cast.
     */
    private static class GroupHolder {
        static GroupHolder create(View view) {
            GroupHolder holder = new GroupHolder();
            holder.title = (TextView)view.findViewById(R.id.txtTitle);
            return holder;
        }

        public TextView title;
    }
    //endregion
}
