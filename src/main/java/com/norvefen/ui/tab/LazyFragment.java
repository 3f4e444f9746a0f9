package com.norvefen.ui.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvefen.util.ActivityHelper;

/**
 * Fragment dengan support onVisibilityChange. Method tracking
 * fragment juga sudah ada dikelas ini.
 */
@SuppressWarnings("unused")
public abstract class LazyFragment extends Fragment {
    /**
     * Visibility hints that arrive before onActivityCreated are deferred, because the fragment
     * cannot load yet.
     */
    private boolean created = false;
    private boolean pendingVisible = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
    }

    /**
     * lazyLoad tracks the fragment and then loads. refresh only reloads, without tracking.
     */
    public void lazyLoad() {
        ActivityHelper.trackFragment(this);
        loadData();
    }

    public void loadData() {
        // do nothing
    }

    public void onHidden() {
        // do nothing
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending visible hint is used once, on the first onStart after it was recorded.
        if (pendingVisible) {
            pendingVisible = false;
            lazyLoad();
        }
    }

    public void refresh() {
        loadData();
    }

    @Override
    public void setInitialSavedState(SavedState state) {
        // saved state is intentionally ignored
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A "hidden" hint before creation only clears pendingVisible. onHidden is not called.
        if (!created) {
            // not created yet; remember visibility and load in onStart
            pendingVisible = isVisibleToUser;
            return;
        }
        if (isVisibleToUser) {
            lazyLoad();
        } else {
            onHidden();
        }
    }

}
