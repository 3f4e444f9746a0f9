/*
 * Renders one event row: the title, a date line followed by the device's time zone name, the
 * description, and a picture loaded from the server. createHolder looks up the row's views once.
 * bindHolder fills them from the event and wires two buttons: a buy button that opens the owner's
 * website and a share button that sends the description as plain text through a chooser.
 */
package com.norvefen.infoevent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.InfoEventJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.roboto.TextViewRL;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

import java.util.TimeZone;

public class InfoEventItem extends ListItem {
    /**
     * Used both to load the image and to start the link and share intents.
     */
    private Context context;
    private InfoEventJson.Item item;

    public InfoEventItem(Context context, InfoEventJson.Item item) {
        this.context = context;
        this.item = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d_item_info_event_view;
    }

    @Override
    protected Object createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.buyButton = (Button)convertView.findViewById(R.id.buttonBuyTicket);
        holder.shareButton = (Button)convertView.findViewById(R.id.buttonShare);
        holder.eventImage = (ImageView)convertView.findViewById(R.id.imageEvent);
        holder.contentText = (TextViewRL)convertView.findViewById(R.id.textContent);
        holder.dateText = (TextViewRL)convertView.findViewById(R.id.textDate);
        holder.titleText = (TextViewRL)convertView.findViewById(R.id.textTitle);
        return holder;
    }

    private void openUrl(String url) {
        // ACTION_VIEW with the parsed link as data lets the system pick an app to handle it, such
        // as a browser for an http link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // No app can open the link; the tap is ignored.
        }
    }

    private void shareText(String shareBody) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Wrapping the intent in createChooser asks the user to pick a target each time, under the
        // title "Share".
        context.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    @Override
    protected void bindHolder(Object holder) {
        ViewHolder vh = (ViewHolder)holder;
        vh.titleText.setText(item.name);

        // The pattern ends with a space so that the default zone's long display name, in the
        // default locale, follows the time directly.
        String dateText = DateUtils2.formatDate(item.eventDate, "EEEE d MMM yyyy, HH:mm ") + TimeZone.getDefault().getDisplayName();
        vh.dateText.setText(dateText);
        vh.contentText.setText(item.description);

        // Cleared first so that a reused row does not keep the previous event's picture when this
        // event has none, or while the new one loads.
        vh.eventImage.setImageDrawable(null);

        if (!TextUtils.isEmpty(item.image)) {
            String serverUrl = ServerConfig.getBaseUrlWithPort(context);
            // No image is requested unless both the image path and the server base URL are
            // non-empty; the path is joined onto that base.
            if (!TextUtils.isEmpty(serverUrl)) {
                String imgUrl = UrlUtils.joinPath(serverUrl, item.image);
                ImageUtils.loadImageUrl(context, imgUrl, vh.eventImage);
            }
        }

        // The listeners are set again on every bind and replace those left from the row's earlier
        // item, so each tap acts on the item bound last.
        vh.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an owner or a website the button does nothing.
                if (item.owner != null && !TextUtils.isEmpty(item.owner.website))
                    openUrl(item.owner.website);
            }
        });

        vh.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(item.description);
            }
        });
    }

    private static class ViewHolder {
        Button buyButton;
        Button shareButton;
        ImageView eventImage;
        TextViewRL titleText;
        TextViewRL dateText;
        TextViewRL contentText;
    }
}
