/*
 * List adapter that turns MGDef menu entries into rows, with one layout for product entries and
 * another for every other entry. getItemViewType and getViewTypeCount tell the list there are two
 * row kinds, so recycled views come back with the matching layout. getView inflates a row once,
 * caches its image and title views in a ViewHolder tag, then binds the title and loads the image
 * from the server base URL joined with the item's image path.
 */
package com.norvefen.menugen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.menugen.MGDef;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

public class MenuItemAdapter extends ArrayAdapter<MGDef> {

    public MenuItemAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MGDef item = this.getItem(position);
        // Null items count as type 0, the plain layout.
        return item != null && item.__isProduct ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MGDef item = this.getItem(position);
        View view;
        // A null item yields a null view.
        if (item == null) {
            view = null;
        } else {
            // Reusing convertView relies on the two view types keeping product rows and plain rows
            // apart, so a recycled view has the layout this item needs.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(item.__isProduct ? R.layout.d_mg_item_product : R.layout.d_mg_item, parent, false);
                view.setTag(ViewHolder.create(view));
            } else {
                view = convertView;
            }
            if (view != null) {
                ViewHolder holder = ConversionUtils.castOrNull(ViewHolder.class, view.getTag());
                if (holder != null) {
                    holder.title.setText(item.title);
                    // Clears the previous picture first so a recycled row does not show a stale
                    // image while the new one loads, or when this item has none.
                    holder.image.setImageDrawable(null);
                    if (!TextUtils.isEmpty(item.image)) {
                        String server = ServerConfig.getBaseUrlWithPort(this.getContext());
                        // With no configured server no image is loaded and the row stays blank.
                        if (!TextUtils.isEmpty(server)) {
                            String url = UrlUtils.joinPath(server, item.image);
                            ImageUtils.loadRoundedImageUrl(this.getContext(), url, holder.image);
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * Caches the id lookups so they run once per inflated row rather than on every bind.
     */
    public static class ViewHolder {
        public ImageView image;
        public TextView title;

        public static final ViewHolder create(View view) {
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.imgItem);
            holder.title = (TextView) view.findViewById(R.id.txtItem);
            return holder;
        }
    }
}
