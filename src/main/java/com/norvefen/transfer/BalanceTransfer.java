/*
 * Runs a screen that sends wallet balance either to a phone number or to a bank account, switching
 * between the two forms with tabs. Startup is a chain: onCreate wires the views and checks KYC
 * status, an OK status loads the bank list, and onBankListLoaded then runs initPresenters, which
 * shows the terms popup, loads the balance and profile, and builds the bank and note pickers.
 * Proceed validates the active form, fetches accounts, and sends an inquiry for that mode. Its
 * result fills a shared confirmation dialog with a PIN input, and confirming sends the transfer
 * with the first account as issuer. Fields shared across these steps include accounts, bankItems,
 * selectedBankIndex, isHpTransfer and pickForBankAccount.
 */
package com.norvefen.transfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvefen.account.AccountDataLoader;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.AccountBalanceLoader;
import com.norvefen.kyc.BaseKycActivity;
import com.norvefen.kyc.DataVerificationActivity_;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.login.LoginHelper;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.BankListJsonV2;
import com.norvefen.model.restapi.BankTransferInquiryJsonV2;
import com.norvefen.model.restapi.BankTransferJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.model.restapi.StatusKyc;
import com.norvefen.model.restapi.TransferInquiryJson;
import com.norvefen.model.restapi.TransferProcessJson;
import com.norvefen.navigation.TransferRouter;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.topup.PaymentDataProvider;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.transaction.TransactionResultPage2;
import com.norvefen.transaction.TransactionService2;
import com.norvefen.transfer.banklist.BankListPresenter;
import com.norvefen.transfer.banklist.BankListView;
import com.norvefen.transfer.inquiry.BankTransferInquiryPresenter;
import com.norvefen.transfer.inquiry.BankTransferInquiryView;
import com.norvefen.transfer.send.BankTransferPresenter;
import com.norvefen.transfer.send.BankTransferView;
import com.norvefen.ui.dialog.ConfirmationDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ContactPicker;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.Logger;
import com.norvefen.util.PermissionUtil;
import com.norvefen.util.ViewUtils;

import java.util.List;
import java.util.Locale;

/**
 * Implements the three presenter view interfaces, so the bank list, bank inquiry and bank transfer
 * presenters report back through the onBankList*, onInquiry* and onTransfer* methods below.
 */
public class BalanceTransfer extends AppCompatActivity implements BankListView, BankTransferInquiryView, BankTransferView {
    private LinearLayout hpTransferWrapper;
    private AccountDataLoader accountSelector;
    /**
     * Stored by submitInquiry and read again by both submit methods, which take element 0 as the
     * issuing account.
     */
    private AccountsGetAllJson.Item[] accounts;
    private DialogRequest<StatusKyc.Response, Void> kycStatusLoader;
    private ConfirmationDialog confirmDialog;
    /**
     * The signed-in user's own number, taken from the locally stored profile; it feeds the QR code
     * and is distinct from the recipient number in editPhone.
     */
    private String phone;
    private TransactionService2 transferService;
    /**
     * Chooses the active form for validation and for the inquiry type; only setTransferMode writes
     * it.
     */
    private boolean isHpTransfer;
    private View bankView;
    private View hpView;
    private LinearLayout bankTransferWrapper;
    /**
     * Position in bankItems picked in the bank dialog; it supplies bank_code for both the inquiry
     * and the final transfer. validateBankForm requires dest_bank_et to be filled, and in this
     * class only the bank dialog fills it, setting this index at the same time.
     */
    private int selectedBankIndex;
    private EditText destBankEdit;
    private AlertDialog.Builder bankDialogBuilder;
    private AlertDialog.Builder noteDialogBuilder;
    private EditText noteEdit;
    /**
     * Set on each phone book tap so onActivityResult knows whether the picked number goes to the
     * bank form or the phone form.
     */
    private boolean pickForBankAccount;
    private TermsConditionPopup termsPopup;
    private BankTransferInquiryPresenter inquiryPresenter;
    private BankTransferPresenter transferPresenter;
    /**
     * Filled by onBankListLoaded; setupBankDialog and the bank code lookups index into it, so it
     * must be loaded before those run.
     */
    public List<BankListJsonV2.Item> bankItems;
    private AccountBalanceLoader balanceLoader;
    /**
     * On failure or a null response, shows the message and closes the screen after 4000 ms so the
     * snackbar can be read. Status "OK" continues startup by loading the bank list; "ERROR" opens
     * data verification; any other status shows its message and closes the same way.
     */
    private DetailedCallback<StatusKyc.Response, Void> kycStatusCallback = new DetailedCallback<StatusKyc.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus result, @Nullable StatusKyc.Response response, @Nullable Void aVoid, @Nullable String message) {
            if (result != ResultStatus.Success || response == null) {
                DialogHelper.showSnackbar(BalanceTransfer.this, getWindow().getDecorView(), message);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 4000);
                return;
            }

            if ("OK".equals(response.status)) {
                loadBankList();
            } else if ("ERROR".equals(response.status)) {
                // The verification screen's return is handled in onActivityResult under
                // kycRequestCode, which finishes this activity whatever the result code.
                ActivityHelper.openActivityWithExtraForResult(BalanceTransfer.this, DataVerificationActivity_.class, "status", response.message, BaseKycActivity.kycRequestCode);
            } else {
                DialogHelper.showSnackbar(BalanceTransfer.this, getWindow().getDecorView(), response.message);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 4000);
            }
        }
    };
    /**
     * Writes the formatted balance into textBalance; skipped if the content view is gone.
     */
    private SingleResultCallback<String> balanceCallback = new SingleResultCallback<String>() {
        @Override
        public void onResult(@Nullable String result) {
            ViewGroup v = ViewUtils.getContentView(BalanceTransfer.this);
            if (v != null) {
                ViewUtils.setText(v, R.id.textBalance, AmountFormatter.format(result));
            }
        }
    };
    private View.OnClickListener hpTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setTransferMode(true);
        }
    };
    private View.OnClickListener bankTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setTransferMode(false);
        }
    };
    /**
     * Only the visible form is validated; a valid form hides the keyboard and asks for accounts,
     * and the flow continues in accountCallback.
     */
    private View.OnClickListener proceedClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewGroup v = ViewUtils.getContentView(BalanceTransfer.this);
            if (v == null) {
                return;
            }

            boolean isValid = false;

            if (isHpTransfer) {
                isValid = validateHpForm();
            } else {
                isValid = validateBankForm();
            }

            if (isValid) {
                AppUtils.hideKeyboard(BalanceTransfer.this, v);
                // Accounts are fetched on every successful proceed, so each inquiry uses the list
                // returned at that moment.
                accountSelector.fetchAccounts(accountCallback);
            }
        }
    };
    /**
     * The builder stays null until initPresenters runs after the bank list loads, so taps before
     * then do nothing.
     */
    private View.OnClickListener bankDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (bankDialogBuilder != null) {
                bankDialogBuilder.show();
            }
        }
    };
    /**
     * Like the bank picker, this does nothing until initPresenters has built the builder.
     */
    private View.OnClickListener noteDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (noteDialogBuilder != null) {
                noteDialogBuilder.show();
            }
        }
    };
    /**
     * Shared by both phone book icons; the tapped view's id picks the target field. Without
     * contact permission it asks with request code 3, which onRequestPermissionsResult answers by
     * opening the picker.
     */
    private View.OnClickListener phoneBookClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickForBankAccount = v.getId() == R.id.account_phone_book_iv;
            ViewGroup content = ViewUtils.getContentView(BalanceTransfer.this);
            if (content != null) {
                if (!PermissionUtil.hasPermissions(BalanceTransfer.this, PermissionUtil.CONTACTS_PERMISSIONS)) {
                    PermissionUtil.requestPermissionsWithRationale(BalanceTransfer.this, content, PermissionUtil.CONTACTS_PERMISSIONS, 3, "Membutuhkan izin akses kontak");
                } else {
                    ContactPicker.pickContact(BalanceTransfer.this);
                }
            }
        }
    };
    /**
     * Ignores the passed result and reads the stored profile instead, so phone stays null, and
     * getPhone returns an empty string, until a local profile exists.
     */
    private SingleResultCallback<ProfileGetJson.Response> profileCallback = new SingleResultCallback<ProfileGetJson.Response>() {
        @Override
        public void onResult(ProfileGetJson.Response result) {
            ProfileGetJson.Response loadProfileResult = ProfileGetJson.Response.getLocal(BalanceTransfer.this);
            if (loadProfileResult != null) {
                phone = loadProfileResult.phone;
            }
        }
    };
    /**
     * The QR dialog opens only once the user's own phone is known.
     */
    private View.OnClickListener myQrClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = getPhone();
            if (!phone.equals("")) {
                showMyQr();
            }
        }
    };
    /**
     * A null or empty account list stops the flow without a message; errors are shown in a
     * snackbar.
     */
    private AccountDataLoader.AccountsCallback accountCallback = new AccountDataLoader.AccountsCallback() {
        @Override
        public void onError(String msg) {
            DialogHelper.showSnackbar(BalanceTransfer.this, ViewUtils.getContentView(BalanceTransfer.this), msg);
        }

        @Override
        public void onAccountsLoaded(AccountsGetAllJson.Item[] accounts) {
            // submitInquiry indexes accounts[0], so the length check keeps an empty array from
            // reaching it.
            ViewGroup v = ViewUtils.getContentView(BalanceTransfer.this);
            if (v != null && accounts != null && accounts.length > 0) {
                submitInquiry(accounts, v);
            }
        }
    };
    /**
     * Phone-mode inquiry results: success moves on to the confirmation dialog.
     */
    private TransactionCallbacks.TransferInquiryCallback transferInquiryCallback = new TransactionCallbacks.TransferInquiryCallback() {
        @Override
        public void onSuccess(TransferInquiryJson.Response response) {
            showHpConfirm(response);
        }

        @Override
        public void onError(String msg) {
            DialogHelper.showSnackbar(BalanceTransfer.this, ViewUtils.getContentView(BalanceTransfer.this), msg);
        }
    };
    /**
     * Passes the processed transfer's status, amounts, transaction id and time to the shared
     * result page under the label "Transfer Saldo".
     */
    private TransactionCallbacks.TransferProcessCallback transferProcessCallback = new TransactionCallbacks.TransferProcessCallback() {
        @Override
        public void onSuccess(TransferProcessJson.Response response) {
            TransactionResultPage2.showResult(BalanceTransfer.this, response.status, "Transfer Saldo",
                    response.data.wallet_amount, response.data.fee_amount, response.data.discount,
                    response.data.total_amount, response.data.trxid, response.data.date_time);
        }

        @Override
        public void onError(String msg) {
            DialogHelper.showSnackbar(BalanceTransfer.this, ViewUtils.getContentView(BalanceTransfer.this), msg);
        }
    };
    /**
     * While the confirmation dialog is showing, back closes only the dialog; otherwise it leaves
     * the screen.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmDialog.isVisible()) {
                confirmDialog.dismiss();
            } else {
                onBackPressed();
                finish();
            }
        }
    };

    /**
     * Bank inquiry success from inquiryPresenter; the returned data goes straight to the
     * confirmation dialog.
     */
    @Override
    public void onInquiryLoaded(BankTransferInquiryJsonV2.Data data) {
        showBankConfirm(data);
    }

    /**
     * Merges the confirmed inquiry data with the entered PIN, the first account as issuer and the
     * bank code for the current selectedBankIndex. The bank code is read from the selection at
     * submit time, not from the inquiry data.
     */
    private void submitBankTransfer(BankTransferInquiryJsonV2.Data data, String pin) {
        if (data == null || accounts == null) {
            return;
        }

        BankTransferJson.Request request = new BankTransferJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.issuer_account_id = accounts[0].id;
        request.bank_code = bankItems.get(selectedBankIndex).value;
        request.bank_account_number = data.bank_account_number;
        request.phone = data.phone;
        request.name = data.receiver_name;
        request.amount = data.amount;
        request.city = data.city;
        request.note = data.note;
        request.trx_id = data.trxId;
        request.total_amount = data.total_amount;
        request.pin = pin;

        // The outcome comes back through onTransferCompleted or onTransferError.
        transferPresenter.requestTransfer(request);
    }

    @Override
    public void onTransferCompleted(BankTransferJson.Data data) {
        // Status is passed as the fixed "OK", total_amount fills both the amount and total slots,
        // and discount and time are left null.
        TransactionResultPage2.showResult(BalanceTransfer.this, "OK", "Transfer Saldo", data.total_amount, data.fee, null, data.total_amount, data.trxId, null);
    }

    /**
     * Fills the single shared confirmation dialog; setItems, setData and setListener replace
     * whatever a previous inquiry left, so each showing confirms only the latest response. The
     * input item's value reaches onConfirm as the PIN.
     */
    private void showHpConfirm(final TransferInquiryJson.Response response) {
        ConfirmationDialog.ConfirmationBuilder builder = new ConfirmationDialog.ConfirmationBuilder();
        TransferInquiryJson.Data data = response.data;

        builder.addItem("Nomor Handphone", data.target_phone);
        builder.addItem("Nama Pemilik Akun", data.target_fullname);
        builder.addItem("Nominal", AmountFormatter.format(data.amount));
        builder.addItem("Biaya", AmountFormatter.format(data.fee_amount));

        // The message row is added only when the inquiry returned a non-empty message.
        if (!data.message.isEmpty()) {
            builder.addItem("Pesan", data.message);
        }

        builder.addInputItem();
        confirmDialog.setItems(builder.getItems());
        confirmDialog.setData(response);
        confirmDialog.setListener(new ConfirmationDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Object data, String pin) {
                submitHpTransfer(response, pin);
            }
        });

        confirmDialog.show(getSupportFragmentManager(), "confirm");
    }

    /**
     * Builds the phone transfer from the confirmed inquiry response rather than the form fields,
     * so edits made after the inquiry are not sent.
     */
    private void submitHpTransfer(TransferInquiryJson.Response response, String pin) {

        if (response == null || accounts == null) {
            return;
        }


        TransferProcessJson.Request request = new TransferProcessJson.Request();

        request.access_token = LoginJson.Response.getAccessToken(this);
        request.friend_phone = response.data.target_phone;
        request.amount = response.data.amount;
        request.issuer_account_id = accounts[0].id;
        request.pin = pin;

        // An empty message leaves request.message unset instead of sending an empty string.
        if (!response.data.message.isEmpty()) {
            request.message = response.data.message;
        }

        transferService.processTransfer(request, transferProcessCallback);
    }

    /**
     * Keeps the fetched accounts for the later submit step, then builds the inquiry for the active
     * mode from the form fields; the phone and bank requests go through different services.
     */
    private void submitInquiry(AccountsGetAllJson.Item[] accounts, View v) {
        this.accounts = accounts;

        if (isHpTransfer) {
            TransferInquiryJson.Request request = new TransferInquiryJson.Request();

            request.access_token = LoginJson.Response.getAccessToken(this);
            request.phone = ViewUtils.getEditTextValue(v, R.id.editPhone);
            request.amount = ViewUtils.getEditTextValue(v, R.id.editAmount);
            request.issuer_account_id = accounts[0].id;

            String msg = ViewUtils.getEditTextValue(v, R.id.editMessage);
            // As in submitHpTransfer, the message is only attached when the user typed one.
            if (!msg.isEmpty()) {
                request.message = msg;
            }

            transferService.inquireTransfer(request, transferInquiryCallback);
        } else {
            BankTransferInquiryJsonV2.Request request = new BankTransferInquiryJsonV2.Request();
            request.access_token = LoginJson.Response.getAccessToken(this);
            request.issuer_account_id = accounts[0].id;
            // The bank is identified by its value at selectedBankIndex, not by the text shown in
            // dest_bank_et.
            request.bank_code = bankItems.get(selectedBankIndex).value;
            request.bank_account_number = ViewUtils.getEditTextValue(v, R.id.account_no_et);
            request.phone = ViewUtils.getEditTextValue(v, R.id.account_phone_et);
            request.name = ViewUtils.getEditTextValue(v, R.id.account_name_et);
            request.amount = ViewUtils.getEditTextValue(v, R.id.nominal_et);
            request.city = ViewUtils.getEditTextValue(v, R.id.account_city_et);
            request.note = ViewUtils.getEditTextValue(v, R.id.note_et);

            inquiryPresenter.requestInquiry(request);
        }
    }

    /**
     * Same shared dialog as the phone flow, with account, receiver, bank, amount and fee rows; the
     * note row appears only when non-empty.
     */
    private void showBankConfirm(final BankTransferInquiryJsonV2.Data data) {
        ConfirmationDialog.ConfirmationBuilder builder = new ConfirmationDialog.ConfirmationBuilder();

        builder.addItem("Nomor Rekening", data.bank_account_number);
        builder.addItem("Nama Pemilik Akun", data.receiver_name);
        builder.addItem("Bank Tujuan", data.bank_name);
        builder.addItem("Nominal", AmountFormatter.format(data.amount));
        builder.addItem("Biaya", AmountFormatter.format(data.fee));

        if (!data.note.isEmpty()) {
            builder.addItem("Pesan", data.note);
        }

        builder.addInputItem();
        confirmDialog.setItems(builder.getItems());
        confirmDialog.setData(data);
        confirmDialog.setListener(new ConfirmationDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Object item, String pin) {
                submitBankTransfer(data, pin);
            }
        });

        confirmDialog.show(getSupportFragmentManager(), "confirm");
    }

    /**
     * Tab indicators use INVISIBLE so they keep their layout space, while the form wrappers use
     * GONE so the hidden form takes no room; for example, true shows hpView and hpTransferWrapper
     * and collapses the bank form.
     */
    private void setTransferMode(boolean isHp) {
        if (isHp) {
            hpView.setVisibility(View.VISIBLE);
            bankView.setVisibility(View.INVISIBLE);
            hpTransferWrapper.setVisibility(View.VISIBLE);
            bankTransferWrapper.setVisibility(View.GONE);
        } else {
            hpView.setVisibility(View.INVISIBLE);
            bankView.setVisibility(View.VISIBLE);
            hpTransferWrapper.setVisibility(View.GONE);
            bankTransferWrapper.setVisibility(View.VISIBLE);
        }
        isHpTransfer = isHp;
    }

    /**
     * Runs only after the bank list arrives; setupBankDialog must come after bankItems is set,
     * since it builds its adapter from that list.
     */
    private void initPresenters() {
        checkTermsPopup();

        balanceLoader.start(balanceCallback);

        LoginHelper helper = new LoginHelper(this);
        helper.loadProfile(this, profileCallback);

        // The router is created and attached here with this activity and is not kept in a field.
        TransferRouter router = new TransferRouter(this);
        router.attach();

        setupBankDialog();
        setupNoteDialog();
    }


    /**
     * The adapter holds the note options; on click the option is read again by position, which
     * relies on getNoteOptions returning the same list in the same order.
     */
    private void setupNoteDialog() {
        noteDialogBuilder = new AlertDialog.Builder(this);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(PaymentDataProvider.getNoteOptions());

        noteDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                noteEdit.setText(PaymentDataProvider.getNoteOptions().get(which));
            }
        });
    }

    /**
     * Titles come from bankItems in list order, so the clicked position indexes bankItems directly
     * and becomes selectedBankIndex.
     */
    private void setupBankDialog() {
        bankDialogBuilder = new AlertDialog.Builder(this);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(BankListPresenter.extractTitles(bankItems));

        bankDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedBankIndex = which;
                destBankEdit.setText(bankItems.get(which).title);
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the KYC status request with a progress message; the reply goes to kycStatusCallback,
     * which decides whether startup continues.
     */
    private void checkKycStatus() {
        StatusKyc.Request request = new StatusKyc.Request(LoginJson.Response.getAccessToken(this));
        kycStatusLoader.post3(StatusKyc.API, request.createParams(), null, kycStatusCallback, "Checking Kyc Status...", true);
    }

    /**
     * A new presenter is made per call; it reports to onBankListLoaded or onBankListError.
     */
    private void loadBankList() {
        BankListPresenter presenter = new BankListPresenter(this, this);

        BankListJsonV2.Request request = new BankListJsonV2.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);

        presenter.requestBankList(request);
    }

    /**
     * Checks every field instead of stopping at the first, so all errors show at once; focus ends
     * on the last empty field checked. With both empty, both get errors and focus lands on
     * editPhone.
     */
    private boolean validateHpForm() {
        ViewGroup v = ViewUtils.getContentView(this);
        if (v != null) {
            boolean isValid = true;
            String msg = getString(R.string.should_not_be_empty);

            if (ViewUtils.getEditTextValue(v, R.id.editAmount).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.editAmount);
                ViewUtils.showError(v, R.id.editAmount, msg);
                isValid = false;
            }

            if (ViewUtils.getEditTextValue(v, R.id.editPhone).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.editPhone);
                ViewUtils.showError(v, R.id.editPhone, msg);
                isValid = false;
            }

            return isValid;
        }

        // Returns false when there is no content view, so proceed does nothing.
        return false;
    }

    /**
     * Seven required fields, all checked, with focus left on the last empty one in order; for
     * example, if note_et and account_phone_et are empty, both show errors and account_phone_et
     * gets focus.
     */
    private boolean validateBankForm() {
        ViewGroup v = ViewUtils.getContentView(this);
        if (v != null) {
            boolean isValid = true;
            String msg = getString(R.string.should_not_be_empty);

            if (ViewUtils.getEditTextValue(v, R.id.account_no_et).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.account_no_et);
                ViewUtils.showError(v, R.id.account_no_et, msg);
                isValid = false;
            }

            if (ViewUtils.getEditTextValue(v, R.id.dest_bank_et).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.dest_bank_et);
                ViewUtils.showError(v, R.id.dest_bank_et, msg);
                isValid = false;
            }

            if (ViewUtils.getEditTextValue(v, R.id.account_name_et).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.account_name_et);
                ViewUtils.showError(v, R.id.account_name_et, msg);
                isValid = false;
            }

            if (ViewUtils.getEditTextValue(v, R.id.account_city_et).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.account_city_et);
                ViewUtils.showError(v, R.id.account_city_et, msg);
                isValid = false;
            }

            if (ViewUtils.getEditTextValue(v, R.id.note_et).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.note_et);
                ViewUtils.showError(v, R.id.note_et, msg);
                isValid = false;
            }

            if (ViewUtils.getEditTextValue(v, R.id.nominal_et).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.nominal_et);
                ViewUtils.showError(v, R.id.nominal_et, msg);
                isValid = false;
            }

            if (ViewUtils.getEditTextValue(v, R.id.account_phone_et).isEmpty()) {
                ViewUtils.requestEditFocus(v, R.id.account_phone_et);
                ViewUtils.showError(v, R.id.account_phone_et, msg);
                isValid = false;
            }

            return isValid;
        }

        return false;
    }

    /**
     * Shows the terms popup when the flag is missing or false; this class only reads the flag.
     */
    private void checkTermsPopup() {
        Boolean isPopupShowed = SecondaryPrefs.get(this, "BOOL_POPUP_TERMS_COND", Boolean.class);
        if (isPopupShowed == null || !isPopupShowed) {
            termsPopup.showPopup(false);
        }
    }


    // Encodes the user's own phone number as a p2p QR code.
    private Bitmap buildQrBitmap() {
        // Encodes the text as a 512 by 512 QR matrix and copies it pixel by pixel into a bitmap; a
        // WriterException is logged and null is returned.
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap bmp = null;
        try {
            BitMatrix bitMatrix = writer.encode(String.format(Locale.US, "#p2p:%s", getPhone()), BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for a black and white code.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Gives callers an empty string rather than null while the profile is not loaded.
     */
    private String getPhone() {
        return phone == null ? "" : phone;
    }

    /**
     * Sets the recipient field editPhone; it does not change the phone field, which holds the
     * user's own number.
     */
    public void setPhone(String phone) {
        ViewUtils.setEditText(ViewUtils.getContentView(this), R.id.editPhone, phone);
    }

    /**
     * Storing the list before initPresenters matters because setupBankDialog reads bankItems.
     */
    @Override
    public void onBankListLoaded(List<BankListJsonV2.Item> items) {
        this.bankItems = items;

        initPresenters();
    }

    /**
     * Shows the QR in a dialog closed by its own button; the image gets null if encoding failed.
     */
    public void showMyQr() {
        View myQrView = LayoutInflater.from(this).inflate(R.layout.d_my_qr_show_view, null);
        ImageView qrImg = (ImageView) myQrView.findViewById(R.id.img_my_qr);
        qrImg.setImageBitmap(buildQrBitmap());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(myQrView);
        final AlertDialog d = dialogBuilder.create();
        ViewUtils.setClickListener(myQrView, R.id.btnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    @Override
    public void onInquiryError(String error) {
        DialogHelper.showSnackbar(BalanceTransfer.this, ViewUtils.getContentView(BalanceTransfer.this), error);
    }

    @Override
    public void onBankListError(String error) {
        // Shown on the decor view, as in the KYC failure path.
        DialogHelper.showSnackbar(BalanceTransfer.this, getWindow().getDecorView(), error);
    }

    @Override
    public void onTransferError(String error) {
        DialogHelper.showSnackbar(BalanceTransfer.this, ViewUtils.getContentView(BalanceTransfer.this), error);
    }

    /**
     * A picked contact's number has - + . ^ : , and spaces removed, so "+1 555-0100" becomes
     * "15550100", then goes to the field chosen by pickForBankAccount.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ContactPicker.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                String number = ContactPicker.getPhoneNumber(this, contactData);
                if (number == null) return;

                number = number.replaceAll("[-+.^:,]", "");
                number = number.replaceAll(" ", "");

                ViewGroup v = ViewUtils.getContentView(BalanceTransfer.this);
                if (v != null) {
                    if (pickForBankAccount) {
                        ViewUtils.setText(v, R.id.account_phone_et, number);
                    } else {
                        ViewUtils.setText(v, R.id.editPhone, number);
                    }
                }
            }
        } else if (requestCode == BaseKycActivity.kycRequestCode) {
            finish();
        }
    }

    /**
     * Every step before checkKycStatus depends on the content view; when it is missing, setup
     * stops before any listener or service is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_activity_balance_transfer);

        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView == null) {
            return;
        }

        AppUtils.hideKeyboard(this, contentView);

        accountSelector = new AccountDataLoader(this);
        balanceLoader = new AccountBalanceLoader(this, contentView);
        confirmDialog = new ConfirmationDialog();
        transferService = new TransactionService2(BalanceTransfer.this);
        inquiryPresenter = new BankTransferInquiryPresenter(this, this);
        transferPresenter = new BankTransferPresenter(this, this);
        termsPopup = new TermsConditionPopup(this);
        kycStatusLoader = new DialogRequest<>(this, StatusKyc.Response.class);

        ViewUtils.setClickListener(contentView, R.id.btnBack, backClick);
        ViewUtils.setClickListener(contentView, R.id.btnProceed, proceedClick);
        ViewUtils.setClickListener(contentView, R.id.phone_book_iv, phoneBookClick);
        ViewUtils.setClickListener(contentView, R.id.my_qr_wrapper, myQrClick);
        ViewUtils.setClickListener(contentView, R.id.hp_wrapper, hpTabClick);
        ViewUtils.setClickListener(contentView, R.id.bank_wrapper, bankTabClick);
        ViewUtils.setClickListener(contentView, R.id.dest_bank_et, bankDialogClick);
        ViewUtils.setClickListener(contentView, R.id.note_et, noteDialogClick);
        ViewUtils.setClickListener(contentView, R.id.account_phone_book_iv, phoneBookClick);
        // Marks the QR info text as selected, the state a TextView needs to run a marquee.
        ConversionUtils.castOrNull(TextView.class, findViewById(R.id.qr_info_tv)).setSelected(true);

        hpView = ConversionUtils.castOrNull(View.class, findViewById(R.id.hp_view));
        bankView = ConversionUtils.castOrNull(View.class, findViewById(R.id.bank_view));
        hpTransferWrapper = ConversionUtils.castOrNull(LinearLayout.class, findViewById(R.id.hp_transfer_wrapper));
        bankTransferWrapper = ConversionUtils.castOrNull(LinearLayout.class, findViewById(R.id.bank_transfer_wrapper));
        destBankEdit = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.dest_bank_et));
        // Not focusable, so a tap opens the bank picker instead of the keyboard; the note field
        // below is set up the same way.
        destBankEdit.setFocusable(false);
        noteEdit = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.note_et));
        noteEdit.setFocusable(false);

        // Phone transfer is the starting tab.
        setTransferMode(true);

        // Called last so every field and listener exists before the KYC reply arrives.
        checkKycStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balance loading is only started in initPresenters, so it is cancelled at destroy rather
        // than on pause, where nothing would restart it on resume.
        balanceLoader.cancel();
    }

    /**
     * Code 3 matches the request in phoneBookClick; on grant the picker opens, and
     * pickForBankAccount, already set by the tap, routes the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 3) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Logger.logDebug("PermissionUtils", "Contact permissions were granted.");
                ContactPicker.pickContact(BalanceTransfer.this);
            } else {
                DialogHelper.showToast(this, getString(R.string.permission_contact_failed));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
