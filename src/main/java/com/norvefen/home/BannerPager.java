/*
 * Compound view that holds a WrapViewPager of banners plus a loading image, and cycles the pages
 * on a timer. autoScrollRunnable advances one page every five seconds on the main-thread Handler
 * and re-posts itself until stopAutoScroll removes it. pageChangeListener keeps currentPage in
 * step with swipes, so the timer continues from the page the user chose. An adapter must be set
 * before the first tick, because the runnable reads the pager's adapter count; updateLoadingState
 * swaps the loading image and the pager.
 */
package com.norvefen.home;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arema.apps.R;
import com.norvefen.ui.WrapViewPager;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;

public class BannerPager extends RelativeLayout {

    private WrapViewPager pager;
    private ImageView loadingView;
    private Handler handler;
    /**
     * Index of the page on screen; written both by the timer and by user swipes.
     */
    private int currentPage = 0;

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int itemCount = pager.getAdapter().getCount();
            currentPage++;
            // Wraps past the last page back to the first: with 3 items, page 2 becomes 3, which
            // exceeds 2, so it resets to 0.
            if (currentPage > itemCount - 1) {
                currentPage = 0;
            }
            pager.setCurrentItem(currentPage);
            // Re-posting here keeps the cycle going; only removeCallbacks in stopAutoScroll ends
            // it.
            handler.postDelayed(autoScrollRunnable, 5000);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public BannerPager(Context context) {
        super(context);
        initViews();
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        handler = new Handler();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.d_banner_pager, this, true);
        pager = ConversionUtils.castOrNull(WrapViewPager.class, findViewById(R.id.feedPagerHome));
        loadingView = ConversionUtils.castOrNull(ImageView.class, findViewById(R.id.feedPagerLoading));
        // Skips the GIF load inside the layout editor, where isInEditMode is true.
        if (!isInEditMode()) {
            ImageUtils.loadGifResource(getContext(), loadingView, R.drawable.loading_dots_white);
        }
        pager.setPageMargin(ConversionUtils.dpToPx(getResources(), 12));
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private int getBannerCount() {
        int count = 0;
        if (pager != null) {
            // Counts page views already attached to the pager, not the adapter's item count, so it
            // stays 0 until pages have been instantiated.
            count = pager.getChildCount();
        }
        return count;
    }

    public void startAutoScroll() {
        int delay = 5000;
        handler.postDelayed(autoScrollRunnable, delay);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    public void updateLoadingState(boolean isLoading) {
        // The loading image is shown only while loading with no banner views yet; once banners
        // exist, later loads keep the pager visible.
        if (isLoading && getBannerCount() == 0) {
            pager.setVisibility(INVISIBLE);
            loadingView.setVisibility(VISIBLE);
        } else {
            pager.setVisibility(VISIBLE);
            loadingView.setVisibility(INVISIBLE);
        }
    }

    public void setMaxHeight(int bannerMaxHeight) {
        pager.setMaxHeight(bannerMaxHeight);
    }
}
