/*
 * Asks a yes/no referral question in a bottom sheet and forwards the answer to a listener. open
 * stores the listener and shows the fragment, and setupDialog wires the close, yes and no buttons
 * and expands the sheet. Only close and hiding the sheet dismiss it. The yes and no handlers call
 * the listener and leave the sheet open, so the listener decides when to dismiss.
 */
package com.norvefen.ui.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.util.ViewUtils;

public class ReferralConfirmDialog extends BottomSheetDialogFragment
{
	private OnReferralConfirmListener listener;

	/**
	 * An instance method: the listener must be set through this call on the same object that is
	 * shown, or yes and no do nothing.
	 */
	public void open(FragmentManager fragmentManager, OnReferralConfirmListener l)
	{
		listener = l;
		show(fragmentManager, "Referral Confirmation");
	}

	public ReferralConfirmDialog() { }

	@Override
	public void setupDialog(Dialog dialog, int style)
	{
		super.setupDialog(dialog, style);

		View contentView = View.inflate(getContext(), R.layout.d_dlg_referral_conf_popup, null);

		ViewUtils.setClickListener(contentView, R.id.btnClose, closeClickListener);
		ViewUtils.setClickListener(contentView, R.id.btnYes, yesClickListener);
		ViewUtils.setClickListener(contentView, R.id.btnNo, noClickListener);

		dialog.setContentView(contentView);

		// Placed after setContentView, since the parent container and its behavior exist only from
		// then on.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
		CoordinatorLayout.Behavior behavior = params.getBehavior();
		if (behavior != null && behavior instanceof BottomSheetBehavior) {
			((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
			((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	/**
	 * Dismisses once the sheet is swiped to hidden, so the fragment is removed instead of staying
	 * attached while invisible.
	 */
	private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {
			if (newState == BottomSheetBehavior.STATE_HIDDEN)
				dismiss();
		}

		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {

		}
	};

	private View.OnClickListener yesClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onYes();
				}
			};

	private View.OnClickListener noClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onNo();
				}
			};

	private View.OnClickListener closeClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};

	public interface OnReferralConfirmListener
	{
		void onYes();

		void onNo();
	}
}
