/*
 * Lets the user pick an issuer to pay with, then runs the payment flow that matches
 * paymentInfo.paymentType. onCreate reads PaymentInfo from the intent, builds the services, sets
 * up the header and issuer list, and fetches accounts. accountListener keeps only type-1 accounts
 * and then calls loadIssuers, which fills the adapter and fetches balances for issuers of type
 * "1". Picking an issuer does one of three things: it returns the issuer to the caller, forwards
 * store or agent issuers to PaymentList, or asks for a PIN, and the PIN listener then dispatches
 * to the merchandise, top-up, bill or prepaid service. Success callbacks open a result page or the
 * bank-transfer screen, and several of them finish with RESULT_OK.
 */
package com.norvefen.paymentaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.account.AccountDataLoader;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.balance.AccountBalanceLoader;
import com.norvefen.balance.TopupBalance;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.BillTransactionJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.IssuersGroupJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PrepaidInquiryJson;
import com.norvefen.model.restapi.PrepaidTransactionJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.model.restapi.TopUpJson;
import com.norvefen.product.ProductConfirm;
import com.norvefen.bill.BillPayer;
import com.norvefen.prepaid.PrepaidPaymentRequest;
import com.norvefen.product2.ProductInquiry;
import com.norvefen.product2.ProductPayment;
import com.norvefen.topup2.TopUpTicket;
import com.norvefen.topup.bankTransfer.BankTransferBaseActivity;
import com.norvefen.topup.bankTransfer.TopupBankListActivity_;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.transaction.TransactionResultPage2;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.ui.listitem.IssuerItemView;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PaymentConfirmation extends FragmentActivity implements IssuerItemView.IssuerSelectedListener {

	/**
	 * Callers put the PaymentInfo under this key, and onCreate reads it back.
	 */
	public static final String EXTRA_PAYMENT_INFO =
			PaymentConfirmation.class.getName() + "2";
	public static final int REQUEST_CODE_CONFIRM =
			ActivityHelper.classTagKey(PaymentConfirmation.class, "1");
	/**
	 * Carries the chosen issuer back to the caller when the payment type is not TOPUP.
	 */
	public static final String EXTRA_ISSUER =
			PaymentConfirmation.class.getName() + "3";
	public static final int REQUEST_CODE_RESULT =
			ActivityHelper.classTagKey(PaymentConfirmation.class, "4");

	private AccountDataLoader accountService;
	/**
	 * Set when the issuer groups load. updateIssuerBalance's callback stops early while this is
	 * still null.
	 */
	private IssuersGetJson.Item[] issuers;
	private IssuerListAdapter issuerAdapter;

	/**
	 * Holds only type-1 accounts, and saveSelection uses its first entry as the paying account.
	 * The issuer list fills only after this is set, so any issuer tap happens after accounts
	 * loaded.
	 */
	private ArrayList<AccountsGetAllJson.Item> accountItems;

	private PinInputDialog pinDialog;
	private AccountBalanceLoader balanceInput;
	private ProductInquiry merchandiseService;
	private PrepaidPaymentRequest prepaidService;
	private BillPayer billService;
	private ProductPayment productPaymentService;
	private TopUpTicket topupService;

	private PaymentSelection selection;
	private PaymentInfo paymentInfo;

	/**
	 * All services are bound to this activity, and balanceInput is also given the root view.
	 */
	private void initServices(View root) {
		this.topupService = new TopUpTicket(this);
		this.merchandiseService = new ProductInquiry(this);
		this.prepaidService = new PrepaidPaymentRequest(this);
		this.billService = new BillPayer(this);
		this.productPaymentService = new ProductPayment(this);

		this.accountService = new AccountDataLoader(this);

		this.balanceInput = new AccountBalanceLoader(this, root);
	}

	/**
	 * Shows the PIN dialog. On entry the issuer, method and first account are saved before the
	 * switch, because every branch reads selection. A paymentType that matches no case saves the
	 * selection and does nothing else.
	 */
	private void confirmPayment(final IssuersGetJson.Item issuer,
								final String paymentMethod,
								final String paymentType) {
		pinDialog.showPinInput(
				getSupportFragmentManager(),
				new PinInputDialog.PinListener() {
					@Override
					public void onPinEntered(@NonNull String pin) {
						saveSelection(issuer, paymentMethod, pin);

						switch (paymentType) {
							// Merchandise does not use the PIN at this step: it runs an inquiry
							// first, and onInquiryResult continues the flow.
							case "MERCHANDISE":
								payMerchandise();
								break;
							case "TOPUP":
								// Top-up always pays from the first type-1 account, and is skipped
								// when there is none.
								if (selection.account != null)
									topupService.requestTicket(
											selection.account.id,
											paymentInfo.amount,
											pin,
											topupListener
									);
 								break;
							// BILL and EVENT share the same bill payment call and the same
							// billListener.
							case "BILL":
							case "EVENT":
								if (selection.account != null)
									billService.pay(
											paymentInfo.billInquiry,
											paymentInfo.productCode,
											selection.account.id,
											selection.issuer,
											pin,
											billListener,
											true
									);
								break;
							// Prepaid builds its own request, so the PIN is passed through.
							case "PREPAID":
								payPrepaid(pin);
						}

					}
				}
		);
	}

	private void confirmWithTimeCheck(final IssuersGetJson.Item issuer,
									  final String paymentMethod,
									  final String paymentType) {
		// All three values are parsed with the same "HH:mm" pattern, so they compare as times of
		// day. Both bounds are inclusive: 21:01 goes straight to the PIN, 21:02 asks first, and
		// 06:58 asks first.
		long LIMIT_HOUR = DateUtils2.parseToMillis("21:01", "HH:mm");
		long LOWER_LIMIT_HOUR = DateUtils2.parseToMillis("06:59", "HH:mm");
		long MIDTIME = DateUtils2.parseToMillis(DateUtils2.currentTime(), "HH:mm");

		// Outside 06:59-21:01 the user has to confirm the bank transfer first
		if (MIDTIME <= LIMIT_HOUR && MIDTIME >= LOWER_LIMIT_HOUR) {
			confirmPayment(issuer, paymentMethod, paymentType);
		} else {
			DialogHelper.showConfirmation(this,
					getString(R.string.confirmation),
					getString(R.string.confirm_bank_transfer),
					getString(R.string.continues),
					getString(R.string.cancel),
					new SingleResultCallback<Boolean>() {
						@Override
						public void onResult(@Nullable Boolean continues) {
							// Only a true answer continues. Declining leaves the user on the
							// issuer list.
							if (continues)
								confirmPayment(issuer, paymentMethod, paymentType);
						}
					}
			);
		}
	}

	/**
	 * Offline merchandise copies the inquiry, issuer and account into paymentInfo and hands it to
	 * PaymentList, waiting for REQUEST_CODE_PIN. Any other case submits the payment directly when
	 * the order has a product.
	 */
	private void onInquiryResult(ProductInquiryJson.Response result) {
		if ("MERCHANDISE".equals(paymentInfo.paymentType) &&
				"offline".equals(paymentInfo.paymentMethod)) {
			paymentInfo.productInquiry = result;
			paymentInfo.issuer = selection.issuer;
			paymentInfo.account = selection.account;
			ActivityHelper.openActivityWithExtraForResult(
					this, PaymentList.class, PaymentList.EXTRA_PAYMENT_INFO, paymentInfo,
					PaymentList.REQUEST_CODE_PIN
			);
		} else {
			ProductConfirm.ProductOrder productOrder = paymentInfo.productConfirm;
			if (productOrder.product != null)
				this.productPaymentService.submitPayment(
						result, productOrder,
						selection.account, selection.issuer,
						selection.type,
						productTransactionListener
				);
		}
	}

	/**
	 * The access token comes from the stored login. issuer_account_id is set only when a type-1
	 * account exists, and otherwise the request is sent without it.
	 */
	private void payPrepaid(String pin) {
		PrepaidTransactionJson.Request request = new PrepaidTransactionJson.Request();
		request.access_token = LoginJson.Response.getAccessToken(this);
		request.merchant_code = paymentInfo.merchantCode;
		request.product_code = paymentInfo.productCode;
		request.syntax = paymentInfo.syntax;
		request.pin = pin;
		if (selection.account != null) {
			request.issuer_account_id = selection.account.id;
		}
		this.prepaidService.pay(request, this.prepaidListener, true);
	}

	/**
	 * Each call starts a balance load with its own callback that captures index. The formatted
	 * balance becomes extra info on that row. The callback does nothing once the adapter or
	 * issuers are gone.
	 */
	private void updateIssuerBalance(final int index) {
		balanceInput.start(new SingleResultCallback<String>() {
			@Override
			public void onResult(@Nullable String balance) {
				if (issuerAdapter == null || issuers == null) return;

				issuerAdapter.getHolder(index).getItemView()
						.setExtraInfo(
								AmountFormatter.formatDecimal(new BigDecimal(balance)),
								true
						);
			}
		});
	}

	private void setupToolbar(ViewGroup contentView) {
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
		if (toolbar != null)
			toolbar.setNavigationOnClickListener(cancelClickListener);

		ViewUtils.setTextResourceById(contentView, R.id.txtTitle, R.string.payment_method);
	}

	/**
	 * A case-insensitive match on "wrong pin" or "maaf pin" sends the error to the PIN dialog so
	 * the user can retry. Any other message appears in a dialog prefixed with the
	 * transaction-failed strings.
	 */
	private void showError(String message) {
		if (message.toLowerCase().contains("wrong pin") ||
				message.toLowerCase().contains("maaf pin")) {
			pinDialog.showError("Password Salah");
		} else {
			DialogHelper.showMessage(
					this,
					ViewUtils.getContentView(this),
					getString(R.string.transaction)
							+ " " + getString(R.string.failed) + ": " + message
			);
		}
	}

	/**
	 * This activity is registered as the adapter's listener, which is how taps reach
	 * onIssuerSelected. Fixed size is off because the row count changes when issuers arrive.
	 */
	private void setupIssuerList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
			@Override
			public boolean canScrollVertically() {
				return true;
			}
		};

		issuerAdapter = new IssuerListAdapter();
		issuerAdapter.setOnIssuerSelectedListener(this);

		RecyclerView issuerRv = ConversionUtils.castOrNull(
				RecyclerView.class,
				findViewById(R.id.issuer_rv)
		);
		if (issuerRv != null) {
			issuerRv.setNestedScrollingEnabled(false);
			issuerRv.setHasFixedSize(false);
			issuerRv.setLayoutManager(layoutManager);
			issuerRv.setAdapter(issuerAdapter);
		}
	}

	/**
	 * With no paymentInfo, no total is shown and the issuer list is never set up, so issuerAdapter
	 * stays null. This runs after setupToolbar, so the MERCHANDISE title replaces the
	 * payment_method title.
	 */
	private void setupHeader(ViewGroup root) {

		ViewUtils.setClickListener(root, R.id.btnBack, cancelClickListener);

		if (paymentInfo != null) {
			ViewUtils.setText(root, R.id.textTotal, AmountFormatter.formatAmount(paymentInfo.amount));
			if (paymentInfo.paymentType.equals("MERCHANDISE"))
				ViewUtils.setTextResourceById(root, R.id.txtTitle, R.string.buy);

			setupIssuerList();
		}
	}

	private void saveSelection(IssuersGetJson.Item issuer, String method, String paymentType) {
		selection.issuer = issuer;
		// The paying account is the first filtered account, or null when there are no type-1
		// accounts. The top-up and bill branches then skip their call.
		selection.account = accountItems.isEmpty() ? null : accountItems.get(0);
		selection.index = paymentInfo.issuerIndex;
		selection.method = method;
		selection.type = paymentType;
	}

	/**
	 * The inquiry result comes back through inquiryListener to onInquiryResult, which uses the
	 * same selection.
	 */
	private void payMerchandise() {
		ProductConfirm.ProductOrder productOrder = paymentInfo.productConfirm;
		if (productOrder.product != null)
			this.merchandiseService.inquire(productOrder, selection.account, inquiryListener);
	}

	private void loadIssuers() {
		// On load the adapter gets every issuer, but balances are fetched only for type "1". For
		// types ["1","2","1"], rows 0 and 2 get a balance.
		accountService.fetchIssuerGroups(
				paymentInfo.issuerGroupId,
				new AccountDataLoader.IssuerGroupCallback() {
					@Override
					public void onGroupsLoaded(IssuersGroupJson.Response result) {
						PaymentConfirmation.this.issuers = result.data.issuers;
						issuerAdapter.setIssuers(PaymentConfirmation.this.issuers);
						for (int i = 0; i < PaymentConfirmation.this.issuers.length; i++) {
							if (PaymentConfirmation.this.issuers[i].issuer_type.equals("1"))
								updateIssuerBalance(i);
						}
					}

					@Override
					public void onError(String message) {
						PaymentConfirmation.this.showError(message);
					}
				}
		);
	}

	private AccountDataLoader.AccountsCallback accountListener =
			new AccountDataLoader.AccountsCallback() {
		@Override
		public void onError(String message) {
			showError(message);
		}

		@Override
		public void onAccountsLoaded(AccountsGetAllJson.Item[] result) {
			// A null result is ignored, which means issuers are never loaded for this screen.
			if (result != null) {
				accountItems = AccountTypeUtil.filterByType(
						1,
						result
				);
				loadIssuers();
			}
		}
	};

	private TransactionCallbacks.ProductInquiryCallback inquiryListener =
			new TransactionCallbacks.ProductInquiryCallback() {
		@Override
		public void onSuccess(ProductInquiryJson.Response response) {
			onInquiryResult(response);
		}

		@Override
		public void onError(String message) {
			showError(message);
		}
	};

	/**
	 * The "transfer" method opens the bank list with an empty TopUpJson.Response and finishes at
	 * once. Any other method shows a result page titled from whether status is "OK", then finishes
	 * with RESULT_OK.
	 */
	private TransactionCallbacks.ProductTransactionCallback productTransactionListener =
			new TransactionCallbacks.ProductTransactionCallback() {
		@Override
		public void onSuccess(ProductTransactionJson.Response response) {
			if (selection.method.equals("transfer")) {

				TopUpJson.Response topup = new TopUpJson.Response();

				ActivityHelper.openActivityWithExtra(
						PaymentConfirmation.this, TopupBankListActivity_.class,
						BankTransferBaseActivity.requestKey, topup
				);

				setResult(Activity.RESULT_OK);
				finish();
			} else {
				String page = (response.status.equals("OK")) ? "Berhasil" : "Gagal";

				TransactionResultPage2.showResult(
						PaymentConfirmation.this,
						"Transaksi " + page,
						"PayAccess Credit",
						response.data.amount,
						response.data.fee,
						response.data.discount,
						response.data.amount,
						response.data.trx_id,
						response.data.date_time
				);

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
	 * The bank list is opened for a result under BankTransferBaseActivity.requestCode.
	 * onActivityResult closes this screen only when that result is OK.
	 */
	private TransactionCallbacks.TopUpCallback topupListener = new TransactionCallbacks.TopUpCallback() {
		@Override
		public void onSuccess(TopUpJson.Response topup) {
			ActivityHelper.openActivityWithExtraForResult(
					PaymentConfirmation.this, TopupBankListActivity_.class,
					BankTransferBaseActivity.requestKey, topup,
					BankTransferBaseActivity.requestCode
			);
		}

		@Override
		public void onError(String errorMessage) {
			DialogHelper.showRequestError(
					PaymentConfirmation.this,
					ViewUtils.getContentView(PaymentConfirmation.this),
					"Gagal memproses tiket. " + errorMessage,
					topupService.getApiClient()
			);
		}
	};

	/**
	 * The raw status string goes into the title, and the transaction id comes from
	 * response.detail. This flow shows the result page but leaves this screen open, with no result
	 * set.
	 */
	private TransactionCallbacks.PrepaidTransactionCallback prepaidListener =
			new TransactionCallbacks.PrepaidTransactionCallback() {
		@Override
		public void onSuccess(PrepaidTransactionJson.Response response) {
            if (response != null) {
                TransactionResultPage2.showResult(
                        PaymentConfirmation.this,
						"Transaksi " + response.status,
                        "PayAccess Credit",
                        response.data.amount,
                        response.data.fee,
						response.data.discount,
                        response.data.amount,
                        response.detail.trxid,
						response.data.date_time
                );
            }
		}

		@Override
		public void onError(String message) {
			showError(message);
		}
	};

	/**
	 * Transfer is decided by the caller's paymentInfo.paymentMethod here, not by selection.method.
	 * The non-transfer path shows a result page using the top-level amount and trx_id and keeps
	 * this screen open.
	 */
	private TransactionCallbacks.BillTransactionCallback billListener =
			new TransactionCallbacks.BillTransactionCallback() {
		@Override
		public void onSuccess(BillTransactionJson.Response response) {
			if (response != null) {
				if ("transfer".equals(paymentInfo.paymentMethod)) {
					TopUpJson.Response topup = new TopUpJson.Response();

					ActivityHelper.openActivityWithExtra(
							PaymentConfirmation.this, TopupBankListActivity_.class,
							BankTransferBaseActivity.requestKey, topup
					);

					setResult(Activity.RESULT_OK);
					finish();
				} else {

					String page = (response.status.equals("OK")) ? "Berhasil" : "Gagal";

					TransactionResultPage2.showResult(
							PaymentConfirmation.this,
							"Transaksi " + page,
							"PayAccess Credit",
							response.data.amount,
							response.data.fee,
							response.data.discount,
							response.amount,
							response.trx_id,
							response.data.date_time
					);
				}
			}
		}

		@Override
		public void onError(String message) {
			showError(message);
		}
	};

	@Override
	public void onIssuerSelected(IssuersGetJson.Item issuer) {
		if (issuer == null) {
			showError("Issuer not available");
		} else {
			// The issuer is stored before routing so that PaymentList receives it inside
			// paymentInfo.
			paymentInfo.issuer = issuer;
			// Top-up is routed by issuer name. "toko", "STORE" and "agen" match in any case;
			// these go to offline payment in PaymentList. Names containing
			// "bank" go through the time check, and all others go straight to the PIN.
			if (this.paymentInfo.paymentType.equals("TOPUP")) {
				if (issuer.name.toLowerCase().contains("toko") ||
						issuer.name.toUpperCase().contains("STORE") ||
						issuer.name.toLowerCase().contains("agen")) {
					// Marked "offline" before the hand-off. PaymentList then runs its own top-up
					// request for this issuer and amount.
					paymentInfo.paymentMethod = "offline";
					ActivityHelper.openActivityWithExtraForResult(
							this, PaymentList.class, PaymentList.EXTRA_PAYMENT_INFO, paymentInfo,
							PaymentList.REQUEST_CODE_PIN
					);
				} else {
					if (issuer.name.toLowerCase().contains("bank")) {
						confirmWithTimeCheck(issuer, paymentInfo.paymentMethod, paymentInfo.paymentType);
					} else
						confirmPayment(issuer, paymentInfo.paymentMethod, paymentInfo.paymentType);
				}
			} else {
				// Every type other than TOPUP just returns the issuer to the caller under
				// EXTRA_ISSUER.
				ActivityHelper.setResultAndFinish(PaymentConfirmation.this, EXTRA_ISSUER, issuer);
			}
		}
	}

	@Override
	public void onDetailsRequested() {
		// Opens TopupBalance without expecting a result.
		ActivityHelper.openActivity(PaymentConfirmation.this, TopupBalance.class);
	}

	/**
	 * An OK result from the bank transfer or from PaymentList closes this screen with OK, passing
	 * success up to the caller. Any other result leaves the user free to pick another issuer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BankTransferBaseActivity.requestCode) {
			if (resultCode == Activity.RESULT_OK) {
			    setResult(Activity.RESULT_OK);
			    finish();
            }
		} else if (requestCode == PaymentList.REQUEST_CODE_PIN) {
		    if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// RESULT_CANCELED lets the caller tell backing out apart from a finished payment. Both
			// the toolbar navigation and btnBack use this listener.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d_payment_confirmation);

		final ViewGroup root = ViewUtils.getContentView(PaymentConfirmation.this);
		if (root == null) return;

		// Read before setupHeader, which needs it. selection and pinDialog are created before any
		// issuer can be tapped, and the services exist before fetchAccounts runs.
		paymentInfo = ActivityHelper.getExtra(
				this, EXTRA_PAYMENT_INFO, PaymentInfo.class
		);

		selection = new PaymentSelection();
		pinDialog = new PinInputDialog();

		initServices(root);

		setupToolbar(root);
		setupHeader(root);

		accountService.fetchAccounts(accountListener);
	}

	/**
	 * Shared payment request passed as an extra to this screen and on to PaymentList. paymentType
	 * takes the values handled here: MERCHANDISE, TOPUP, BILL, EVENT or PREPAID. paymentMethod is
	 * compared with "offline" and "transfer".
	 */
	public static class PaymentInfo {
		public String merchantCode;
		public String productCode;
		public String syntax;
		public IssuersGetJson.Item issuer;
		public String amount;
		public AccountsGetAllJson.Item account;
		public int issuerIndex;
		public ProductConfirm.ProductOrder productConfirm;
		public ProductInquiryJson.Response productInquiry;
		public String paymentType;
		public BillInquiryJson.Response billInquiry;
		public String issuerGroupId;
		public String description;
		@Nullable
		public String paymentMethod;
		public String note;
		public boolean isRetry = false;
		public String reference;
		public String label;
		public PrepaidInquiryJson.Response prepaidInquiry;
		public int transactionType;
	}

	/**
	 * Filled by saveSelection when the PIN is entered, and read by the payment calls and result
	 * callbacks that follow.
	 */
	public static class PaymentSelection {
		@Nullable public IssuersGetJson.Item issuer;
		@Nullable public AccountsGetAllJson.Item account;
		public int index;
		@NonNull public String type = "";
		public String method = "";
	}
}
