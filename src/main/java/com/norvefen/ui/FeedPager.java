/*
 * Pager of image pages with a page indicator, inflated from d_feedpager_view. Each FeedItem
 * becomes a FrameLayout holding an image, loaded from the server base URL joined with the item's
 * path, and the frame takes the item's tag and click listener. The private adapter builds these
 * frames on demand and removes them when the pager discards a page. setPagerScale sets what
 * fraction of the pager's width each page takes.
 */
package com.norvefen.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

import java.util.ArrayList;

public class FeedPager extends LinearLayout {

    /**
     * One page: the tag and click listener go onto the page frame, and imageUrl is a path joined
     * onto the server's base URL.
     */
    public static class FeedItem {

        public String tag;
        public String imageUrl;
        public OnClickListener clickListener;

    }

    /**
     * Returns an empty frame, with no image, tag or listener, when the item is null, the server
     * URL is empty or the item has no image path.
     */
    public static final FrameLayout createItemView(Context ctx, FeedItem item, boolean adjustHeight) {
        FrameLayout result = new FrameLayout(ctx);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String serverUrl = ServerConfig.getBaseUrlWithPort(ctx);
        if (item != null && !TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(item.imageUrl)) {
            ImageView imageView = new ImageView(ctx);

            // With adjustHeight the image's own width decides; otherwise the image spans the
            // frame's width. In both cases adjustViewBounds lets the height follow the image's
            // aspect ratio.
            if (adjustHeight)
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            else
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);

            ImageUtils.loadImageUrl(ctx, UrlUtils.joinPath(serverUrl, item.imageUrl), imageView);
            result.addView(imageView);

            result.setTag(item.tag);
            result.setOnClickListener(item.clickListener);
        }
        return result;
    }

    /**
     * Holds the feed items and hands out one frame per position; the frame itself serves as the
     * page's key object.
     */
    private class FeedPagerAdapter extends PagerAdapter {

        /**
         * Fraction of the pager's width given to each page: 1.0 fills it, while a value such as
         * 0.8 leaves part of the next page in view.
         */
        private float pageScale = 1.0f;
        private ArrayList<FeedItem> items;

        public FeedPagerAdapter() {
            items = new ArrayList<>();
        }

        public void setPageScale(float scale) {
            pageScale = scale;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key from instantiateItem is the frame, so removing it from the container undoes
            // instantiateItem.
            FrameLayout view = ConversionUtils.castOrNull(FrameLayout.class, object);
            if (view != null)
                container.removeView(view);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public float getPageWidth(int position) {
            return pageScale;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FeedItem item = items.get(position);
            // Pages inside the pager always span the frame's width, since adjustHeight is false
            // here.
            FrameLayout result = createItemView(getContext(), item, false);
            container.addView(result);
            return result;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the very view it added.
            return (view == object);
        }
    }

    private float pagerScale = 1.0f;
    private FeedPagerAdapter adapter;
    private ViewPager viewPager;
    private ViewPagerIndicator indicator;

    private void initViews() {
        // attachToRoot true puts the inflated children inside this layout, and root is this
        // layout.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.d_feedpager_view, this, true);

        adapter = new FeedPagerAdapter();
        viewPager = (ViewPager)root.findViewById(R.id.vpFeed);

        if (viewPager != null) {
            // The adapter's item list is still empty here, so the indicator is set up with no
            // dots.
            viewPager.setAdapter(adapter);

            // setup indicator
            indicator = (ViewPagerIndicator)root.findViewById(R.id.vpIndicator);
            // The indicator is optional in the layout; without it the pager works alone.
            if (indicator != null)
                indicator.setViewPager(viewPager);
        }
    }

    public FeedPager(Context context) {
        super(context);
        initViews();
    }

    public FeedPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setPagerScale(float scale) {
        pagerScale = scale;
        // Only later getPageWidth calls see the new scale; the pager is not notified here.
        adapter.setPageScale(scale);
    }

}
