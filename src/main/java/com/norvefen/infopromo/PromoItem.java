/*
 * Renders one promotion row with its image, a title broken after its first word, and the due date,
 * and opens PromoDetailActivity when the detail button is tapped. createHolder finds the row's
 * views once; bindHolder fills them from the promo and rewires the button on each bind.
 */
package com.norvefen.infopromo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.PromotionsJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

public class PromoItem extends ListItem {
    /**
     * Must be an Activity, because openDetail casts it to start the detail screen;
     * InfoPromoActivity passes itself.
     */
    private Context context;
    private PromotionsJson.Item promo;

    public PromoItem(Context context, PromotionsJson.Item promo) {
        this.context = context;
        this.promo = promo;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d_item_info_promo_view;
    }

    @Override
    protected Object createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.merchantImage = (ImageView)convertView.findViewById(R.id.image_merchant);
        holder.titleText = (TextView)convertView.findViewById(R.id.textTitle);
        holder.dateText = (TextView)convertView.findViewById(R.id.textDate);
        holder.detailButton = (TextView)convertView.findViewById(R.id.btnPromoDetail);
        return holder;
    }

    private String[] splitTitle(String title) {
        return title == null ? null : title.split(" ", 2);
    }

    @Override
    protected void bindHolder(Object holder) {
        ViewHolder vh = (ViewHolder)holder;
        // Cleared so that a reused row shows no stale picture; a load needs both the image path
        // and the server base URL to be non-empty.
        vh.merchantImage.setImageDrawable(null);
        if (!TextUtils.isEmpty(promo.promo_image)) {
            String serverUrl = ServerConfig.getBaseUrlWithPort(context);
            if (!TextUtils.isEmpty(serverUrl)) {
                String imgUrl = UrlUtils.joinPath(serverUrl, promo.promo_image);
                ImageUtils.loadImageUrl(context, imgUrl, vh.merchantImage);
            }
        }

        String[] sepTitle = splitTitle(promo.promo_title);
        // The same split as in PromoDetailActivity: "Big Sale Today" is shown on two lines, "Big"
        // and "Sale Today".
        if (sepTitle != null && sepTitle.length == 2) {
            String spanTitle = sepTitle[0] + "\n" + sepTitle[1];
            vh.titleText.setText(spanTitle);
        } else
            vh.titleText.setText(promo.promo_title);
        vh.dateText.setText(promo.promo_duedate);

        // Set on every bind, so a tap opens the promo bound last to this row.
        vh.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
    }

    private void openDetail() {
        // The promo object itself goes into the args, which ActivityHelper carries to the detail
        // screen under EXTRA_PROMO_KEY.
        PromoDetailActivity.PromoDetailArgs args = new PromoDetailActivity.PromoDetailArgs();
        args.promo = promo;
        ActivityHelper.openActivityWithExtra((Activity)context, PromoDetailActivity.class,
                PromoDetailActivity.EXTRA_PROMO_KEY, args);
    }

    private static class ViewHolder {
        ImageView merchantImage;
        TextView titleText;
        TextView dateText;
        TextView detailButton;
    }
}
