/*
 * Shows a payment receipt. showResult turns the status into display text, packs it with the
 * amounts, payment number and date into ResultPage2Data, opens this page and finishes the caller
 * with RESULT_OK. onCreate formats each amount, using "0" for a missing one, shows the pending
 * notice and date only when they apply, and both buttons close with RESULT_OK.
 */
package com.norvefen.transaction;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

public class TransactionResultPage2 extends Activity {

	/**
	 * Amounts are kept as strings and formatted only when shown.
	 */
	public static class ResultPage2Data {
		public String status;
		public String paymentMethod;
		public String billAmount;
		public String discount;
		public String fee;
		public String totalAmount;
		public String paymentNumber;
		public String paymentStatusText;
		public String dateTime;
	}

	private static final String EXTRA_RESULT = TransactionResultPage2.class.getName() + "1";

	/**
	 * Parameters take fee before discount, the reverse of the field order in ResultPage2Data, so
	 * callers must pass them in the parameter order.
	 */
	public static final void showResult(Activity context, String status, String paymentMethod, String billAmount,
	                                     String fee, String discount, String totalAmount, String paymentNumber,
	                                     String dateTime) {

		ResultPage2Data resultPageData = new ResultPage2Data();

		// Only "ERROR" gives failure text; "PENDING" gives pending text, and "OK", any other value
		// and null all give success text, so "FAILED" would read as success.
		if ("OK".equals(status))
			resultPageData.paymentStatusText = context.getString(R.string.trx_success);
		else if ("PENDING".equals(status))
			resultPageData.paymentStatusText = context.getString(R.string.trx_pending);
		else if ("ERROR".equals(status))
			resultPageData.paymentStatusText = context.getString(R.string.trx_failed);
		else
			resultPageData.paymentStatusText = context.getString(R.string.trx_success);

		resultPageData.status = status;
		resultPageData.paymentMethod = paymentMethod;
		resultPageData.billAmount = billAmount;
		resultPageData.fee = fee;
		resultPageData.discount = discount;
		resultPageData.totalAmount = totalAmount;
		resultPageData.dateTime = dateTime;
		resultPageData.paymentNumber = paymentNumber;

		ActivityHelper.openActivityWithExtra(context, TransactionResultPage2.class, EXTRA_RESULT, resultPageData);

		context.setResult(RESULT_OK);
		context.finish();
	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_extra_task_transaction_success);

		AppUtils.lockOrientation(this);

		ViewGroup root = ViewUtils.getContentView(this);
		if (root != null) {
			ResultPage2Data data = ActivityHelper.getExtra(this, EXTRA_RESULT, ResultPage2Data.class);
			if (data != null) {
				ViewUtils.setText(root, R.id.textPaymentMethod, data.paymentMethod);

				String totalPayment;
				ViewUtils.setText(root, R.id.textBill, getString(R.string.bill_s,
						AmountFormatter.formatAmount(data.billAmount != null ? data.billAmount : "0")));
				ViewUtils.setText(root, R.id.textDiscount, getString(R.string.discount_s,
						AmountFormatter.formatAmount(data.discount != null ? data.discount : "0")));
				ViewUtils.setText(root, R.id.textFee, getString(R.string.fee_s,
						AmountFormatter.formatAmount(data.fee != null ? data.fee : "0")));
				// The total is worked out once and shown twice, inside the payment_total text and
				// on its own; a null total shows as the formatted "0".
				totalPayment = data.totalAmount != null ? data.totalAmount : "0";
				ViewUtils.setText(root, R.id.textTotalPayment, getString(R.string.payment_total,
						AmountFormatter.formatAmount(totalPayment)));
				ViewUtils.setText(root, R.id.textTotal, AmountFormatter.formatAmount(totalPayment));

				ViewUtils.setText(root, R.id.textPaymentStatus, data.paymentStatusText);
				ViewUtils.setText(root, R.id.textPaymentNumber, data.paymentNumber);

				ViewUtils.setClickListener(root, R.id.btnConfirm, closeClickListener);
				ViewUtils.setClickListener(root, R.id.btnBack, closeClickListener);

				// The pending notice is shown in addition to the status text picked in showResult.
				if ("PENDING".equals(data.status)) {
					ViewUtils.setVisibility(root, R.id.pending_status_tv, View.VISIBLE);
				}

				// The date row stays in its default visibility when dateTime is null or empty.
				if(data.dateTime != null && !data.dateTime.isEmpty()) {
					ViewUtils.setVisibility(root, R.id.datetime_tv, View.VISIBLE);
					ViewUtils.setText(root, R.id.datetime_tv, data.dateTime);
				}
			}
		}
	}

}
