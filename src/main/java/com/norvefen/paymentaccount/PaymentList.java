/*
 * Offers a list of retail stores for offline payment and finishes the payment once a store is
 * picked. onCreate reads the PaymentInfo passed by PaymentConfirmation, then sets up the toolbar,
 * the store list, the services and a PIN dialog. onStoreSelected ignores the store and calls
 * requestConfirmation. For MERCHANDISE that asks for a PIN and submits the confirmed product
 * payment, and for TOPUP it requests a ticket for paymentInfo.issuer and amount. Success ends with
 * RESULT_OK, which PaymentConfirmation watches for under REQUEST_CODE_PIN.
 */
package com.norvefen.paymentaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.product.ProductConfirm;
import com.norvefen.product2.ConfirmedProductPayment;
import com.norvefen.topup2.IssuerTopUpTicket;
import com.norvefen.topup.BaseFinnetActivity;
import com.norvefen.topup.ConfirmationActivity_;
import com.norvefen.topup.PaymentDataProvider;
import com.norvefen.topup.RetailStore;
import com.norvefen.topup.RetailStoreAdapter;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class PaymentList extends AppCompatActivity {

	/**
	 * Built from PasscodeInput's class tag with "8". PaymentConfirmation uses it both to start
	 * this screen and to match the result.
	 */
	public static final int REQUEST_CODE_PIN =
			ActivityHelper.classTagKey(PasscodeInput.class, "8");
	/**
	 * PaymentConfirmation puts its PaymentInfo under this key.
	 */
	public static final String EXTRA_PAYMENT_INFO =
			PaymentList.class.getName() + "2";

	private IssuerTopUpTicket topupService;
	private ConfirmedProductPayment merchandiseService;
	private PaymentConfirmation.PaymentInfo paymentInfo;
	private PinInputDialog pinDialog;

	/**
	 * The adapter is attached first and filled afterwards from
	 * PaymentDataProvider.getRetailStores. The title is set on textTitle in the header.
	 */
	private void setupList(ViewGroup root) {
		ListView listView = ConversionUtils.castOrNull(ListView.class,
				findViewById(R.id.list));
		RetailStoreAdapter adapter = new RetailStoreAdapter(this);
		adapter.setOnStoreSelectedListener(adapterListener);
		if (listView != null)
			listView.setAdapter(adapter);

		String title = getString(R.string.offline_payment);
		adapter.addItems(PaymentDataProvider.getRetailStores());

		ViewUtils.setText(root, R.id.textTitle, title);
	}

	/**
	 * Opened for a result under BaseFinnetActivity.requestCode. onActivityResult closes this
	 * screen when that result is OK.
	 */
	private void onTopupResult(TopUpFinnetJson.Response topup) {
		ActivityHelper.openActivityWithExtraForResult(this,
				ConfirmationActivity_.class, BaseFinnetActivity.responseKey, topup,
				BaseFinnetActivity.requestCode);
	}

	/**
	 * Sends the whole paymentInfo, including the inquiry, issuer and account set by
	 * PaymentConfirmation.onInquiryResult, together with the PIN.
	 */
	private void payMerchandise(String pin) {
		ProductConfirm.ProductOrder productOrder = paymentInfo.productConfirm;
		if (productOrder.product != null)
			this.merchandiseService.submitPayment(
					paymentInfo, productOrder, pin,
					finnetListener
			);
	}


	RetailStoreAdapter.OnStoreSelectedListener adapterListener =
			new RetailStoreAdapter.OnStoreSelectedListener() {
		@Override
		public void onStoreSelected(RetailStore store) {
			requestConfirmation();
		}
	};

	/**
	 * Only MERCHANDISE is handled, because requestConfirmation shows the PIN only for that type.
	 */
	PinInputDialog.PinListener pinListener = new PinInputDialog.PinListener() {
		@Override
		public void onPinEntered(@NonNull String pin) {
			switch (paymentInfo.paymentType){
				case "MERCHANDISE":
					payMerchandise(pin);
					break;
			}
		}
	};

	TransactionCallbacks.TopUpFinnetResultCallback finnetListener =
			new TransactionCallbacks.TopUpFinnetResultCallback() {
		@Override
		public void onSuccess(TopUpFinnetJson.Response response) {
			// Only payAmount and statusText are copied into a fresh response for the confirmation
			// screen. This path finishes with OK right away instead of waiting for a result, and a
			// null response does nothing.
			if (response != null) {
				TopUpFinnetJson.Response resp = new TopUpFinnetJson.Response<>();
				resp.data = new TopUpFinnetJson.Data<>();
				resp.data.payAmount = response.data.payAmount;
				resp.data.statusText = response.data.statusText;
				ActivityHelper.openActivityWithExtra(PaymentList.this,
						ConfirmationActivity_.class, BaseFinnetActivity.responseKey, resp);
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		@Override
		public void onError(String message) {
			showError(message);
		}
	};

	/**
	 * Success continues to onTopupResult. A failure shows a request-error dialog together with
	 * topupService's API client.
	 */
	private TransactionCallbacks.TopUpFinnetCallback topupResultListener =
			new TransactionCallbacks.TopUpFinnetCallback() {
		@Override
		public void onSuccess(TopUpFinnetJson.Response response) {
			onTopupResult(response);
		}

		@Override
		public void onError(String message) {
			DialogHelper.showRequestError(PaymentList.this, ViewUtils.getContentView(PaymentList.this),
					"Gagal memproses tiket. " + message, topupService.getApiClient());
		}
	};

	private void initServices() {
		this.topupService = new IssuerTopUpTicket(this);
		this.merchandiseService = new ConfirmedProductPayment(this);
	}

	private void setupToolbar(ViewGroup contentView) {
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
		if (toolbar != null)
			toolbar.setNavigationOnClickListener(cancelClickListener);

		ViewUtils.setTextResourceById(contentView, R.id.txtTitle, R.string.payment_method);
	}

	/**
	 * Works like PaymentConfirmation's version, but labels the failure with the trx_bill string.
	 * It shows nothing when there is no content view.
	 */
	private void showError(String message) {
		if (message.toLowerCase().contains("wrong pin") ||
				message.toLowerCase().contains("maaf pin")) {
			pinDialog.showError("Password Salah");
		} else {
			ViewGroup contentView = ViewUtils.getContentView(PaymentList.this);
			if (contentView != null) {
				DialogHelper.showMessage(
						this, contentView,
						getString(R.string.trx_bill)
								+ " " + getString(R.string.failed) + ": " + message
				);
			}
		}
	}

	/**
	 * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED and
	 * keeps its issuer list open.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * A payment type other than MERCHANDISE or TOPUP makes a store tap do nothing.
	 */
	private void requestConfirmation() {
		if (paymentInfo.paymentType.equals("MERCHANDISE")) {
			pinDialog.showPinInput(getSupportFragmentManager(), pinListener);
		} else if (paymentInfo.paymentType.equals("TOPUP")) {
			topupService.topUp(paymentInfo.issuer, paymentInfo.amount, topupResultListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for BaseFinnetActivity.requestCode closes this screen, and it passes
		// OK on to PaymentConfirmation.
		if (resultCode == Activity.RESULT_OK
		        && requestCode == BaseFinnetActivity.requestCode) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d_payment_list_view);

		AppUtils.lockOrientation(PaymentList.this);

		final ViewGroup contentView =
				ViewUtils.getContentView(PaymentList.this);

		// Without a content view, paymentInfo, the services and pinDialog all stay null.
		if (contentView != null) {
			paymentInfo = ActivityHelper.getExtra(
					PaymentList.this,
					EXTRA_PAYMENT_INFO,
					PaymentConfirmation.PaymentInfo.class
			);

			setupToolbar(contentView);
			setupList(contentView);
			initServices();

			pinDialog = new PinInputDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
