/*
 * Supplies banner pages to a ViewPager from a list of HomeBannerJson items; each page is an image
 * loaded from the server base URL joined with the item's image path. The item's route string is
 * stored as the page view's tag. The shared click listener reads it back, sets the navigation
 * route and restarts AppToolbar with the activities above it cleared. In peek mode each page takes
 * 40% of the pager width with a fixed 135dp image height, so neighbouring banners show beside the
 * current one. setItems must be called before the pager asks for the count.
 */
package com.norvefen.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.HomeBannerJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.UrlUtils;

import java.util.ArrayList;

/**
 * Adapter untuk menampilkan gambar-gambar di banner
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Replaced as a whole by setItems; getCount reads its size directly.
     */
    private ArrayList<HomeBannerJson.Item> items;
    private Context context;
    private boolean showPeek;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String route = ConversionUtils.castOrNull(String.class, v.getTag());
            Logger.logDebug("BannerPagerAdapter", "Banner route = " + route);
            // A page without a route does nothing when tapped.
            if (!TextUtils.isEmpty(route)) {
                AppNavigation.setRoute(context, route, AppToolbar.class);
                ActivityHelper.startActivityClearTop(context, AppToolbar.class);
            }
        }
    };

    public BannerPagerAdapter(Context context, boolean showPeek) {
        this.context = context;
        this.showPeek = showPeek;
    }

    public void setItems(ArrayList<HomeBannerJson.Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public float getPageWidth(int position) {
        // At 0.4 about two and a half pages fit across the pager; 1.0 gives each banner the full
        // width.
        return showPeek ? 0.4f : 1.0f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.d_item_sliding_banner_view, null, false);
        ImageView bannerImage = (ImageView) view.findViewById(R.id.imageSlidingBanner);
        if (showPeek) {
            ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ConversionUtils.dpToPx(context.getResources(), 135);
            bannerImage.setLayoutParams(params);
        }

        HomeBannerJson.Item item = items.get(position);
        // The view is attached to the container and made clickable only when the item exists and
        // has an image path; otherwise it is returned without being added.
        if (item != null) {
            if (!TextUtils.isEmpty(item.image_url)) {
                String imageUrl = UrlUtils.joinPath(ServerConfig
                        .getBaseUrlWithPort(context), item.image_url);
                ImageUtils.loadImageUrl(context, imageUrl, bannerImage);
                view.setClickable(true);
                view.setTag(item.route);
                view.setOnClickListener(clickListener);
                container.addView(view);
            }
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }
}
