/*
 * Drives one payment from a confirmation sheet to the request that settles it and the screen that
 * shows the result. startPayment either shows the confirm dialog at once or first loads the issuer
 * group and the accounts, which pick selectedIssuer and selectedAccount and then call showConfirm.
 * Proceeding asks for a PIN (except store merchandise), resolves the payment method and dispatches
 * on paymentState.paymentType to payQr, payPrepaid, payBill, payMerchandise or payTransfer. The
 * PaymentInfo passed in is shared state: the flow writes issuer, account and paymentMethod into it
 * and hands it to other activities. The result callbacks then read paymentMethod back to choose
 * between the bank-transfer screen and the result page.
 */
package com.norvefen.paymentaccount;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.arema.apps.R;
import com.norvefen.account.AccountDataLoader;
import com.norvefen.account.type.AccountTypeUtil;
import com.norvefen.bill.BillPayer;
import com.norvefen.prepaid.PrepaidPaymentRequest;
import com.norvefen.product2.ProductInquiry;
import com.norvefen.product2.ProductPayment;
import com.norvefen.topup2.TopUpTicket;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.BillTransactionJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.IssuersGroupJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PrepaidTransactionJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.model.restapi.QRInquiryJson;
import com.norvefen.model.restapi.QRPaymentJson;
import com.norvefen.model.restapi.TopUpJson;
import com.norvefen.product.ProductConfirm;
import com.norvefen.topup.bankTransfer.BankTransferBaseActivity;
import com.norvefen.topup.bankTransfer.TopupBankListActivity_;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.transaction.TransactionResultPage2;
import com.norvefen.transaction.TransactionService2;
import com.norvefen.ui.dialog.LoadingDialog;
import com.norvefen.ui.dialog.PaymentConfirmDialog;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.ui.dialog.PromoCodeInputDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class PaymentProcessor {

    private AccountDataLoader issuerClient;                         // Loads issuer groups and accounts
    private ProductInquiry paymentClient;
    private ProductPayment productClient;
    private TopUpTicket transferClient;
    private TransactionService2 qrClient;
    private LoadingDialog progressDialog;
    private AppCompatActivity activity;
    private PaymentConfirmDialog.PaymentDetails summary;
    private PaymentConfirmDialog confirmDialog;                     //Show the transaction summary
    private IssuersGetJson.Item selectedIssuer;
    private AccountsGetAllJson.Item selectedAccount;
    /**
     * Set through setQrInquiry; payQr reads its trxid, so a QR payment needs it set before the PIN
     * is entered.
     */
    private QRInquiryJson.Response qrInquiry;
    private PaymentConfirmation.PaymentInfo paymentState;
    /**
     * Created on each proceed that asks for a PIN and kept, so that PIN errors from the server can
     * be shown inside that dialog.
     */
    private PinInputDialog pinDialog;

    private AccountDataLoader.AccountsCallback accountListener = new AccountDataLoader.AccountsCallback() {
        @Override
        public void onAccountsLoaded(AccountsGetAllJson.Item[] accounts) {
            // With null accounts, or none of type 1, the flow stops here and no dialog is shown.
            if (accounts != null) {
                // Only the first account of type 1 is used, so the order of the loaded array
                // decides which account pays.
                ArrayList<AccountsGetAllJson.Item> filtered
                        = AccountTypeUtil.filterByType(1, accounts);
                if (!filtered.isEmpty()) {
                    selectedAccount = filtered.get(0);
                    showConfirm();
                }
            }
        }

        @Override
        public void onError(String error) {
            // A failed account load shows an error dialog, and the confirm dialog is never opened.
            DialogHelper.showDialog(activity, "Error", error, null);
        }
    };

    /**
     * Only builds the clients and dialogs against the given activity; no request is made until
     * startPayment.
     */
    public PaymentProcessor(AppCompatActivity activity, PaymentConfirmation.PaymentInfo paymentInfo) {
        this.activity = activity;
        paymentClient = new ProductInquiry(activity);
        productClient = new ProductPayment(activity);
        transferClient = new TopUpTicket(activity);
        qrClient = new TransactionService2(activity);
        issuerClient = new AccountDataLoader(activity);

        // Create payment summary object
        summary = new PaymentConfirmDialog.PaymentDetails();
        progressDialog = new LoadingDialog(activity, false, null);
        confirmDialog = new PaymentConfirmDialog();

        this.paymentState = paymentInfo;
    }

    private void payBill(BillInquiryJson.Response billInquiry, String pin) {
        // The issuer account id comes from the first locally stored account, not from
        // selectedAccount; with no stored accounts it stays null and is still passed to BillPayer.
        AccountsGetAllJson.Item[] accounts = AccountsGetAllJson.getLocal(activity);
        String issuerAccountId = null;
        if (accounts != null && accounts.length > 0) {
            issuerAccountId = accounts[0].id;
        }

        // Only an issuer named exactly "transfer", ignoring case, is forced to the transfer method
        // here, overriding what resolvePaymentMethod set; billListener then takes its
        // bank-transfer branch.
        if (selectedIssuer.name.toLowerCase().equals("transfer")) {
            paymentState.paymentMethod = "transfer";
        }

        BillPayer billPayer = new BillPayer(activity);
        billPayer.pay(billInquiry, paymentState.productCode, issuerAccountId,
                selectedIssuer, pin, billListener, false);
    }

    /**
     * Answers payTransfer's ticket request. On success the ticket data goes to the bank list
     * screen, opened for a result, and this activity closes with RESULT_OK straight after.
     */
    private TransactionCallbacks.TopUpCallback topUpListener = new TransactionCallbacks.TopUpCallback() {
        @Override
        public void onSuccess(TopUpJson.Response dataTopup) {
            progressDialog.dismiss();
            ActivityHelper.openActivityWithExtraForResult(
                    activity,
                    TopupBankListActivity_.class,
                    BankTransferBaseActivity.requestKey,
                    dataTopup,
                    BankTransferBaseActivity.requestCode);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        @Override
        public void onError(String error) {
            progressDialog.dismiss();
            DialogHelper.showMessage(
                    activity,
                    ViewUtils.getContentView(activity),
                    "Gagal memproses tiket. " + error,
                    transferClient.getApiClient()
            );
        }
    };

    private PaymentConfirmDialog.OnPaymentProceedListener confirmListener = new PaymentConfirmDialog.OnPaymentProceedListener() {
        @Override
        public void onProceed(String promoCode, IssuersGetJson.Item item) {
            if (activity != null) {
                // Store merchandise skips the PIN: payMerchandise gets an empty PIN and, for a
                // store issuer, hands off to PaymentList without a server call.
                if (paymentState.issuer.name.equalsIgnoreCase("store")
                        && "MERCHANDISE".equals(paymentState.paymentType)) {
                    payMerchandise("");
                } else {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    pinDialog = new PinInputDialog();
                    pinDialog.showPinInput(fragmentManager, new PinInputDialog.PinListener() {
                        @Override
                        public void onPinEntered(@NonNull String pin) {
                            // Resolved at PIN entry from the issuer selected at that moment;
                            // payBill may still override it.
                            paymentState.paymentMethod = resolvePaymentMethod();

                            // BILL and EVENT share the bill flow; a type not listed sends no
                            // request.
                            switch (paymentState.paymentType) {
                                case "QR":
                                    payQr(pin);
                                    break;
                                case "PREPAID":
                                    payPrepaid(pin);
                                    break;
                                case "BILL":
                                case "EVENT":
                                    payBill(paymentState.billInquiry, pin);
                                    break;
                                case "MERCHANDISE":
                                    payMerchandise(pin);
                                    break;
                                case "TOPUP":
                                    payTransfer(pin);
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }
    };

    private PaymentConfirmDialog.OnPaymentLayoutClickListener confirmationListener = new PaymentConfirmDialog.OnPaymentLayoutClickListener() {
        @Override
        public void onPaymentLayoutClick() {
            // QR payments keep their issuer; for any other type, tapping the payment row opens
            // PaymentConfirmation for a result with the shared paymentState.
            if (!paymentState.paymentType.equals("QR")) {
                ActivityHelper.openActivityWithExtraForResult(activity, PaymentConfirmation.class, PaymentConfirmation.EXTRA_PAYMENT_INFO, paymentState, PaymentConfirmation.REQUEST_CODE_RESULT);
            }
        }
    };

    private PaymentConfirmDialog.OnPromoLayoutClickListener pinListener = new PaymentConfirmDialog.OnPromoLayoutClickListener() {
        @Override
        public void onPromoLayoutClick() {
            if (activity != null) {
                // Opens the promo code input on the activity's fragment manager.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                PromoCodeInputDialog.open(fragmentManager, new PromoCodeInputDialog.OnPromoCodeSubmitListener() {
                    @Override
                    public void onSubmit(@NonNull String promoCode) {

                    }
                });

            }
        }
    };

    private TransactionCallbacks.ProductTransactionCallback productListener = new TransactionCallbacks.ProductTransactionCallback() {
        @Override
        public void onSuccess(ProductTransactionJson.Response response) {
            // A transfer order's code and total are repackaged as a top-up response so the bank
            // list screen can show them, and the paying activity finishes with RESULT_OK.
            if ("transfer".equals(paymentState.paymentMethod)) {
                TopUpJson.Response data = new TopUpJson.Response();
                data.kode_topup = response.data.kode;
                data.amount_topup = response.data.total;
                ActivityHelper.openActivityWithExtra(
                        activity,
                        TopupBankListActivity_.class,
                        BankTransferBaseActivity.requestKey,
                        data
                );
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                // Any status other than "OK" is labelled as failed; the transaction id prefers the
                // top-level trx_id and falls back to the one inside data.
                String result = response.status.equals("OK") ? "Berhasil" : "Gagal";
                TransactionResultPage2.showResult(activity, "Transaksi " + result, "PayAccess Credit",
                        response.data.pre_amount, response.data.fee, response.data.discount,
                        response.data.amount, response.trx_id != null ? response.trx_id : response.data.trx_id,
                        response.data.date_time);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void onError(String error) {
            showTransactionError(error);
        }
    };

    private TransactionCallbacks.PrepaidTransactionCallback prepaidListener = new TransactionCallbacks.PrepaidTransactionCallback() {
        @Override
        public void onSuccess(PrepaidTransactionJson.Response response) {
            // The server's status text is used as the title as it is, and a missing detail gives
            // an empty transaction id; unlike the transfer branches, the activity stays open.
            TransactionResultPage2.showResult(activity, response.status,
                    "Prepaid Payment", response.data.pre_amount, response.data.fee,
                    response.data.discount, response.data.amount,
                    response.detail != null ? response.detail.trxid : "",
                    response.data.date_time);
        }

        @Override
        public void onError(String error) {
            showTransactionError(error);
        }
    };

    private TransactionCallbacks.BillTransactionCallback billListener =
            new TransactionCallbacks.BillTransactionCallback() {
                @Override
                public void onSuccess(BillTransactionJson.Response response) {
                    // Same split as productListener: transfer hands the code and total to the bank
                    // list screen and finishes; otherwise the result page opens and the activity
                    // stays.
                    if ("transfer".equals(paymentState.paymentMethod)) {
                        TopUpJson.Response data = new TopUpJson.Response();
                        data.kode_topup = response.data.kode;
                        data.amount_topup = response.data.total;
                        ActivityHelper.openActivityWithExtra(
                                activity,
                                TopupBankListActivity_.class,
                                BankTransferBaseActivity.requestKey,
                                data
                        );
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        TransactionResultPage2.showResult(activity, response.status,
                                "PayAccess Credit", response.data.pre_amount, response.data.fee,
                                response.data.discount, response.data.amount, response.data.trx_id,
                                response.data.date_time);
                    }
                }

                @Override
                public void onError(String error) {
                    // showBillError uses pinDialog without a null check; it is set here because
                    // payBill is only reached from onPinEntered.
                    showBillError(error);
                }
            };

    // Show payment dialog pop up
    private void showConfirm() {
        // Rows are keyed by label: BIAYA is formatted from description, DISKON from label inside
        // parentheses, and TOTAL from reference turned into text.
        summary.addItem("TRANSAKSI",
                AmountFormatter.format(paymentState.amount));
        summary.addItem("BIAYA",
                AmountFormatter.format(paymentState.description));
        summary.addItem("DISKON",
                "(" + AmountFormatter.format(paymentState.label) + ")");
        summary.addItem("TOTAL", AmountFormatter.format(String.valueOf(paymentState.reference)));
        // Reads selectedIssuer, so showConfirm needs an issuer already chosen by loadIssuers,
        // setIssuer or an earlier run.
        summary.addItem("PAYMENTNAME", selectedIssuer.name);
        confirmDialog.setPaymentItems(summary.getItems());
        // All three listeners are attached before show, so the dialog's button and rows respond as
        // soon as it appears.
        confirmDialog.setProceedListener(confirmListener);
        confirmDialog.setPaymentListener(confirmationListener);
        confirmDialog.setPromoListener(pinListener);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirm promo");
    }

    // Load the payment methods of the issuer group, then the accounts
    private void loadIssuers() {
        issuerClient.fetchIssuerGroups(paymentState.issuerGroupId, new AccountDataLoader.IssuerGroupCallback() {
            @Override
            public void onGroupsLoaded(IssuersGroupJson.Response response) {
                // The first issuer is the default, and any later issuer whose name contains the
                // app_refname string, ignoring case, replaces it, so the last match wins. For [A,
                // X-ref, Y-ref] it picks Y-ref; for [A, B] it picks A. An empty array leaves
                // selectedIssuer unchanged.
                IssuersGetJson.Item[] issuers = response.data.issuers;
                for (int i = 0; i < issuers.length; i++) {
                    IssuersGetJson.Item currentIssuer = issuers[i];
                    if (i == 0 || currentIssuer.name.toLowerCase().contains(activity.getString(R.string.app_refname).toLowerCase())) {
                        selectedIssuer = currentIssuer;
                    }
                }

                // Written into paymentState before accounts load, because accountListener goes on
                // to showConfirm and the later dispatch reads paymentState.issuer.
                paymentState.issuer = selectedIssuer;
                issuerClient.fetchAccounts(accountListener);
            }

            @Override
            public void onError(String error) {
                showTransactionError(error);
            }
        });
    }

    // Pay transfer
    private void payTransfer(String pin) {
        // The name checks are case-insensitive substrings, store before transfer; an issuer
        // matching neither sends nothing. The store path hands paymentState to PaymentList and
        // closes this activity with RESULT_OK.
        if (selectedIssuer.name.toLowerCase().contains("store".toLowerCase())) {
            ActivityHelper.openActivityWithExtraForResult(activity,
                    PaymentList.class,
                    PaymentList.EXTRA_PAYMENT_INFO, paymentState,
                    PaymentList.REQUEST_CODE_PIN);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (selectedIssuer.name.toLowerCase().contains("transfer".toLowerCase())) {
            // The ticket is requested for selectedAccount and the raw amount; topUpListener
            // handles the answer.
            transferClient.requestTicket(selectedAccount.id, paymentState.amount, pin, topUpListener);
        }
    }

    // Pay by QR
    private void payQr(String pin) {
        if (activity != null) {
            QRPaymentJson.Request qrPayment = new QRPaymentJson.Request();

            qrPayment.access_token = LoginJson.Response.getAccessToken(activity);
            // The amount comes from reference, the discount from label and the fee from
            // description, the same fields showConfirm shows as TOTAL, DISKON and BIAYA.
            qrPayment.amount = paymentState.reference;
            qrPayment.merchant_code = paymentState.merchantCode;
            qrPayment.issuer_account_id = selectedAccount.id;
            qrPayment.pin = pin;
            qrPayment.trxid = qrInquiry.data.trxid;
            qrPayment.message = paymentState.note;
            qrPayment.discount = paymentState.label;
            qrPayment.fee = paymentState.description;

            qrClient.payQr(qrPayment, new TransactionCallbacks.QrPaymentCallback() {
                @Override
                public void onSuccess(QRPaymentJson.Response response) {
                    // The result timestamp is the response date and time joined by a space.
                    TransactionResultPage2.showResult(activity,
                            response.status, "QR Payment",
                            response.data.data.amount,
                            response.data.data.fee,
                            response.data.data.discount,
                            response.data.data.total_amount,
                            response.data.requestid,
                            response.data.data.date + " " + response.data.data.time);
                }

                @Override
                public void onError(String error) {
                    DialogHelper.showMessage(activity, ViewUtils.getContentView(activity), error);
                }
            });
        }
    }

    // Pay merchandise
    private void payMerchandise(String pin) {
        // Without a product nothing happens. A store issuer copies the selected issuer and account
        // into paymentState and lets PaymentList continue; any other issuer submits the order with
        // the PIN.
        if (paymentState.productConfirm.product != null) {
            if (paymentState.issuer.name.equalsIgnoreCase("store")) {
                paymentState.issuer = selectedIssuer;
                paymentState.account = selectedAccount;
                ActivityHelper.openActivityWithExtraForResult(
                        activity,
                        PaymentList.class,
                        PaymentList.EXTRA_PAYMENT_INFO,
                        paymentState,
                        PaymentList.REQUEST_CODE_PIN);
            } else {
                ProductConfirm.ProductOrder productOrder = paymentState.productConfirm;
                if (productOrder.product != null) {
                    productClient.submitPayment(paymentState.productInquiry, productOrder,
                            selectedAccount, selectedIssuer, pin, productListener);
                }
            }
        }
    }

    // Resolve the payment method from the selected issuer and the payment type
    private String resolvePaymentMethod() {
        String paymentMethod = null;
        // The order of checks decides the result. An issuer containing app_refname gives credit;
        // otherwise store issuers and every TOPUP or MERCHANDISE payment give offline; only then
        // does a transfer name give transfer; anything else gives null. So a "Bank Transfer"
        // issuer resolves to offline on a TOPUP payment but to transfer on a BILL payment.
        if (selectedIssuer.name.toLowerCase().contains(activity.getString(R.string.app_refname).toLowerCase())) {
            paymentMethod = "credit";
        } else if (selectedIssuer.name.toLowerCase().contains("store")
                || paymentState.paymentType.equals("TOPUP")
                || paymentState.paymentType.equals("MERCHANDISE")) {
            paymentMethod = "offline";
        } else if (selectedIssuer.name.toLowerCase().contains("transfer")) {
            paymentMethod = "transfer";
        }

        return paymentMethod;
    }

    // Pay prepaid
    private void payPrepaid(String pin) {
        PrepaidTransactionJson.Request payment = new PrepaidTransactionJson.Request();
        payment.access_token = LoginJson.Response.getAccessToken(activity);
        payment.pin = pin;
        payment.merchant_code = paymentState.merchantCode;
        payment.product_code = paymentState.productCode;
        payment.syntax = getSyntax();
        // issuer_account_id is set only when accounts are stored locally and one is selected;
        // otherwise the request is sent without it.
        AccountsGetAllJson.Item[] accounts = AccountsGetAllJson.getLocal(activity);
        if (accounts != null && accounts.length > 0 && selectedAccount != null) {
            payment.issuer_account_id = selectedAccount.id;
        }

        PrepaidPaymentRequest prepaidClient = new PrepaidPaymentRequest(activity);
        prepaidClient.pay(payment, prepaidListener, true);
    }

    private void showTransactionError(String error) {
        // PIN failures are found by case-insensitive substrings of the server message; they go to
        // the open PIN dialog when there is one, otherwise to a message on the content view.
        if (error.toLowerCase().contains("wrong pin")
                || error.toLowerCase().contains("maaf pin")) {
            if (pinDialog != null) {
                pinDialog.showError("Password Salah");
            } else {
                DialogHelper.showMessage(activity, ViewUtils.getContentView(activity), "Password Salah");
            }
        } else {
            // Every other error gets the bill-transaction and failed strings as its prefix,
            // whatever the payment type.
            DialogHelper.showMessage(
                    activity,
                    ViewUtils.getContentView(activity),
                    activity.getString(R.string.trx_bill) +
                            " " + activity.getString(R.string.failed) + ": " + error);
        }
    }

    private void showBillError(String error) {
        if (error.toLowerCase().contains("wrong pin")
                || error.toLowerCase().contains("maaf pin")) {
            pinDialog.showError("Password Salah");
        } else {
            DialogHelper.showMessage(
                    activity,
                    ViewUtils.getContentView(activity),
                    activity.getString(R.string.trx_bill) +
                            " " + activity.getString(R.string.failed) + ": " + error);
        }
    }

    /**
     * payPrepaid sends this value, read straight from paymentState, with the request.
     */
    public String getSyntax() {
        return paymentState.syntax;
    }

    /**
     * Keeps selectedIssuer and paymentState.issuer in step and shows the issuer's name in the
     * confirm dialog through applyPromoCode.
     */
    public void setIssuer(IssuersGetJson.Item issuer) {
        selectedIssuer = issuer;
        paymentState.issuer = selectedIssuer;
        applyPromoCode(selectedIssuer.name);
    }

    private void applyPromoCode(String promoCode) {
        confirmDialog.setPaymentName(promoCode);
    }

    /**
     * Both selections must exist to skip loading; with either missing it loads issuers, then
     * accounts, and shows the dialog only if a type-1 account turns up.
     */
    public void startPayment() {
        if (selectedIssuer == null || selectedAccount == null) {
            loadIssuers();
        } else {
            showConfirm();
        }
    }

    /**
     * Has to be called before a QR payment reaches payQr.
     */
    public void setQrInquiry(QRInquiryJson.Response qrInquiry) {
        this.qrInquiry = qrInquiry;
    }
}
