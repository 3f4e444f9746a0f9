/*
 * ViewPager whose height can follow its content instead of a fixed size. With fitToContent set and
 * a heightSourceView given, the pager takes that view's natural height. Otherwise, when the parent
 * leaves the height open (UNSPECIFIED or AT_MOST), it takes the tallest child's height. When the
 * parent fixes the height exactly, that height is used unchanged.
 */
package com.norvefen.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CustomViewPager extends ViewPager{

    private boolean fitToContent;
    private View heightSourceView;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setFitToContent(boolean fit) {
        // Takes effect on the next measure pass; no layout is requested here.
        fitToContent = fit;
    }

    public void setHeightSourceView(View v) {
        heightSourceView = v;
        // Posting runs the layout request after the current pass, so the new source view's height
        // is read on the next measure.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (fitToContent) {
            if (heightSourceView == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            } else {
                // The source view is measured at the pager's width with no height limit, and the
                // pager is then fixed to that height.
                heightSourceView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int maxHeight = heightSourceView.getMeasuredHeight();
                maxHeight = maxHeight > 0 ? maxHeight : 0;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            }
        } else {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
                // This first pass lets the pager measure itself normally; each child is then
                // measured again with unbounded height.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int maxHeight = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View view = getChildAt(i);
                    view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int h = view.getMeasuredHeight();
                    if (h > maxHeight)
                        maxHeight = h;
                }

                // Example: children measuring 120 and 180 pixels make the pager exactly 180 pixels
                // tall; with no children it is 0.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
