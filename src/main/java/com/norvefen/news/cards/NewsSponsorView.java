/*
 * Displays a sponsored post card: title, owner name, a main image and a sponsor logo taken from
 * post data. Holder.create builds an empty card and bind fills it later. Each image is fetched by
 * joining the configured server base URL with the post's relative path.
 */
package com.norvefen.news.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

public class NewsSponsorView extends FrameLayout {
    private ImageView sponsorImage, sponsorLogo;
    private TextView titleText, nameText;

    public NewsSponsorView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.d_news2_item_sponsor, this, true);
        sponsorImage = ConversionUtils.castOrThrow(ImageView.class, v.findViewById(R.id.imgSponsor));
        sponsorLogo = ConversionUtils.castOrThrow(ImageView.class, v.findViewById(R.id.imgSponsorLogo));
        titleText = ConversionUtils.castOrThrow(TextView.class, v.findViewById(R.id.txtSponsorTitle));
        nameText = ConversionUtils.castOrThrow(TextView.class, v.findViewById(R.id.txtSponsorName));
        // Only the see-details text gets a click listener; the rest of the card does not react to
        // taps.
        ViewUtils.setClickListener(v, R.id.txtSeeDetails, getSeeDetailsClickListener());
    }

    private View.OnClickListener getSeeDetailsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSeeDetailsClicked();
            }
        };
    }

    private void onSeeDetailsClicked() {

    }

    private void setupView(@Nullable NewsGetJson.Data data) {
        // A null post leaves every view as it was, so a reused card keeps its previous content.
        if (data != null) {
            titleText.setText(data.title_text);
            nameText.setText(data.post_owner);
            loadImage(data.title_image, sponsorImage);
            loadImage(data.sponsor_logo, sponsorLogo);
        }
    }

    private void loadImage(@Nullable String url, @NonNull ImageView imageView) {
        // An empty path leaves the image view's visibility and picture untouched; a non-empty path
        // makes it visible even when no base URL is configured, and in that case nothing is
        // loaded.
        if (!TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            String baseUrlWithPort = ServerConfig.getBaseUrlWithPort(getContext());
            if (!TextUtils.isEmpty(baseUrlWithPort)) {
                String photoUrl = UrlUtils.joinPath(baseUrlWithPort, url);
                ImageUtils.loadImageUrl(getContext(), photoUrl, imageView);
            }
        }
    }

    /**
     * Can be called again with another post, which overwrites the texts and starts loading new
     * images.
     */
    public void bind(@Nullable NewsGetJson.Data data) {
        setupView(data);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        @NonNull
        public final NewsSponsorView itemView;

        private Holder(@NonNull NewsSponsorView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Unlike the news item holders, no data or clients are attached here, so bind must be
         * called on itemView before the card shows anything.
         */
        public static Holder create(@NonNull Context context) {
            NewsSponsorView newsSponsorView = new NewsSponsorView(context);
            return new Holder(newsSponsorView);
        }
    }
}
