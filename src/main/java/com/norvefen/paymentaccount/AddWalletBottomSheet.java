/*
 * Presents the add-wallet layout as a bottom sheet, expanded from the start, that closes from its
 * close button or when dragged out of view. setupDialog inflates the layout and sets it as
 * content, then reaches the BottomSheetBehavior through the parent's layout params to expand it
 * and register sheetCallback.
 */
package com.norvefen.paymentaccount;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.util.ViewUtils;

@Deprecated
public class AddWalletBottomSheet extends BottomSheetDialogFragment {

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.d_payment_account_add_wallet, null);
        ViewUtils.setClickListener(view, R.id.btnClose, closeClickListener);

        dialog.setContentView(view);

        // Read after setContentView, since only then does the inflated view have the sheet
        // container as its parent.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // The instanceof test also rules out null; with any other behaviour the sheet keeps its
        // default state and gets no callback.
        if( behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { dismiss(); }
    };

    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state dismisses the fragment; collapsed, dragging and settling are
            // ignored.
            if( newState == BottomSheetBehavior.STATE_HIDDEN ) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };
}
