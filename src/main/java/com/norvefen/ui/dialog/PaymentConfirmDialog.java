/*
 * Builds a bottom-sheet payment confirmation that lists label/value rows, shows the chosen payment
 * method (with a loaded balance for credit) and passes the entered PIN to a caller. Callers set
 * the listeners and the item collection before the fragment is shown, because setupDialog reads
 * paymentItems while inflating contentView and inserting rows above the error text. The
 * "paymentname" item goes to setPaymentName instead of becoming a row. Clicks on the payment area,
 * the promo area and proceed go to the three listener interfaces, and close or a swipe to hidden
 * dismisses the sheet. PaymentDetails gathers items in insertion order for setPaymentItems.
 */
package com.norvefen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.balance.AccountBalanceLoader;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.varela.TextViewVRR;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;

public class PaymentConfirmDialog extends BottomSheetDialogFragment
{
	/**
	 * Rows to render, read once in setupDialog; each item's label or input flag picks its row
	 * layout.
	 */
	private Collection<PaymentConfirmDialog.PaymentItem> paymentItems;
	private PaymentConfirmDialog.OnPaymentProceedListener proceedListener;
	private PaymentConfirmDialog.OnPaymentLayoutClickListener paymentListener;
	private PaymentConfirmDialog.OnPromoLayoutClickListener promoListener;
	/**
	 * Looked up again on every proceed click, since the PIN view exists only if an input item was
	 * inflated.
	 */
	private LITextInput pinInput;
	/**
	 * Root of the inflated sheet layout; setPaymentName and the proceed handler find their views
	 * through it, so they work only after setupDialog has run.
	 */
	private View contentView;
	private TextView errorText;

	public PaymentConfirmDialog()
	{
	}

	public void setProceedListener(PaymentConfirmDialog.OnPaymentProceedListener l)
	{
		proceedListener = l;
	}

	public void setPaymentListener(PaymentConfirmDialog.OnPaymentLayoutClickListener l) {
		paymentListener = l;
	}

	public void setPromoListener(PaymentConfirmDialog.OnPromoLayoutClickListener l) {
		promoListener = l;
	}

	public void setPaymentItems(Collection<PaymentConfirmDialog.PaymentItem> items)
	{
		paymentItems = items;
	}

	/**
	 * Shows the payment method name and hides the subtitle; if the name matches the credit label
	 * string, ignoring case, the subtitle is shown again and filled later with "Saldo: " plus the
	 * formatted balance once AccountBalanceLoader reports it. A null name leaves the views
	 * untouched.
	 */
	public void setPaymentName(@Nullable String text) {
		if (text != null) {
			boolean isCredit = text.toLowerCase().equalsIgnoreCase(getString(R.string.payaccess_credit));

			ViewUtils.setText(contentView,
					R.id.textPayment,
					text);
			// Hidden first so that a non-credit name does not keep an earlier balance line.
			ViewUtils.setVisibility(contentView,
					R.id.textPaymentSubtitle,
					View.GONE);

			if (isCredit) {
				ViewUtils.setVisibility(contentView,
						R.id.textPaymentSubtitle,
						View.VISIBLE);

				AccountBalanceLoader loader = new AccountBalanceLoader(getContext(), contentView);
				loader.start(new SingleResultCallback<String>() {
					@Override
					public void onResult(@Nullable String result) {
						ViewUtils.setText(contentView, R.id.textPaymentSubtitle, "Saldo: " + AmountFormatter.format(result));
					}
				});
			}
		}
	}

	/**
	 * Sets the sheet's window animation style on the window attributes once the host activity
	 * exists; the step is skipped when the dialog has no window.
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.windowAnimations = R.style.BottomSheetAnimation;
		}
	}

	@Override
	public void setupDialog(Dialog dialog, int style)
	{
		super.setupDialog(dialog, style);

		Context context = getContext();

		// Inflated without a parent because dialog.setContentView below attaches it.
		contentView = View.inflate(context, R.layout.d_dlg_promo_payment, null);
		LinearLayout layoutContent = ConversionUtils.castOrNull(LinearLayout.class, contentView.findViewById(R.id.layoutContent));

		ViewUtils.setClickListener(contentView, R.id.btnClose, closeClickListener);
		ViewUtils.setClickListener(contentView, R.id.payment_layout, paymentClickListener);
		ViewUtils.setClickListener(contentView, R.id.promo_layout, promoClickListener);

		if(layoutContent != null) {

			errorText = ConversionUtils.castOrNull(TextViewVRR.class, layoutContent.findViewById(R.id.errorText));

			// Walks the items in collection order: "paymentname" only updates the header, input
			// items get the input layout, "total" (any case) gets the total layout, and all others
			// get a grey title/content row.
			for (PaymentConfirmDialog.PaymentItem item : paymentItems) {
				View child = null;

				if (item.label.equalsIgnoreCase("paymentname")) {
					setPaymentName(item.value);
					continue;
				}

				if (item.isInput)
					child = View.inflate(context, R.layout.d_item_confirmation_input, null);
				else if (!item.label.equalsIgnoreCase("total")) {
					child = View.inflate(context, R.layout.d_item_transaction, null);
					TextView title = (TextView) child.findViewById(R.id.title);
					TextView content = (TextView) child.findViewById(R.id.content);
					title.setText(item.label);
					content.setText(item.value);
					ViewUtils.setTextColor(child, R.id.title, ContextCompat.getColor(context, R.color.grey3));
					ViewUtils.setTextColor(child, R.id.content, ContextCompat.getColor(context, R.color.grey3));
				} else {
					child = View.inflate(context, R.layout.d_item_transaction_total, null);
					TextView content = (TextView) child.findViewById(R.id.content);
					content.setText(item.value);
				}

				// Each row goes in at errorText's current index, which pushes errorText down, so
				// rows keep their order above it: with errorText at index 1, the first row takes 1
				// and errorText moves to 2, where the next row lands.
				layoutContent.addView(child, layoutContent.indexOfChild(layoutContent.findViewById(R.id.errorText)));
			}
		}

		// The proceed button does nothing when no proceed listener is set.
		contentView.findViewById(R.id.btnProceed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (proceedListener != null) {
					pinInput = ConversionUtils.castOrNull(LITextInput.class,
							contentView.findViewById(R.id.itemPinInput));

					String pin = null;
					if (pinInput != null) {
						pin = pinInput.getEditText().getText().toString();
					}

					// The PIN is null when no PIN view exists, and the payment type is always
					// passed as null.
					proceedListener.onProceed(pin, null);
				}
			}
		});

		dialog.setContentView(contentView);

		// This must follow setContentView, because only then is contentView inside the sheet
		// container whose CoordinatorLayout params carry the BottomSheetBehavior.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
		CoordinatorLayout.Behavior behavior = params.getBehavior();
		// Opening expanded shows every row at once instead of the collapsed peek height, and the
		// callback links hiding to dismissal.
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

	private View.OnClickListener paymentClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			 		if (paymentListener != null) {
			 			paymentListener.onPaymentLayoutClick();
			 		}
				}
			};

	private View.OnClickListener promoClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (promoListener != null) {
						promoListener.onPromoLayoutClick();
					}
				}
			};

	/**
	 * Swiping the sheet fully down hides it without ending the fragment, so the hidden state calls
	 * dismiss.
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

	public interface OnPaymentProceedListener
	{
		/**
		 * activePaymentType carries an issuer item, but this dialog itself always passes null.
		 */
		void onProceed(String pin, IssuersGetJson.Item activePaymentType);
	}

	public interface OnPaymentLayoutClickListener {
		void onPaymentLayoutClick();
	}

	public interface OnPromoLayoutClickListener {
		void onPromoLayoutClick();
	}

	/**
	 * One summary row: label selects the layout by name match, value is the text shown, and
	 * isInput asks for the input layout.
	 */
	private static class PaymentItem
	{
		public String label;
		public String value;
		public boolean isInput;
	}

	/**
	 * Creates its list lazily on the first getItems or addItem, so getItems never returns null and
	 * an unused instance yields an empty list.
	 */
	public static class PaymentDetails
	{
		private Collection<PaymentItem> items;

		public Collection<PaymentItem> getItems()
		{
			if (items == null)
			{
				items = new ArrayList<>();
			}
			return items;
		}

		public void addItem(String label, String value)
		{
			if (items == null)
				items = new ArrayList<>();

			// Items added here keep isInput false, so they render as text or total rows.
			PaymentConfirmDialog.PaymentItem item = new PaymentConfirmDialog.PaymentItem();
			item.label = label;
			item.value = value;
			items.add(item);
		}
	}
}
