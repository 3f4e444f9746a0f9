/*
 * Row of dots, one per page of a ViewPager, where each child's index equals its page position.
 * setViewPager builds the dots and registers this view as the pager's page listener. Each
 * selection swaps the old selected dot for an unselected one and the new page's dot for a selected
 * one, both built by the draw callback. Tapping a dot moves the pager to its page, which comes
 * back through onPageSelected, and pages flagged in hiddenPages hide the whole row.
 */
package com.norvefen.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.arema.apps.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface ItemDrawCallback {
        public View getSelectedView(int position);
        public View getUnselectedView(int position);
    }

    /**
     * Field initializers run after the superclass constructor, so resources are already available
     * here.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private Context context;
    private ViewPager viewPager;

    /**
     * Dot size and margin are kept in pixels, converted from dp by their setters.
     */
    private int indicatorSize;
    public int indicatorMargin;
    private int currentItem;

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the dot's page position, set by setupItemClick.
            int pos = (Integer)view.getTag();
            viewPager.setCurrentItem(pos);
        }
    };

    private ItemDrawCallback defaultDrawCallback = new ItemDrawCallback() {
        @Override
        public View getSelectedView(int position) {
            View dot = createItemView();
            dot.setBackgroundResource(R.drawable.d_feed_vpi_on);
            return dot;
        }

        @Override
        public View getUnselectedView(int position) {
            View off = createItemView();
            off.setBackgroundResource(R.drawable.d_feed_vpi_off);
            return off;
        }

    };

    /**
     * Builds every dot. setItemDrawCallback replaces it, but only dots created afterwards use the
     * new one.
     */
    private ItemDrawCallback drawCallback;
    private List<Boolean> hiddenPages;

    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init(){
        // Dots are 10 dp with 4 dp side margins; the 2 px top and bottom margins in createItemView
        // are not scaled.
        setIndicatorSize(10);
        setIndicatorMargin(4);
        setOrientation(LinearLayout.HORIZONTAL);
        hiddenPages = new ArrayList<>();
        drawCallback = defaultDrawCallback;
    }

    private void setupItemClick(View v, int pos) {
        v.setTag(pos);
        v.setOnClickListener(itemClickListener);
    }

    private View createItemView() {
        View view = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize,indicatorSize);
        params.setMargins(indicatorMargin, 2, indicatorMargin, 2);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Dots are replaced rather than restyled, so the callback may return any view. Example: moving
     * from page 0 to page 2 rebuilds dot 0 as unselected and dot 2 as selected; if n already
     * equals currentItem, only dot n is rebuilt. Both indices must be existing children.
     */
    private void setCurrentItem(int n) {
        if (viewPager != null && viewPager.getAdapter() != null) {
            if (currentItem != n) {
                removeViewAt(currentItem);
                View off = drawCallback.getUnselectedView(currentItem);
                setupItemClick(off, currentItem);
                addView(off, currentItem);
            }

            removeViewAt(n);
            View on = drawCallback.getSelectedView(n);
            setupItemClick(on, n);
            addView(on, n);
        }
        currentItem = n;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int n) {
        // hiddenPages needs an entry for every page, so setViewPager must run again after the
        // adapter's count changes. While the row is hidden, currentItem keeps the last page that
        // was shown.
        if (hiddenPages.get(n))
            setVisibility(GONE);
        else {
            setVisibility(VISIBLE);
            setCurrentItem(n);
        }
    }

    public void setIndicatorMargin(int value) {
        // Example: at a density of 2.0, a value of 4 becomes 8 pixels; only dots created
        // afterwards use it.
        indicatorMargin = (int)(value * density);
    }

    public void setIndicatorSize(int value) {
        indicatorSize = (int)(value * density);
    }

    public void setItemDrawCallback(ItemDrawCallback callback) {
        // null restores the default dot drawables.
        if (callback == null)
            drawCallback = defaultDrawCallback;
        else
            drawCallback = callback;
    }

    public void setViewPager(ViewPager vp) {
        viewPager = vp;
        // One dot per page of the adapter, none of them hidden; the current page's dot is selected.
        removeAllViews();
        hiddenPages.clear();
        for (int i = 0; vp.getAdapter() != null && i < vp.getAdapter().getCount(); i++) {
            View off = drawCallback.getUnselectedView(i);
            setupItemClick(off, i);
            addView(off);
            hiddenPages.add(false);
        }
        // Because currentItem already equals the pager's page, setCurrentItem only rebuilds that
        // dot as selected. The call is skipped when there are no dots, since removeViewAt would
        // have nothing to remove.
        currentItem = vp.getCurrentItem();
        if (getChildCount() > 0)
            setCurrentItem(currentItem);
        // Removing first keeps this view registered only once, even when setViewPager is called
        // again with the same pager.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

}
