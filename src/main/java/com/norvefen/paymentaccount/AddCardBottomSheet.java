/*
 * Shows the add-card layout as a bottom sheet that opens fully expanded and closes from its close
 * button or when swiped away. setupDialog inflates the view, wires the close listener, sets it as
 * the dialog content, then finds the sheet behaviour on the view's new parent to expand it and
 * attach sheetCallback.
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
public class AddCardBottomSheet extends BottomSheetDialogFragment {

    private int accountType;

    /**
     * Returns a new sheet with the given type stored directly in accountType.
     */
    public static AddCardBottomSheet newInstance(int type) {
        AddCardBottomSheet dialog = new AddCardBottomSheet();
        dialog.accountType = type;
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.d_payment_account_add_card, null);
        ViewUtils.setClickListener(view, R.id.btnClose, closeClickListener);

        dialog.setContentView(view);

        // The parent exists only after setContentView has wrapped the inflated view, so this
        // lookup must come after it; the parent's layout params carry the behaviour that drives
        // the sheet.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // Expanding skips the collapsed peek state so the whole layout shows at once.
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
            // A sheet swiped to hidden also dismisses the dialog fragment; other states are
            // ignored.
            if( newState == BottomSheetBehavior.STATE_HIDDEN ) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };
}
