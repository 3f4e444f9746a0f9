/*
 * Base class for rows built by an adapter. Each subclass supplies a layout id, a holder made from
 * a new row view, and a bind step. obtainView inflates and tags a row only when no recycled view
 * is given, then binds the stored holder every time. Static fields record registered row classes
 * for view-type numbering.
 */
package com.norvefen.ui.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ListItem {
    public static int typeCount = 0;
    public static ArrayList<Class> registeredTypes = new ArrayList<>();
    public int position, count;
    public ArrayList<ListItem> children = new ArrayList<>();
    public boolean selected = false;

    /**
     * Duplicates are ignored, so typeCount stays equal to the list size.
     */
    public static void registerType(Class<?> t) {
        if (!registeredTypes.contains(t)) {
            ++typeCount;
            registeredTypes.add(t);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void bindHolder(Object holder);

    protected abstract Object createHolder(View v);

    public View obtainView(Context context, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(getLayoutId(), parent, false);
            // Recycled views keep this holder in their tag, so bindHolder receives the holder
            // created for that view.
            v.setTag(createHolder(v));
        }
        bindHolder(v.getTag());
        return v;
    }
}
