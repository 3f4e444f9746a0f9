/*
 * Shows the outcome of one transaction. launchResultPage packs status, message, reference and
 * description into ResultData and opens this page with it, and showResult also finishes the caller
 * with RESULT_OK. onCreate reads the data back and binds it: "OK" shows the reference and a button
 * that closes with RESULT_OK; "PENDING" and any other status show a second sub-message and a
 * button that replaces this page with AppToolbar, and only the failure case shows the message.
 */
package com.norvefen.transaction;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class TransactionResultPage extends Activity {

	/**
	 * reference arrives already formatted by launchResultPage.
	 */
	public static class ResultData {
		public String status;
		public String message;
		public String reference;
		public String description;
	}

	/**
	 * BillConfirmation.onActivityResult matches this code to close itself when this page returns
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE = ActivityHelper.classTagKey(TransactionResultPage.class, "1");
	private static final String EXTRA_RESULT = TransactionResultPage.class.getName() + "1";

	/**
	 * Unlike launchResultPage, also finishes the caller with RESULT_OK, so the caller's own
	 * onActivityResult is not the path back.
	 */
	public static final void showResult(@NonNull Activity context, @NonNull String status, @Nullable String message, @Nullable String reference, @Nullable String description) {
		launchResultPage(context, status, message, reference, description);
		context.setResult(RESULT_OK);
		context.finish();
	}

	/**
	 * The toolbar's back arrow closes with RESULT_OK whatever the status, and the title is the
	 * same for every outcome.
	 */
	private void setupToolbar(View root) {
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
		if (toolbar != null)
			toolbar.setNavigationOnClickListener(closeClickListener);
		ViewUtils.setTextResourceById(root, R.id.txtTitle, R.string.buy_product);
	}

	/**
	 * status must not be null, since a switch on a null String throws NullPointerException. Each
	 * case picks its icon, main message and button text, applied after the switch.
	 */
	private void bindResultView(View root, @NonNull String status, @Nullable String message, @Nullable String reference, @Nullable String description) {
		int messageId;
		int buttonId;
		int iconId;

		switch (status) {
			case "OK":
				iconId = R.drawable.ic_trx_success;
				messageId = R.string.trx_success;
				buttonId = R.string.trx_success_btn;
				// reference is shown only on success; launchResultPage passes "-" as its default
				// value.
				ViewUtils.setText(root, R.id.txtPrice, reference);
				ViewUtils.setVisibility(root, R.id.txtPrice, View.VISIBLE);

				ViewUtils.setClickListener(root, R.id.btnConfirm, closeClickListener);
				break;
			case "PENDING":
				iconId = R.drawable.ic_trx_success;
				messageId = R.string.trx_pending;
				buttonId = R.string.trx_pending_btn;
				ViewUtils.setTextResourceById(root, R.id.txtSubMessage2, R.string.trx_failed2);
				ViewUtils.setVisibility(root, R.id.txtSubMessage2, View.VISIBLE);

				ViewUtils.setClickListener(root, R.id.btnConfirm, toolbarClickListener);
				break;
			default:
				iconId = R.drawable.ic_trx_failed;
				messageId = R.string.trx_failed;
				buttonId = R.string.trx_failed_btn;
				ViewUtils.setTextResourceById(root, R.id.txtSubMessage2, R.string.trx_failed2);
				ViewUtils.setVisibility(root, R.id.txtSubMessage2, View.VISIBLE);

				ViewUtils.setClickListener(root, R.id.btnConfirm, toolbarClickListener);
				// Only failures show the message, wrapped in brackets: "Timeout" becomes
				// "(Timeout)"; an empty message leaves the field untouched.
				if (!TextUtils.isEmpty(message))
					ViewUtils.setTextOrHide(root, R.id.txtResultMessage, "(" + message + ")");
				break;
		}

		ViewUtils.setImageResource(root, R.id.imgResponse, iconId);

		ViewUtils.setTextResourceById(root, R.id.txtMainMessage, messageId);

		// The description is shown for every status, wrapped in brackets the same way.
		if (!TextUtils.isEmpty(description))
			ViewUtils.setTextOrHide(root, R.id.txtResultDescription, "(" + description + ")");

		ViewUtils.setTextResourceById(root, R.id.btnConfirm, buttonId);
	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Used on pending and failed results: the page is replaced by AppToolbar without returning a
	 * result.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityHelper.replaceActivity(TransactionResultPage.this, AppToolbar.class);
		}
	};

	public static final void launchResultPage(@NonNull Activity context, @NonNull String status, @Nullable String message,
	                                          @Nullable String reference, @Nullable String description) {
		// The reference is formatted as an amount here, before it is stored, with "-" as the
		// default given to the formatter.
		String ref = AmountFormatter.formatOrDefault(reference, "-");

		ResultData data = new ResultData();
		data.status = status;
		data.message = message;
		data.reference = ref;
		data.description = description;

		ActivityHelper.openActivityWithExtra(context, TransactionResultPage.class, EXTRA_RESULT, data);
	}

	/**
	 * Nothing is bound when the content view or the extra is missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_trx_response_view);

		AppUtils.lockOrientation(this);

		ViewGroup root = ViewUtils.getContentView(this);
		if (root != null) {
			ResultData data = ActivityHelper.getExtra(this, EXTRA_RESULT, ResultData.class);
			if (data != null) {
				bindResultView(root, data.status, data.message, data.reference, data.description);
				setupToolbar(root);
			}
		}
	}

}
