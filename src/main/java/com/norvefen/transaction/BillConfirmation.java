/*
 * Shows a bill's details and submits its payment. The BillInfo payload read in onCreate picks the
 * layout, and its inquiry, or one fetched by inquireBill, fills the views and supplies the trace
 * number, merchant code and amounts that payBill sends. Pressing pay uses the payload's pin or
 * starts passcode entry, whose answer comes back through onActivityResult to payBill. The
 * payload's method decides whether the payment is read in the top-up or the bill response format,
 * and each success handler moves to a follow-up screen. onPause cancels the inquiry and bill
 * requests, and onResume resends an inquiry that never got its answer.
 */
package com.norvefen.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.account.AccountSelection;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.InsufficientBalanceDialog;
import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.BillScheduleGetJson;
import com.norvefen.model.restapi.BillTransactionJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.model.restapi.TopUpJson;
import com.norvefen.paymentaccount.PaymentList;
import com.norvefen.topup.ConfirmationActivity_;
import com.norvefen.topup.bankTransfer.BankTransferBaseActivity;
import com.norvefen.topup.bankTransfer.TopupBankListActivity_;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

/**
 * Confirms a bill and submits the payment. A bill handed in without its inquiry (a scheduled bill
 * from the calendar) is inquired here first.
 */
@Deprecated
public class BillConfirmation extends Activity {

	public static final int REQUEST_CODE = ActivityHelper.classTagKey(BillConfirmation.class, "1");
	/**
	 * Key under which onCreate reads the BillInfo payload; the class-name prefix keeps it apart
	 * from other screens' extra keys.
	 */
	public static final String EXTRA_BILL_INFO = BillConfirmation.class.getName() + "2";


	/**
	 * Payload passed in EXTRA_BILL_INFO. type holds a TransactionType ordinal and is read back
	 * through TransactionType.ALL, so it must stay within that array. Without an inquiry, onCreate
	 * requests one from merchantCode, billCode and custId before the bill can be shown and paid.
	 */
	public static class BillInfo {
		public String title;
		public int type;
		public String merchantCode;
		public String billCode;
		/**
		 * Sent as issuer_account_id in both the inquiry and the payment; fromBillSchedule leaves
		 * it null when no account was selected.
		 */
		public String issuerAccountId;
		public String custId;
		public String phone;
		public String image;
		/**
		 * A non-empty pin lets the pay button pay at once; an empty or null one starts passcode
		 * entry first.
		 */
		public String pin;
		public String issuerId;
		public String issuerType;
		/**
		 * "offline" sends the payment through topUpTask, and "transfer" opens the bank list after
		 * a successful bill payment; any other value, null included, ends on the result page.
		 */
		public String method;
		/**
		 * Parsed by TransactionType2.fromString in fillBillDetails to choose the labels of the
		 * first two sections.
		 */
		public String category;
		public BillInquiryJson.Response inquiry;
	}

	/**
	 * The three requests are created in onCreate only when a content view exists; onPause cancels
	 * inquiryTask and transactionTask.
	 */
	private DialogRequest<BillInquiryJson.Response, Void> inquiryTask;
	private DialogRequest<BillTransactionJson.Response, Void> transactionTask;
	private DialogRequest<TopUpFinnetJson.Response, Void> topUpTask;

	private BillInfo billInfo;

	/**
	 * Source of both the displayed details and the payment fields; while it is null,
	 * fillBillDetails and payBill do nothing.
	 */
	private BillInquiryJson.Response inquiryResponse;

	/**
	 * Set by any inquiry answer, failed ones included, so a failed inquiry is not sent again on
	 * resume.
	 */
	private boolean inquiryArrived;

	/**
	 * Set in onPause and consumed by onResume.
	 */
	private boolean inquiryCancelled;

	/**
	 * Builds a PayBill payload from a calendar item; inquiry and pin stay null, so onCreate
	 * requests an inquiry and paying asks for the passcode. method, category, issuerId and
	 * issuerType also stay null.
	 */
	@NonNull
	public static BillInfo fromBillSchedule(BillScheduleGetJson.Item billSchedule, AccountSelection.SelectionResult paymentAccount) {
		BillInfo billInfo = new BillInfo();
		billInfo.type = TransactionType.PayBill.ordinal();
		billInfo.title = billSchedule.title;
		if (paymentAccount.account != null)
			billInfo.issuerAccountId = paymentAccount.account.id;
		billInfo.custId = billSchedule.custid;
		billInfo.phone = billSchedule.phone;
		billInfo.image = billSchedule.image;
		billInfo.merchantCode = billSchedule.merchant_code;
		billInfo.billCode = billSchedule.billcode;
		return billInfo;
	}

	/**
	 * Only PayBill and Ticket set a layout; with None, or with no payload, no content view is set
	 * here.
	 */
	private void updateLayout() {
		if (billInfo != null) {
			TransactionType type = TransactionType.ALL[billInfo.type];
			switch (type) {
				case PayBill:
				case Ticket:
					setContentView(R.layout.d_paybill_confirm_view);
					break;
			}
		}
	}

	/**
	 * Counts as success only when the transport succeeded, a body arrived and its status is "OK";
	 * the details are then filled again now that the response exists. Otherwise the dialog shows
	 * the server's message if the transport succeeded, else the transport message.
	 */
	private DetailedCallback<BillInquiryJson.Response, Void> inquiryCallback = new DetailedCallback<BillInquiryJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, BillInquiryJson.Response result, Void extra, String message) {
			inquiryArrived = true;
			if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
				inquiryResponse = result;
				fillBillDetails(ViewUtils.getContentView(BillConfirmation.this));
			} else {
				DialogHelper.showMessageDialog(BillConfirmation.this, "Error", getString(R.string.trx_bill) + " " + getString(R.string.failed) + ": " + (status == ResultStatus.Success ? result.message : message), 160);
			}
		}
	};

	/**
	 * Builds the inquiry from the payload's identifiers and the stored access token; its answer
	 * goes to inquiryCallback.
	 */
	private void inquireBill() {
		BillInquiryJson.Request params = new BillInquiryJson.Request();
		params.access_token = LoginJson.Response.getAccessToken(this);
		params.merchant_code = billInfo.merchantCode;
		params.billcode = billInfo.billCode;
		params.custid = billInfo.custId;
		params.phone = billInfo.phone;
		params.issuer_account_id = billInfo.issuerAccountId;
		inquiryTask.post3("/transaction/bill/inquire", params.createParams(), null, inquiryCallback, "Bill inquiry", true);
	}

	/**
	 * A missing result or an empty passcode leaves the bill unpaid with no message.
	 */
	private void handlePasscodeResult(Intent data) {
		PasscodeInput.PasscodeResult result = ActivityHelper.readExtra(data, PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
		if (result != null && !TextUtils.isEmpty(result.passcode))
			payBill(result.passcode);
	}

	/**
	 * Called once from onCreate, when the inquiry may still be missing, and again from
	 * inquiryCallback once it arrives.
	 */
	private void fillBillDetails(View root) {
		if (inquiryResponse != null && billInfo != null) {
			ViewUtils.setText(root, R.id.txtSec2Text, inquiryResponse.custid);
			ViewUtils.setText(root, R.id.txtSec2Subtext, inquiryResponse.billing_month);
			ViewUtils.setText(root, R.id.txtSec3Text, AmountFormatter.formatAmount(inquiryResponse.total_amount));

			// The server's text carries the two characters backslash and n instead of line breaks;
			// for example "Name: A\nAddr: B" written that way becomes two lines.
			String custInfo = inquiryResponse.custinfo;
			if (!TextUtils.isEmpty(custInfo))
				custInfo = custInfo.replace("\\n", "\n");
			ViewUtils.setText(root, R.id.txtSec4Text, custInfo);

			// PLN shows the inquiry's billname under "NAME" and labels the id "USER ID"; every
			// other category shows the payload title under its own heading and labels the id "CUST
			// ID".
			TransactionType2 billType = TransactionType2.fromString(billInfo.category);
			switch (billType) {
				case PLN:
					ViewUtils.setText(root, R.id.txtSec1Title, "NAME");
					ViewUtils.setText(root, R.id.txtSec1Text, inquiryResponse.billname);
					ViewUtils.setText(root, R.id.txtSec2Title, "USER ID");
					break;

				case Internet:
					ViewUtils.setText(root, R.id.txtSec1Title, "PROVIDER");
					ViewUtils.setText(root, R.id.txtSec1Text, billInfo.title);
					ViewUtils.setText(root, R.id.txtSec2Title, "CUST ID");
					break;
				case PayTV:
					ViewUtils.setText(root, R.id.txtSec1Title, "PROVIDER");
					ViewUtils.setText(root, R.id.txtSec1Text, billInfo.title);
					ViewUtils.setText(root, R.id.txtSec2Title, "CUST ID");
					break;
				case Installment:
					ViewUtils.setText(root, R.id.txtSec1Title, "COMPANY");
					ViewUtils.setText(root, R.id.txtSec1Text, billInfo.title);
					ViewUtils.setText(root, R.id.txtSec2Title, "CUST ID");
					break;
				case Operator:
					ViewUtils.setText(root, R.id.txtSec1Title, "OPERATOR");
					ViewUtils.setText(root, R.id.txtSec1Text, billInfo.title);
					ViewUtils.setText(root, R.id.txtSec2Title, "CUST ID");
					break;
				case None:
					ViewUtils.setText(root, R.id.txtSec1Title, "BILL NAME");
					ViewUtils.setText(root, R.id.txtSec1Text, billInfo.title);
					ViewUtils.setText(root, R.id.txtSec2Title, "CUST ID");
					break;
			}
		}
	}

	/**
	 * Amounts, trace number, merchant code and customer id come from the inquiry, while billCode,
	 * the account and issuer fields come from the payload. Both branches post the same parameters
	 * to the same path; only the response type and its callback differ.
	 */
	private void payBill(String pin) {
		if (inquiryResponse != null && billInfo != null) {

			BillTransactionJson.Request params = new BillTransactionJson.Request();
			params.access_token = LoginJson.Response.getAccessToken(this);
			params.issuer_account_id = billInfo.issuerAccountId;
			params.pin = pin;
			params.traceno = inquiryResponse.traceno;
			params.merchant_code = inquiryResponse.merchant_code;
			params.billcode = billInfo.billCode;
			params.custid = inquiryResponse.custid;
			params.amount = inquiryResponse.amount;
			params.fee = inquiryResponse.fee;
			params.total_amount = inquiryResponse.total_amount;
			params.issuerId = billInfo.issuerId;
			params.issuerType = billInfo.issuerType;

			// Offline payments are answered in the top-up response format
			if ("offline".equals(billInfo.method))
				topUpTask.post3("/transaction/bill/pay", params.createParams(), null, topUpCallback, "Processing bill payment", false);
			else
				transactionTask.post3("/transaction/bill/pay", params.createParams(), null, billPayCallback, "Processing bill payment", false);
		}
	}

	/**
	 * A passcode confirmed with RESULT_OK goes on to payment; RESULT_OK from the result page also
	 * closes this screen with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PasscodeInput.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK)
				handlePasscodeResult(data);
		}
		else if (requestCode == TransactionResultPage.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Orientation is locked and the payload read before updateLayout, which needs billInfo.type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.lockOrientation(this);

		billInfo = ActivityHelper.getExtra(this, EXTRA_BILL_INFO, BillInfo.class);

		updateLayout();

		ViewGroup root = ViewUtils.getContentView(this);
		// With no content view, no listeners are set, no requests are created and no inquiry is
		// sent.
		if (root != null) {
			ViewUtils.setClickListener(root, R.id.btnBack, backClickListener);
			ViewUtils.setClickListener(root, R.id.btnLeft, closeClickListener);
			ViewUtils.setClickListener(root, R.id.btnRight, payClickListener);

			inquiryTask = new DialogRequest<>(this, BillInquiryJson.Response.class);
			transactionTask = new DialogRequest<>(this, BillTransactionJson.Response.class);
			topUpTask = new DialogRequest<>(this, TopUpFinnetJson.Response.class);

			// The inquiry arrives with the payload, or is requested here, and becomes the source for
			// both the display and the payment.
			inquiryResponse = billInfo.inquiry;
			// When no inquiry came with the payload this call changes nothing; inquiryCallback
			// fills the views later.
			fillBillDetails(root);
			if (inquiryResponse == null)
				inquireBill();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// An inquiry cancelled before its answer arrived is sent again in onResume.
		inquiryTask.cancel();
		transactionTask.cancel();
		// True only when nothing was stored and no answer came. Paused mid-request: inquiryArrived
		// false, response null, so the flag is true and onResume inquires again; after an error
		// answer inquiryArrived is true and nothing is resent.
		inquiryCancelled = inquiryResponse == null && !inquiryArrived;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the request, so a later resume resends only if onPause sets
		// it again.
		if (inquiryCancelled) {
			inquiryCancelled = false;
			inquireBill();
		}
	}

	/**
	 * Both the back and close buttons finish without setting a result, so the caller gets
	 * RESULT_CANCELED.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Type None does nothing on pay.
	 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (billInfo != null) {
				TransactionType type = TransactionType.ALL[billInfo.type];
				switch (type) {
					case PayBill:
					case Ticket:
						// Pays with the pin carried in BillInfo; without one the passcode is asked first.
						if (TextUtils.isEmpty(billInfo.pin))
							PasscodeInput.start(BillConfirmation.this);
						else
							payBill(billInfo.pin);
						break;
				}
			}
		}
	};

	/**
	 * Any body status other than "ERROR" counts as success. Only payAmount and statusText are
	 * copied into a fresh response, which is handed to ConfirmationActivity_ under
	 * PaymentList.EXTRA_PAYMENT_INFO.
	 */
	private DetailedCallback<TopUpFinnetJson.Response, Void> topUpCallback = new DetailedCallback<TopUpFinnetJson.Response, Void>() {

		@Override
		public void onResult(@NonNull ResultStatus status, TopUpFinnetJson.Response result, Void extra, String message) {
			if (status == ResultStatus.Success && result != null) {
				if ("ERROR".equals(result.status)) {
					DialogHelper.showMessageDialog(BillConfirmation.this, "Error", getString(R.string.trx_bill) + " " + getString(R.string.failed) + ": " + result.message, 160);
				} else {
					TopUpFinnetJson.Response header = new TopUpFinnetJson.Response();

					TopUpFinnetJson.Data data = new TopUpFinnetJson.Data();
					data.payAmount = result.data.payAmount;
					data.statusText = result.data.statusText;
					header.data = data;

					ActivityHelper.openActivityWithExtra(BillConfirmation.this,
							ConfirmationActivity_.class, PaymentList.EXTRA_PAYMENT_INFO, header);
					setResult(RESULT_OK);
					finish();
				}
			} else {
				DialogHelper.showMessageDialog(BillConfirmation.this, "Error", getString(R.string.trx_bill) + " " + getString(R.string.failed) + ": " + message, 160);
			}
		}
	};

	/**
	 * Handles the online path. An insufficient-balance message gets its own dialog; other errors
	 * show result.data.message. On success, the "transfer" method opens the bank list and any other
	 * method the result page; both close this screen with RESULT_OK.
	 */
	private DetailedCallback<BillTransactionJson.Response, Void> billPayCallback = new DetailedCallback<BillTransactionJson.Response, Void>() {

		@Override
		public void onResult(@NonNull ResultStatus status, BillTransactionJson.Response result, Void extra, String message) {

			if (status == ResultStatus.Success && result != null) {
				if ("ERROR".equals(result.status)) {
					if (InsufficientBalanceDialog.isInsufficientBalance(result.message))
						InsufficientBalanceDialog.show(BillConfirmation.this);
					else
						DialogHelper.showMessageDialog(BillConfirmation.this, "Error", getString(R.string.trx_bill) + " " + getString(R.string.failed) + ": " + result.data.message, 160);
				}
				else {
					// The bank list receives an empty TopUpJson.Response under
					// BankTransferBaseActivity.requestKey; the result page path instead passes
					// result.amount as the reference, and showResult finishes this screen itself.
					if ("transfer".equals(billInfo.method)) {
						TopUpJson.Response emptyTopUp = new TopUpJson.Response();

						ActivityHelper.openActivityWithExtra(BillConfirmation.this, TopupBankListActivity_.class, BankTransferBaseActivity.requestKey, emptyTopUp);
						setResult(RESULT_OK);
						finish();
					} else
						TransactionResultPage.showResult(BillConfirmation.this, result.status, result.message, result.amount, null);
				}
			} else {
				DialogHelper.showMessageDialog(BillConfirmation.this, "Error", getString(R.string.trx_bill) + " " + getString(R.string.failed) + ": " + message, 160);
			}
		}
	};

}
