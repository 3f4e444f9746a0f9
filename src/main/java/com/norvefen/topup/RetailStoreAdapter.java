/*
 * Shows RetailStore entries as icon-and-title rows and reports a tapped row to a registered
 * listener. A local items list is kept alongside ArrayAdapter's own storage. add, addItem and
 * addItems all go through addItem, which writes to both, so the superclass count that sets the
 * number of rows matches the list that getView and getItem read.
 */
package com.norvefen.topup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;

import java.util.ArrayList;

public class RetailStoreAdapter extends ArrayAdapter {
    /**
     * Stays null until setOnStoreSelectedListener is called, and row clicks use it unchecked, so
     * it must be set before any row is tapped.
     */
    private OnStoreSelectedListener listener;

    /**
     * Looks up the icon and title views of one row layout. getView builds a new holder on every
     * call rather than storing one on the view.
     */
    private class ViewHolder {
        private final ImageView icon;
        private final TextView title;

        ViewHolder(View layout) {
            icon = (ImageView) layout.findViewById(R.id.imageIcon);
            title = (TextView) layout.findViewById(R.id.textTitle);
        }
    }

    public interface OnStoreSelectedListener{
        public void onStoreSelected(RetailStore store);
    }

    private ArrayList<RetailStore> items = new ArrayList<>();

    public RetailStoreAdapter(Context context) {
        super(context, R.layout.d_item_payment_list);
    }

    /**
     * Reads the local list, so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public RetailStore getItemAt(int index) {
        return items.get(index);
    }

    public void addItem(RetailStore store) {
        // super.add runs first so ArrayAdapter's count, and its change notification, follow the
        // local list.
        super.add(store);
        items.add(store);
    }

    public void setOnStoreSelectedListener(OnStoreSelectedListener listener){
        this.listener = listener;
    }

    public void addItems(ArrayList<RetailStore> items) {
        for (RetailStore item : items) {
            addItem(item);
        }
    }

    @Override
    public void add(Object object) {
        // A non-RetailStore argument throws ClassCastException before anything is stored in either
        // list.
        addItem((RetailStore) object);
    }

    @Override
    public void clear() {
        // keep the adapter's own count in step with the local list
        super.clear();
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int index) {
        // Answers from the local list so ArrayAdapter callers get the same object that getView
        // binds.
        return getItemAt(index);
    }

    @NonNull
    @Override
    public View getView(final int position, View reuse, @NonNull ViewGroup parent) {
        final View layout;

        if (reuse == null) {
            layout =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.d_item_payment_list, parent, false);

        } else {
            layout = reuse;
        }

        ViewHolder holder = new ViewHolder(layout);

        holder.icon.setImageResource(items.get(position).iconRes);
        holder.title.setText(items.get(position).title);

        // The click handler is replaced on every bind, so a recycled row reports the store at the
        // position it currently shows.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStoreSelected(items.get(position));
            }
        });

        return layout;
    }


}
