/*
 * Collects a referral code in a bottom sheet and hands non-empty codes to a submit listener. open
 * stores the listener and shows the fragment. setupDialog inflates the layout, keeps the input and
 * error views for showError and expands the sheet. Empty input shows the referral-empty message
 * from resources instead of submitting. Close or a swipe to hidden dismisses the sheet, while a
 * successful submit leaves it open for the caller to close.
 */
package com.norvefen.ui.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.util.ViewUtils;

public class ReferralInputDialog extends BottomSheetDialogFragment
{
	private LITextInput referralInput;
	private TextView errorText;
	private OnReferralSubmitListener submitListener;

	public ReferralInputDialog() { }

	public interface OnReferralSubmitListener
	{
		void onSubmit(@NonNull String code);
	}

	public void open(FragmentManager fragmentManager, OnReferralSubmitListener l) {
		submitListener = l;
		show(fragmentManager, "Referral Input");
	}

	/**
	 * Shows the message and clears the input so the user retypes. The views come from setupDialog,
	 * so this works only once the dialog is shown.
	 */
	public void showError(String error) {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(error);
		referralInput.getEditText().setText("");
	}

	@Override
	public void setupDialog(Dialog dialog, int style)
	{
		super.setupDialog(dialog, style);

		// Unlike the promo dialog, this input gets no length cap.
		View contentView = View.inflate(getContext(), R.layout.d_dlg_referral_popup, null);

		ViewUtils.setClickListener(contentView, R.id.btnClose, closeClickListener);
		ViewUtils.setClickListener(contentView, R.id.btnProceed, proceedClickListener);

		errorText = (TextView) contentView.findViewById(R.id.errorText);
		referralInput = (LITextInput) contentView.findViewById(R.id.itemReferralInput);

		dialog.setContentView(contentView);

		// After setContentView, the content's parent is the sheet container whose params hold the
		// BottomSheetBehavior.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
		CoordinatorLayout.Behavior behavior = params.getBehavior();
		if (behavior != null && behavior instanceof BottomSheetBehavior) {
			((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
			((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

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

	private View.OnClickListener proceedClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored when no listener was set through open.
					if (submitListener != null)
					{
						// Any non-empty text, including spaces, is submitted exactly as typed.
						String code = referralInput.getEditText().getText().toString();
						if (code.isEmpty())
							showError(getString(R.string.referral_empty));
						else
							submitListener.onSubmit(code);
					}
				}
			};

	private View.OnClickListener closeClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
}
