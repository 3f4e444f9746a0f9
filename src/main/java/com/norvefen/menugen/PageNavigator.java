/*
 * Tracks a stack of menu pages held as children of a ViewFlipper, with pageIndex as the position
 * of the visible page. Pages are added by MGDef.createPageView; showNext slides forward to the
 * next child, while goBack slides back, removes every page after the new current one, and finishes
 * the activity on the first page. Item taps either open MGActivity at the tapped entry's parent
 * index in Fragment mode, or build the tapped entry's page here and advance to it.
 */
package com.norvefen.menugen;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.arema.apps.R;
import com.norvefen.model.menugen.MGDef;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;

public class PageNavigator {
    public final Activity activity;
    public final ViewFlipper flipper;

    public final DisplayMode mode;
    /**
     * Index into the root menu's items that PageRenderer renders in PartialActivity mode; the
     * other modes ignore it.
     */
    public final int partialIndex;
    /**
     * Starts at 0; showNext raises it and goBack lowers it.
     */
    public int pageIndex;

    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View vw) {
            String action = ConversionUtils.castOrNull(String.class, vw.getTag());
            // Only views tagged with the string "back" step back; any other tag is ignored.
            if (!TextUtils.isEmpty(action) && action.equals("back")) {
                PageNavigator.this.goBack();
            }
        }
    };

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View vw, int index, final long id) {
            final MGDef def = ConversionUtils.castOrNull(MGDef.class, adapter.getItemAtPosition(index));
            if (def != null) {
                // In Fragment mode the tap opens MGActivity with the entry's parent index instead
                // of adding a page to this flipper.
                if (mode == DisplayMode.Fragment) {
                    MGActivity.IndexArgs args = new MGActivity.IndexArgs();
                    args.index = def.__idxParent;
                    ActivityHelper.openActivityWithExtra(activity, MGActivity.class, MGActivity.launchKey, args);
                } else {
                    // The page is built in a later message on the main thread rather than inside
                    // the click callback, and showNext runs only if createPageView reports it
                    // added a page.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (def.createPageView(PageNavigator.this, false)) {
                                PageNavigator.this.showNext();
                            }
                        }
                    });
                }
            }
        }
    };

    public PageNavigator(@NonNull Activity activity, @NonNull ViewFlipper flipper, @NonNull DisplayMode mode, int partialIndex) {
        this.activity = activity;
        this.flipper = flipper;
        this.mode = mode;
        this.partialIndex = partialIndex;
    }

    public void showNext() {
        // Guard keeps pageIndex from moving past the number of child views.
        if (this.pageIndex < this.flipper.getChildCount()) {
            // Animations are set before each flip because goBack sets the opposite direction.
            this.flipper.setOutAnimation(this.activity, R.anim.d_slide_out_half_to_left);
            this.flipper.setInAnimation(this.activity, R.anim.d_slide_in_half_from_right);
            this.flipper.showNext();
            ++this.pageIndex;
        }
    }

    public void goBack() {
        // On the first page there is nothing to pop, so the activity closes.
        if (this.pageIndex > 0) {
            this.flipper.setOutAnimation(this.activity, R.anim.d_slide_out_half_to_right);
            this.flipper.setInAnimation(this.activity, R.anim.d_slide_in_half_from_left);
            this.flipper.showPrevious();
            --this.pageIndex;
            // discard page
            int count = this.flipper.getChildCount();
            // Drops every page after the new current one. Example: 3 children and going back from
            // page 2 gives pageIndex 1 and firstRemoved = min(2, 2) = 2, so one view is removed.
            int firstRemoved = Math.min(this.pageIndex + 1, count - 1);
            if (firstRemoved < count) {
                this.flipper.removeViews(firstRemoved, count - firstRemoved);
            }
        } else {
            this.activity.finish();
        }
    }

    /**
     * Fragment opens MGActivity on item taps, PartialActivity renders one item of the root menu,
     * FullActivity renders the root menu itself.
     */
    public enum DisplayMode {
        Fragment, PartialActivity, FullActivity
    }
}
