/*
 * Lets each ListItem build its own row, and gives each registered ListItem class a view type for
 * recycling.
 */
package com.norvefen.ui.listitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter<ListItem> {
    Context context;
    List<ListItem> items;

    public ListItemAdapter(Context context, int resource, List<ListItem> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);

        // index of the first registered type the item belongs to
        int i = 0;
        // Registration order fixes the number. With A then B registered, a B item gets type 1.
        for (Class r : ListItem.registeredTypes)
            if (r.isInstance(item)) return i; else ++i;

        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = getItem(position);
        // Set before obtainView so that bindHolder can read them.
        item.position = position;
        item.count = items.size();
        return item.obtainView(context, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {return ListItem.typeCount >= 1 ? ListItem.typeCount : 1;}
}
