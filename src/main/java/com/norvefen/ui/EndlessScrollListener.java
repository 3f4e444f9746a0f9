/*
 * Triggers paged loading for a RecyclerView: on each scroll it compares the adapter's item count
 * with the count recorded after the last load and, when the last visible position comes within
 * visibleThreshold of the end, calls onLoadMore with the next page number. The loading flag blocks
 * repeat calls until the count grows, and a shrinking count restarts paging from startingPage.
 */
package com.norvefen.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 3;
    // The current offset index of data you have loaded
    private int currentPage = 1;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPage = 1;

    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    /**
     * Seeds with the first element so negative values still compare correctly; an empty array
     * gives 0, and [4, 7, 5] gives 7.
     */
    public int findMax(int [] lastPositions)
    {
        int max = 0;

        for (int i = 0; i < lastPositions.length; i++)
        {
            if(i==0)
            {
                max = lastPositions[i];
            }
            else if(lastPositions[i] > max)
            {
                max = lastPositions[i];
            }
        }

        return max;
    }

    /**
     * Call when the list is replaced; with loading true and a recorded count of 0, the next
     * non-empty count is recorded as page one having arrived.
     */
    public void reset()
    {
        currentPage = startingPage;
        previousTotalItemCount = 0;
        loading = true;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy)
    {
        int totalItemCount = layoutManager.getItemCount();

        int lastVisibleItem = 0;

        if(layoutManager instanceof StaggeredGridLayoutManager)
        {
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItem = findMax(lastPositions);
        }
        else if(layoutManager instanceof GridLayoutManager)
        {
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        else if(layoutManager instanceof LinearLayoutManager)
        {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }


        if(totalItemCount < previousTotalItemCount)
        {
            this.currentPage = this.startingPage;
            this.previousTotalItemCount = totalItemCount;

            if(totalItemCount == 0)
            {
                this.loading = true;
            }
        }

        if (loading && (totalItemCount > previousTotalItemCount))
        {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With threshold 3 and 20 items, last visible position 17 gives 20 > 20, so no load;
        // position 18 gives 21 > 20, and page 2 is requested.
        boolean nearBottom = lastVisibleItem + visibleThreshold > totalItemCount;
        if (!loading && nearBottom)
        {
            currentPage++;

            onLoadMore(currentPage, totalItemCount, view);

            // No further page is requested until the item count rises above
            // previousTotalItemCount.
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
