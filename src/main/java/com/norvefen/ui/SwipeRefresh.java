/*
 * SwipeRefreshLayout that holds back setRefreshing calls until it has been measured once. Until
 * then, only the latest requested state is kept in pendingRefreshing, and the first onMeasure
 * replays it.
 */
package com.norvefen.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SwipeRefresh extends SwipeRefreshLayout {

    private boolean measured = false;

    private boolean pendingRefreshing = false;

    public SwipeRefresh(Context context) {
        super(context);
    }

    public SwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!measured) {
            // measured must be set first, so that the call below reaches super.setRefreshing
            // instead of being stored again.
            measured = true;
            setRefreshing(pendingRefreshing);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (measured)
            super.setRefreshing(refreshing);
        else
            this.pendingRefreshing = refreshing;
    }

}
