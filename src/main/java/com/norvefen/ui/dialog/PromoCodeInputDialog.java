/*
 * Collects a promo code of up to six characters in a bottom sheet and passes non-empty codes to a
 * submit listener. The static open creates the instance, stores the listener and shows it.
 * setupDialog inflates the layout, keeps the input and error views for showError, and expands the
 * sheet. An empty submission shows an error without calling the listener, and close or swiping the
 * sheet to hidden dismisses it.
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

public class PromoCodeInputDialog extends BottomSheetDialogFragment
{
	private LITextInput promoCodeInput;
	private TextView errorText;
	private PromoCodeInputDialog.OnPromoCodeSubmitListener listener;

	public static void open(FragmentManager fragmentManager, PromoCodeInputDialog.OnPromoCodeSubmitListener l)
	{
		PromoCodeInputDialog dialog = new PromoCodeInputDialog();
		dialog.listener = l;
		dialog.show(fragmentManager, "Promo Code Input");
	}

	public PromoCodeInputDialog()
	{
	}

	/**
	 * Reveals the message and clears the field so the user types again. It uses views bound in
	 * setupDialog, so call it only while the dialog is shown.
	 */
	public void showError(String error)
	{
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(error);
		promoCodeInput.getEditText().setText("");
	}

	@Override
	public void setupDialog(Dialog dialog, int style)
	{
		super.setupDialog(dialog, style);

		View contentView = View.inflate(getContext(), R.layout.d_dlg_input_promo_code, null);

		ViewUtils.setClickListener(contentView, R.id.btnClose, closeClickListener);
		ViewUtils.setClickListener(contentView, R.id.btnProceed, proceedClickListener);

		errorText = (TextView) contentView.findViewById(R.id.errorText);
		promoCodeInput = (LITextInput) contentView.findViewById(R.id.itemPromoCodeInput);

		// The input is capped at six characters.
		ViewUtils.setMaxLength(promoCodeInput.getEditText(), 6);
		dialog.setContentView(contentView);

		// Runs after setContentView, when the content's parent is the sheet container that holds
		// the BottomSheetBehavior.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
		CoordinatorLayout.Behavior behavior = params.getBehavior();
		if (behavior != null && behavior instanceof BottomSheetBehavior) {
			((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
			((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	private View.OnClickListener closeClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};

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
					// Without a listener the click is ignored, even when the input is empty.
					if (listener != null) {
						String code = promoCodeInput.getEditText().getText().toString();
						// An empty code keeps the sheet open with a prompt and never reaches the
						// listener; whitespace-only text counts as non-empty and is submitted.
						if (code.isEmpty()) {
							showError("Masukkan Kode Promo");
						} else
							listener.onSubmit(code);
					}
				}
			};

	public interface OnPromoCodeSubmitListener
	{
		void onSubmit(@NonNull String code);
	}
}
