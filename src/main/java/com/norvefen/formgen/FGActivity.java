/*
 * Loads a form definition by name from /api/form_builders, renders it with FormPresenter and
 * drives the payment that follows. When the presenter reports the form ready, the activity loads
 * issuer groups, picks an issuer, loads accounts and sends a bill inquiry built from form, syntax
 * and profile values. The inquiry answer goes back into the presenter, and onInquiryResult opens
 * the payment confirmation. A separate prepaid payment starts from the PIN result in
 * onActivityResult. Pausing stops a pending form request, and resuming sends it again if no answer
 * had come.
 */
package com.norvefen.formgen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.arema.apps.R;
import com.norvefen.account.AccountDataLoader;
import com.norvefen.account.AccountSelectionWithPIN;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.InsufficientBalanceDialog;
import com.norvefen.congrats.Congrats;
import com.norvefen.model.formgen.FGFormJson;
import com.norvefen.model.formgen.TransactionSyntax;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.FormBuilderJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.IssuersGroupJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PrepaidTransactionJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.paymentaccount.PaymentProcessor;
import com.norvefen.prepaid.PrepaidPaymentRequest;
import com.norvefen.transaction.BillConfirmation;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.transaction.TransactionType;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;

import java.util.ArrayList;

public class FGActivity extends AppCompatActivity  {

	/**
	 * Read from the launching intent under FORM_ARGS_KEY; loadForm sends formName as form_name and
	 * showForm passes style on.
	 */
	public static class FormArgs {
		public String formName;
		public String style;
	}

	public static final String FORM_ARGS_KEY = FGActivity.class.getName() + "1";
	private FormPresenter formBuilder;
	private FormArgs formArgs;
	private PostRequest<FormBuilderJson.Response, Void> requestSender;
	private PaymentProcessor paymentAccountFlow;
	private AccountDataLoader accountApi;
	private com.norvefen.bill.BillInquirer paymentRequester;

	/**
	 * Chosen in onFormReady; submitPayment sends its id, or an empty string while none is chosen.
	 */
	private IssuersGetJson.Item selectedIssuer;
	// prepaid request
	private com.norvefen.prepaid.PrepaidPaymentRequest prepaidRequester;
	/**
	 * True once the form request has answered, whether with success or failure.
	 */
	private boolean formArrived;
	/**
	 * Set when a pause came before that answer, so that onResume sends the request again.
	 */
	private boolean formCancelled;


	/**
	 * Counts as success only with a Success status, a parsed body and a body status of "OK". Every
	 * other case shows an error and closes the screen.
	 */
	private DetailedCallback<FormBuilderJson.Response, Void> formCallback = new DetailedCallback<FormBuilderJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, FormBuilderJson.Response result, Void payload, String errorMessage) {
			// Set before branching, so an error answer is not re-requested after a pause either.
			formArrived = true;
			if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
				showForm(result);
			} else {
				// Uses the server's own message first; the transport error text is used only when
				// no body was parsed.
				String message = result != null ? result.message : errorMessage;
				ViewGroup container = createContainer();
				setContentView(container);
				DialogHelper.showErrorView(FGActivity.this, container, message);
				// The error stays on screen for two seconds before the activity closes.
				finishDelayed();
			}
		}
	};

	public FormPresenter.FormListener formListener = new FormPresenter.FormListener() {
		@Override
		public void onInquiryResult(final BillInquiryJson.Response response, TransactionType type) {
			PaymentConfirmation.PaymentInfo paymentInfo = new PaymentConfirmation.PaymentInfo();
			// Compares the product code with EVENT ignoring case; the result picks the payment
			// type and issuer group passed to the confirmation.
			if(formBuilder.getProductCode().toLowerCase().equals("EVENT".toLowerCase())) {
				paymentInfo.paymentType = "EVENT";
				paymentInfo.issuerGroupId = "tiketpertandingan";
			} else {
				paymentInfo.paymentType = "BILL";
				paymentInfo.issuerGroupId = "transaksipilihan";
			}

			// Stores the constant's position, so reordering TransactionType changes this value.
			paymentInfo.transactionType = type.ordinal();

			paymentInfo.amount = response.amount;
			paymentInfo.description = response.fee;
			paymentInfo.label = response.discount;
			paymentInfo.reference = response.total_amount;
			paymentInfo.billInquiry = response;
			paymentInfo.productCode = formBuilder.getProductCode();

			startPaymentConfirmation(paymentInfo);
		}

		@Override
		public void onFormReady(final FormPresenter formPresenter) {
			accountApi.fetchIssuerGroups("tiketpertandingan", new AccountDataLoader.IssuerGroupCallback() {
				@Override
				public void onGroupsLoaded(IssuersGroupJson.Response response) {

					IssuersGetJson.Item[] issuers = response.data.issuers;

					// The first issuer is the fallback, and any later issuer whose name contains
					// the app reference name replaces it. For example, with [A, Bref, Cref], A is
					// taken first, then Bref, and finally Cref.
					for (int i = 0; i < issuers.length; i++) {
						com.norvefen.model.restapi.IssuersGetJson.Item issuer = issuers[i];
						if (i == 0 || issuer.name.toLowerCase().contains(getString(R.string.app_refname).toLowerCase())) {
							selectedIssuer = issuer;
						}
					}
					// With an empty issuer list, selectedIssuer keeps its earlier value, which is
					// null on the first run, and the inquiry gets an empty issuer id.
					selectAccount(formPresenter);
				}

				@Override
				public void onError(String errorMessage) {
					DialogHelper.showDialog(FGActivity.this, "Error", errorMessage, null);
				}
			});
		}
	};

	private TransactionCallbacks.BillInquiryCallback billInquiryCallback = new TransactionCallbacks.BillInquiryCallback() {
		@Override
		public void onSuccess(BillInquiryJson.Response data) {
			// A successful inquiry goes back into the presenter rather than straight to the
			// confirmation screen.
			formBuilder.onBillInquiry(data);
		}

		@Override
		public void onError(String errorMessage) {
			DialogHelper.showDialog(FGActivity.this, "Error", "Bill inquiry " + getString(R.string.failed) + ": " + errorMessage, null);
		}
	};


	private void selectAccount(final FormPresenter formPresenter) {
		accountApi.fetchAccounts(new AccountDataLoader.AccountsCallback() {
			@Override
			public void onAccountsLoaded(AccountsGetAllJson.Item[] accounts) {
				// Keeps only accounts of type 1 and pays from the first one. When there is none,
				// no inquiry is sent and nothing is shown.
				ArrayList<AccountsGetAllJson.Item> mcoin = AccountTypeUtil.filterByType(1, accounts);

				if (mcoin.size() > 0) {
					submitPayment(mcoin.get(0).id, formPresenter);
				}

			}

			@Override
			public void onError(String errorMessage) {
				DialogHelper.showDialog(FGActivity.this, "Error", errorMessage, null);
			}
		});
	}

	private void submitPayment(String accountId, FormPresenter formPresenter) {
		if (formPresenter == null) {
			return;
		}
		String syntax = formPresenter.getSyntax();

		TransactionSyntax transactionSyntax = TransactionSyntax.createFrom(syntax);

		// Each value is taken from the first source that gives a non-empty one: the form field,
		// then the parsed syntax, and for phone only, the locally stored profile. For example, an
		// empty phone field and a syntax without phone end with profile.phone.
		String userId = formPresenter.getFieldValue("userid");
		String phone = formPresenter.getFieldValue("phone");
		String issuerId  = selectedIssuer != null ? selectedIssuer.id : "";
		if (TextUtils.isEmpty(userId) && transactionSyntax != null) {
			userId = transactionSyntax.userid;
		}
		if (TextUtils.isEmpty(phone) && transactionSyntax != null) {
			phone = transactionSyntax.phone;
		}

		if (TextUtils.isEmpty(phone)) {
			ProfileGetJson.Response profile = ProfileGetJson.Response.getLocal(this);
			if (profile != null) {
				phone = profile.phone;
			}
		}

		String merchantCode = formPresenter.getMerchantCode();
		String productCode = formPresenter.getProductCode();

		paymentRequester.inquire(null, merchantCode, productCode,
				phone, userId, accountId, issuerId, syntax, billInquiryCallback);
	}

	/**
	 * Does nothing when no FormArgs came with the intent; the answer arrives in formCallback.
	 */
	private void loadForm() {
		if (formArgs == null) return;
		FormBuilderJson.Request request = new FormBuilderJson.Request();
		request.access_token =  LoginJson.Response.getAccessToken(this);
		request.form_name = formArgs.formName;
		requestSender.post2("/api/form_builders", request.createParams(), null, formCallback);
	}

	private void fillDefaultCodes(@NonNull FGFormJson form) {
		// Empty merchant or product codes get fixed defaults before the presenter reads them.
		if (TextUtils.isEmpty(form.__merchant_code_value)) {
			form.__merchant_code_value = "MC00";
		}

		if (TextUtils.isEmpty(form.__product_code_value)) {
			form.__product_code_value = "BILLCODE";
		}
	}

	private void showForm(FormBuilderJson.Response result) {
		if (formArgs == null || result.data == null) {
			return;
		}
		fillDefaultCodes(result.data);

		// paymentRequester and accountApi are created only here, so the listener callbacks and
		// submitPayment depend on a form having been shown.
		// The style names the presenter mode (1 = single container); a missing style gives 0.
		formBuilder = new FormPresenter(this, result.data, ConversionUtils.parseIntOrDefault(formArgs.style, 0));
		formBuilder.render();
		setContentView(formBuilder.getCurrentView());
		formBuilder.setListener(formListener);
		paymentRequester = new com.norvefen.bill.BillInquirer(FGActivity.this);
		accountApi = new AccountDataLoader(FGActivity.this);
	}

	private ViewGroup createContainer() {
		// Full width and content height; it serves only as the host for the error view.
		FrameLayout container = new FrameLayout(this);
		container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return container;
	}

	private void finishDelayed() {
		// The Handler is bound to the calling thread's looper, which is the main thread here, so
		// finish runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}

	public void startPaymentConfirmation(PaymentConfirmation.PaymentInfo pi) {
		// A new processor is created for each confirmation; the issuer result in onActivityResult
		// goes to the latest one.
		paymentAccountFlow = new PaymentProcessor(this, pi);
		paymentAccountFlow.startPayment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes each returning screen by its request code; a result other than RESULT_OK leaves
		// this activity as it is.
		if (requestCode == AccountSelectionWithPIN.requestCode) {
			if (resultCode == RESULT_OK) {
				AccountSelectionWithPIN.PinResult pinResult = ActivityHelper.readExtra(data, AccountSelectionWithPIN.resultKey, AccountSelectionWithPIN.PinResult.class);
				if (pinResult != null) {
					PrepaidTransactionJson.Request request = new PrepaidTransactionJson.Request();
					request.access_token = LoginJson.Response.getAccessToken(this);
					request.issuer_account_id = pinResult.accountId;
					request.pin = pinResult.passcode;
					// Reads the codes and syntax from the presenter, so a form must have been
					// shown before the PIN result arrives.
					request.merchant_code = formBuilder.getMerchantCode();
					request.product_code = formBuilder.getProductCode();
					request.syntax = formBuilder.getSyntax();
					// send prepaid transaction
					prepaidRequester = new PrepaidPaymentRequest(this);
					prepaidRequester.pay(request, prepaidCallback, false);
				}
			}
		} else if (requestCode == PaymentConfirmation.REQUEST_CODE_CONFIRM) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == PaymentConfirmation.REQUEST_CODE_RESULT) {
			if (resultCode == RESULT_OK) {
				IssuersGetJson.Item item = ActivityHelper.readExtra(data, PaymentConfirmation.EXTRA_ISSUER, IssuersGetJson.Item.class);
				// Expects startPaymentConfirmation to have run, since paymentAccountFlow is set
				// only there.
				paymentAccountFlow.setIssuer(item);
			}
		}  else  if (requestCode == BillConfirmation.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if (requestCode == Congrats.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Once a form is shown, back navigation belongs to the presenter; before that, back closes
		// the screen.
		if (formBuilder != null) {
			formBuilder.goBack();
		} else {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.lockOrientation(this);
		// Must exist before loadForm posts through it, and before onPause calls stop on it.
		requestSender = new PostRequest<>(this, FormBuilderJson.Response.class);
		formArgs = ActivityHelper.getExtra(this,  FORM_ARGS_KEY, FormArgs.class);
		loadForm();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the pending form request and cancels any prepaid payment in flight when the screen
		// leaves the foreground. A form request stopped before its answer is sent again in
		// onResume.
		requestSender.stop();
		// For example, pausing while the request is still pending gives formArrived false and
		// formCancelled true. Pausing after any answer leaves formCancelled false, so no reload
		// happens.
		formCancelled = !formArrived;
		if (prepaidRequester != null) {
			prepaidRequester.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (formCancelled) {
			// Cleared before reloading, so one early pause leads to exactly one new request.
			formCancelled = false;
			loadForm();
		}
	}

	private TransactionCallbacks.PrepaidTransactionCallback prepaidCallback = new TransactionCallbacks.PrepaidTransactionCallback() {

		@Override
		public void onSuccess(PrepaidTransactionJson.Response result) {
			// Only an ERROR status whose message the dialog class recognises as low balance gets
			// the balance dialog. Every other answer, including other errors, goes to the result
			// page.
			if ("ERROR".equals(result.status) && InsufficientBalanceDialog.isInsufficientBalance(result.message)) {
				InsufficientBalanceDialog.show(FGActivity.this);
			} else {
				TransactionResultPage.showResult(FGActivity.this, result.status, result.message, result.amount, null);
			}
		}

		@Override
		public void onError(String errorMessage) {
			DialogHelper.showDialogWithCode(FGActivity.this, "Error", getString(R.string.trx_prepaid) + " " +
					getString(R.string.failed) + ": " + errorMessage, 160);
		}
	};
}
