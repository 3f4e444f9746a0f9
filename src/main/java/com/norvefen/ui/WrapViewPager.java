/*
 * ViewPager that sizes itself to its tallest child when the parent leaves the height open,
 * optionally capped by maxHeight. An exact height from the parent is used unchanged.
 */
package com.norvefen.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.norvefen.util.ConversionUtils;

public class WrapViewPager extends ViewPager {

    /**
     * Cap in pixels; Integer.MAX_VALUE means no cap.
     */
    private int maxHeight = Integer.MAX_VALUE;

    public WrapViewPager(Context context) {
        super(context);
    }

    public WrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // This first pass measures the pager normally; each child is then measured again with
            // unbounded height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The tallest child's height, capped at the field this.maxHeight.
            int tallestChild = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = view.getMeasuredHeight();
                if (h > tallestChild)
                    tallestChild = h;
            }

            // Example: children of 300 and 500 pixels with maxHeight 400 give an exact height of
            // 400.
            if (tallestChild > this.maxHeight)
                tallestChild = this.maxHeight;

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(tallestChild, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int h) {
        // Takes dp and stores pixels. No layout is requested, so the cap applies from the next
        // measure.
        maxHeight = ConversionUtils.dpToPx(getContext().getResources(), h);
    }
}
