/*
 * Runs a multi-page generated form: it renders the pages into a ViewFlipper, or into one
 * LinearLayout when mode is 1, wires button and dropdown listeners, and moves between pages while
 * checking inputs and copying entered values into labels. A transaction button resolves its JSON
 * template against the shared FormRegistry into the syntax string. Depending on type and mode, it
 * then notifies the FormListener, opens account selection, runs an issuer, accounts and bill
 * inquiry chain, or sends a prepaid inquiry. A successful inquiry fills paymentData and hands it
 * to the activity's toolbar, and stepIndex must stay in step with the flipper's shown child.
 */
package com.norvefen.formgen;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.arema.apps.R;
import com.norvefen.account.AccountDataLoader;
import com.norvefen.account.AccountSelectionWithPIN;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.bill.BillInquirer;
import com.norvefen.formgen.view.ButtonTag;
import com.norvefen.formgen.view.DropDownElement;
import com.norvefen.formgen.view.FormItem;
import com.norvefen.formgen.view.FormRegistry;
import com.norvefen.formgen.view.FormSectionView;
import com.norvefen.formgen.view.FormView;
import com.norvefen.formgen.view.InputBoxElement;
import com.norvefen.formgen.view.LabelElement;
import com.norvefen.formgen.view.PageElement;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.formgen.FGFormJson;
import com.norvefen.model.formgen.TransactionSyntax;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.IssuersGroupJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PrepaidInquiryJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.transaction.TransactionType2;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.transaction.TransactionType;
import com.norvefen.ui.dialog.ConfirmationDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class FormPresenter {
    /**
     * Values compared with ButtonTag.action in the click listener; any other action is ignored.
     */
    private final static String BACK_ACTION = "back";
    private final static String NEXT_ACTION = "next";
    private final static String CANCEL_ACTION = "cancel";
    private final static String TRANSACTION_ACTION = "transaction";
    /**
     * Values compared with ButtonTag.type in handleAction; any other type leads to no transaction.
     */
    public static final String TRANSACTION_BILL = "bill";
    public static final String TRANSACTION_PREPAID = "prepaid";

    public static final String TRANSACTION_TICKET = "ticket";

    private final FormView formBuilder;
    private final WeakReference<ViewFlipper> flipperRef;
    private final ViewFlipper flipperHolder;
    private final FragmentActivity activity;
    private final LinearLayout container;
    private final FormRegistry formData;
    private FormListener listener;
    private String userInput;
    /**
     * The JSON produced from the pressed button's template. It stays null until a transaction
     * button passes validation, and it is null again if the template cannot be parsed.
     */
    private String syntax;
    /**
     * Zero-based index of the shown page. It indexes both formBuilder.pageElements and the
     * flipper's children, so it changes only together with showNext or showPrevious.
     */
    private int stepIndex;
    /**
     * Mode 1 renders into container and runs inquiries directly. Any other value renders into the
     * flipper and defers to the listener or to account selection.
     */
    private int mode;
    private TransactionType transactionType;
    /**
     * Shared by the prepaid callback and the bill confirmation listener, each of which overwrites
     * the same fields before passing this object to the toolbar.
     */
    private PaymentConfirmation.PaymentInfo paymentData;
    /**
     * Static, so the last list loaded is shared by every FormPresenter instance; submitTransaction
     * uses its first entry as the account id.
     */
    private static AccountsGetAllJson.Item[] accountItems;
    /**
     * Chosen in fetchIssuerAndStart and read by submitTransaction, which sends "" when it is still
     * null.
     */
    private IssuersGetJson.Item issuer;

    /**
     * Passed to BillInquirer by submitTransaction. A success opens the confirmation dialog and an
     * error is shown as a dialog.
     */
    private TransactionCallbacks.BillInquiryCallback transactionCallback
            = new TransactionCallbacks.BillInquiryCallback() {
        @Override
        public void onSuccess(BillInquiryJson.Response billInquiry) {
            showBillConfirmation(billInquiry);
        }

        @Override
        public void onError(String errorMsg) {
            DialogHelper.showDialog(activity, "Error", errorMsg, null);
        }
    };

    private DetailedCallback<PrepaidInquiryJson.Response, Void> prepaidCallback
            = new DetailedCallback<PrepaidInquiryJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable PrepaidInquiryJson.Response result, @Nullable Void nothing, @Nullable String message) {
            // Only a successful call whose body reports "OK" (case-insensitive) updates
            // paymentData. A successful call with any other status changes nothing, and a failed
            // call shows the message.
            if (status == ResultStatus.Success && result != null) {
                if ("OK".equalsIgnoreCase(result.status)) {
                    // The prepaid response is stored in the same slots the bill flow uses: amount
                    // goes to amount, fee to description, discount to label and total_amount to
                    // reference.
                    paymentData.amount = String.valueOf(result.data.amount);
                    paymentData.description = String.valueOf(result.data.fee);
                    paymentData.label = String.valueOf(result.data.discount);
                    paymentData.reference = String.valueOf(result.data.total_amount);
                    paymentData.syntax = getSyntax();
                    paymentData.merchantCode = getMerchantCode();
                    paymentData.productCode = getProductCode();
                    paymentData.paymentType = "PREPAID";
                    paymentData.issuerGroupId = "transaksipilihan";
                    paymentData.prepaidInquiry = result;
                    updateToolbar();
                }
            } else {
                String title = String.valueOf(activity.getTitle());
                // For example, a failure message "timeout" produces "Product inquiry <failed
                // text>: timeout", where the middle part comes from R.string.failed.
                String msg = "Product inquiry " + activity.getString(R.string.failed) + ": " + message;

                DialogHelper.showMessage(activity, title, msg);
            }
        }

    };

    /**
     * Nothing is drawn here; render must run before the view returned by getCurrentView has any
     * content.
     */
    public FormPresenter(FragmentActivity parent, FGFormJson formJson, int mode) {
        this.activity = parent;
        // flipperHolder keeps the flipper alive for the presenter's lifetime. render, showNext and
        // goBack still read it through flipperRef.
        this.flipperHolder = new ViewFlipper(parent);
        this.flipperRef = new WeakReference<>(flipperHolder);
        this.formBuilder = new FormView(parent, formJson);
        this.formData = new FormRegistry();
        this.paymentData = new PaymentConfirmation.PaymentInfo();
        this.container = new LinearLayout(parent);
        this.mode = mode;
    }

    /**
     * A new listener is made on each call. Views whose tag is not a ButtonTag, or whose action is
     * empty, do nothing when clicked.
     */
    private final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonTag tag = ConversionUtils.castOrNull(ButtonTag.class, view.getTag());
                if (tag == null || TextUtils.isEmpty(tag.action)) return;

                switch (tag.action) {
                    case NEXT_ACTION:
                        showNext();
                        break;
                    case TRANSACTION_ACTION:
                        handleAction(tag);
                        break;
                    case BACK_ACTION:
                        goBack();
                        break;
                    case CANCEL_ACTION:
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Advances only if the flipper is still reachable, the current page passes validation and
     * stepIndex is below the child count. Otherwise the click has no effect.
     */
    private void showNext() {
        ViewFlipper flipper = this.flipperRef.get();
        if (flipper != null && validateCurrentPage() && stepIndex < flipper.getChildCount()) {
            flipper.setOutAnimation(activity, R.anim.d_slide_out_half_to_left);
            flipper.setInAnimation(activity, R.anim.d_slide_in_half_from_right);
            flipper.showNext();
            stepIndex++;
            AppUtils.hideKeyboard(activity, flipper);

            // Runs after the move so that labels on the new page show what was typed or chosen on
            // earlier pages.
            refreshFieldValues();
        }
    }

    /**
     * bindItemListeners reads formData, so it runs after setData has given the registry to the
     * builder. If the weak flipper reference is empty in the default mode, nothing is rendered,
     * but the data and listeners are still bound.
     */
    public void render() {
        switch (mode) {
            // mode 1 renders the form into a single container instead of the flipper
            case 1:
                formBuilder.render(container, createClickListener(), mode, null);
                break;
            default:
                if (flipperRef.get() != null) {
                    formBuilder.render(flipperRef.get(), createClickListener(), mode, null);
                }
                break;
        }
        formBuilder.setData(formData);
        bindItemListeners();
    }

    /**
     * Shared by every parent dropdown. When a parent changes, each dependent dropdown selects the
     * first list item whose key equals the parent's selected value and refreshes. For example,
     * with parent value "A" and dependent keys [X, A, A], the dependent's selectedIndex becomes 1.
     * A dependent with no matching key keeps its current selection.
     */
    private final AdapterView.OnItemSelectedListener itemSelectedListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            String parentRef = ConversionUtils.castOrNull(String.class, adapterView.getTag());
            // The tag is the registry key set in bindItemListeners, so untagged spinners are
            // skipped.
            if (parentRef == null || TextUtils.isEmpty(parentRef)) return;

            ArrayList<DropDownElement> deps = formData.dependents.get(parentRef);
            DropDownElement parent = formData.dropDowns.get(parentRef);

            if (deps == null || parent == null) return;

            String parentValue = parent.selectedItem().value;
            for (DropDownElement dep : deps) {
                if (dep.dropDown.list_items == null) continue;

                for (int i = 0; i < dep.dropDown.list_items.length; i++) {
                    if (dep.dropDown.list_items[i].key.equals(parentValue)) {
                        dep.selectedIndex = i;
                        dep.refreshItems();
                        break;
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Only dropdowns listed as parents in formData.dependents get the listener. Tagging each
     * spinner with its registry key lets the single shared listener find its dependents.
     */
    private void bindItemListeners() {
        for (Map.Entry<String, ArrayList<DropDownElement>> entry : formData.dependents.entrySet()) {
            DropDownElement parent = formData.dropDowns.get(entry.getKey());
            Spinner spinner = parent.spinnerRef.get();
            spinner.setOnItemSelectedListener(itemSelectedListener);
            spinner.setTag(entry.getKey());
        }
    }

    public void setListener(FormListener listener) {
        this.listener = listener;
    }

    public void onBillInquiry(BillInquiryJson.Response result) {
        listener.onInquiryResult(result, transactionType);
    }

    public void setUserInput(String userVal) {
        this.userInput = userVal;
    }

    /**
     * Returns container in mode 1 and the flipper otherwise. It is null only if the weak reference
     * has been cleared.
     */
    @Nullable
    public View getCurrentView() {
        View v;
        switch (mode) {
            case 1:
                v = container;
                break;
            default:
                v = flipperRef.get();
                break;
        }
        return v;
    }

    /**
     * Matches by substring, not equality, so "userid" also matches a key such as "cust_userid".
     * The first matching key whose EditText still exists wins, in the map's iteration order. It
     * returns null when nothing matches.
     */
    public String getFieldValue(String lblRef) {
        for (Map.Entry<String, InputBoxElement> entry : formData.inputs.entrySet()) {
            if (!entry.getKey().contains(lblRef)) continue;

            EditText inputText = entry.getValue().inputRef.get();
            if (inputText != null) return inputText.getText().toString();
        }
        return null;
    }

    public String getMerchantCode() {
        return formBuilder.form.__merchant_code_value;
    }

    public String getProductCode() {
        return formBuilder.form.__product_code_value;
    }

    /**
     * Taken from the title of the form's first page and shown as provider, operator or company in
     * the bill confirmation.
     */
    public String getBillerName() {
        return formBuilder.firstPageTitle();
    }

    public String getSyntax() {
        return syntax;
    }

    /**
     * The toolbar is updated only when the hosting activity implements AppToolbar; otherwise
     * paymentData is filled but not shown.
     */
    private void updateToolbar() {
        AppToolbar toolbar = ConversionUtils.castOrNull(AppToolbar.class, activity);
        if (toolbar != null) {
            toolbar.setPaymentInfo(this.paymentData);
        }
    }

    /**
     * The order matters: validate the page, let the builder resolve codes into formData, then
     * resolve the template, so that references read current values. If validation fails, syntax
     * keeps its previous value and nothing is sent.
     */
    private void handleAction(ButtonTag tag) {
        if (validateCurrentPage()) {
            bindFormData();
            syntax = FormTemplateResolver.resolveJsonVariables(tag.template, formData);

            switch (tag.type) {
                case TRANSACTION_BILL:
                    // In mode 1 a bill runs the issuer, accounts and inquiry chain for group
                    // "transaksipilihan". Otherwise it records the type and hands control to the
                    // listener.
                    if (mode == 1) {
                        fetchIssuerAndStart(TransactionType.PayBill, "transaksipilihan");
                    } else {
                        startForm(TransactionType.PayBill);
                    }
                    break;
                case TRANSACTION_PREPAID:
                    if (mode == 1) {
                        // In mode 1 a prepaid purchase is priced at once. Otherwise the account
                        // selection screen is opened for a result, which the activity receives.
                        inquirePrepaid();
                    } else {
                        openAccountSelection();
                    }
                    break;

                case TRANSACTION_TICKET:
                    if (mode == 1) {
                        fetchIssuerAndStart(TransactionType.Ticket, "tiketpertandingan");
                    } else {
                        startForm(TransactionType.Ticket);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * transactionType must be set before the listener is called, because onBillInquiry later
     * reports it. setListener must have been called beforehand.
     */
    private void startForm(TransactionType type) {
        this.transactionType = type;

        listener.onFormReady(this);
    }

    /**
     * The first issuer is the default, and any later issuer whose name contains
     * R.string.app_refname (case-insensitive) replaces it, so the last match wins. For example,
     * with [A, B, C] where B and C match, C is chosen. An empty list leaves issuer unchanged.
     */
    private void fetchIssuerAndStart(final TransactionType type, String groupId) {
        AccountDataLoader loader = new AccountDataLoader(activity);
        loader.fetchIssuerGroups(groupId, new AccountDataLoader.IssuerGroupCallback() {
            @Override
            public void onGroupsLoaded(IssuersGroupJson.Response result) {
                IssuersGetJson.Item[] items = result.data.issuers;
                for (int i = 0; i < items.length; i++) {
                    final IssuersGetJson.Item item = items[i];
                    if (i == 0 || item.name.toLowerCase().contains(activity.getString(R.string.app_refname).toLowerCase())) issuer = item;
                }

                FormPresenter.this.issuer = FormPresenter.this.issuer;

                // The chain goes on to load accounts only after the issuer groups have loaded; an
                // error stops it with a dialog.
                fetchAccounts(type);
            }

            @Override
            public void onError(String errorMsg) {
                DialogHelper.showDialog(FormPresenter.this.activity, "Error", errorMsg, null);
            }
        });
    }

    /**
     * Null items end the chain without a message. Otherwise the list is cached in the static field
     * and the inquiry is sent.
     */
    private void fetchAccounts(final TransactionType type) {
        AccountDataLoader loader = new AccountDataLoader(activity);
        loader.fetchAccounts(new AccountDataLoader.AccountsCallback() {
            @Override
            public void onAccountsLoaded(AccountsGetAllJson.Item[] items) {
                if (items != null) {
                    accountItems = items;
                    submitTransaction(type);
                }
            }

            @Override
            public void onError(String errorMsg) {
                DialogHelper.showDialog(activity, "Error", errorMsg, null);
            }
        });
    }

    /**
     * Builds the inquiry with fallbacks. The user id comes from a field whose key contains
     * "userid", or else from the parsed syntax. The phone comes from a matching field, then the
     * syntax, then the locally stored profile. The account and issuer ids become "" when they are
     * missing.
     */
    private void submitTransaction(TransactionType type) {
        BillInquirer inquirer = new BillInquirer(activity);
        String accountId = accountItems != null && accountItems.length > 0 ? accountItems[0].id : "";
        String syntax = getSyntax();
        TransactionSyntax model = TransactionSyntax.createFrom(syntax);
        String userId = getFieldValue("userid");
        String phone = getFieldValue("phone");
        String issuerId = issuer != null ? issuer.id : "";

        if (TextUtils.isEmpty(userId) && model != null) userId = model.userid;
        if (TextUtils.isEmpty(phone) && model != null) phone = model.phone;
        if (TextUtils.isEmpty(phone)) {
            ProfileGetJson.Response me = ProfileGetJson.Response.getLocal(activity);
            if (me != null) phone = me.phone;
        }

        inquirer.inquire(type, getMerchantCode(), getProductCode(), phone, userId, accountId, issuerId, syntax, transactionCallback);
    }

    /**
     * The type parsed from the syntax picks the first two rows. An unmatched type returns before
     * any dialog, and a null response shows nothing.
     */
    private void showBillConfirmation(final BillInquiryJson.Response response) {
        if (response != null) {
            final ConfirmationDialog.ConfirmationBuilder builder = new ConfirmationDialog.ConfirmationBuilder();
            TransactionType2 type = TransactionType2.fromString(getSyntax());
            switch (type) {
                case PLN:
                    builder.addItem("Name", response.billname);
                    builder.addItem("User ID", response.custid);
                    break;
                case Operator:
                    builder.addItem("Operator", getBillerName());
                    builder.addItem("Phone Number", response.custid);
                    break;
                case Internet:
                    builder.addItem("Provider", getBillerName());
                    builder.addItem("Customer ID", response.custid);
                    break;
                case PayTV:
                    builder.addItem("Provider", getBillerName());
                    builder.addItem("Customer ID", response.custid);
                    break;
                case Installment:
                    builder.addItem("Company", getBillerName());
                    builder.addItem("Customer ID", response.custid);
                    break;
                case None:
                    builder.addItem("Bill Name", getBillerName());
                    builder.addItem("Customer ID", response.custid);
                    break;
                default:
                    return;
            }

            builder.addItem("Billing Month", response.billing_month);
            String custInfo = response.custinfo;
            // Literal backslash-n sequences in custinfo become real line breaks; an empty or null
            // value is passed through unchanged.
            builder.addItem("Customer Info", !TextUtils.isEmpty(custInfo) ? custInfo.replace("\\n", "\n") : custInfo);
            String total = AmountFormatter.format(response.total_amount);

            // Bill names that contain this marker get an amount, fee and discount breakdown before
            // the total; all other bills show only the total.
            if(response.billname.contains("BPJS")){
                String amt = AmountFormatter.format(response.amount);
                String adminFee = AmountFormatter.format(response.fee);
                String discount = AmountFormatter.format(response.discount);

                builder.addItem("Jumlah Tagihan", amt);
                builder.addItem("Biaya", adminFee);
                builder.addItem("Diskon", discount);
                builder.addItem("Total", total);
            } else {
                builder.addItem("Total", total);
            }

            ConfirmationDialog dialog = new ConfirmationDialog();
            dialog.setItems(builder.getItems());
            dialog.setData(response);
            // On confirm, the inquired amounts are copied into paymentData in the same slot order
            // as the prepaid flow and shown on the toolbar.
            dialog.setListener(new ConfirmationDialog.OnConfirmListener() {
                @Override
                public void onConfirm(Object data, String pin) {
                    paymentData.amount = response.amount;
                    paymentData.description = response.fee;
                    paymentData.label = response.discount;
                    paymentData.reference = response.total_amount;
                    paymentData.syntax = getSyntax();
                    paymentData.merchantCode = getMerchantCode();
                    paymentData.productCode = getProductCode();
                    paymentData.paymentType = "BILL";
                    paymentData.issuerGroupId = "transaksipilihan";
                    paymentData.billInquiry = response;
                    updateToolbar();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "confirm");
        }
    }

    private void openAccountSelection() {
        ActivityHelper.openActivityForResult(activity, AccountSelectionWithPIN.class, AccountSelectionWithPIN.requestCode);
    }

    /**
     * Takes the issuer account from the locally cached accounts, not from accountItems. When no
     * accounts are cached, issuer_account_id is left unset.
     */
    private void inquirePrepaid() {
        PostRequest<PrepaidInquiryJson.Response, Void> prepaidInquiry
                = new PostRequest<>(activity, PrepaidInquiryJson.Response.class);
        PrepaidInquiryJson.Request prepaidInquiryData = new PrepaidInquiryJson.Request();
        prepaidInquiryData.access_token = LoginJson.Response.getAccessToken(activity);
        prepaidInquiryData.merchant_code = getMerchantCode();
        prepaidInquiryData.product_code = getProductCode();
        prepaidInquiryData.syntax = getSyntax();
        AccountsGetAllJson.Item[] items = AccountsGetAllJson.getLocal(activity);
        if (items != null && items.length > 0)
            prepaidInquiryData.issuer_account_id = items[0].id;

        // The reply is handled by prepaidCallback.
        prepaidInquiry.send("/transaction/prepaid/inquiry",
                prepaidInquiryData.createParams(), null, prepaidCallback);
    }

    /**
     * Each label is linked to an input id. The text of a live EditText is preferred; otherwise a
     * non-empty dropdown title is used. When neither applies, the label keeps its old text.
     */
    private void refreshFieldValues() {
        for (Map.Entry<LabelElement, String> entry : formData.labels.entrySet()) {
            LabelElement item = entry.getKey();
            TextView label = item.labelRef.get();

            if (label != null) {
                String inputId = entry.getValue();

                InputBoxElement input = formData.inputs.get(inputId);
                if (input != null) {
                    EditText textInput = input.inputRef.get();
                    if (textInput != null) {
                        label.setText(textInput.getText().toString());
                        continue;
                    }
                }

                DropDownElement dropDownElement = formData.dropDowns.get(inputId);
                if (dropDownElement != null) {
                    String dropDownValue = dropDownElement.selectedTitle();
                    if (!TextUtils.isEmpty(dropDownValue))
                        label.setText(dropDownValue);
                }
            }
        }
    }

    private void bindFormData() {
        formBuilder.resolveCodes(formData);
    }

    /**
     * An out-of-range stepIndex returns false, which blocks both showNext and handleAction. The &=
     * operator, unlike &&, still runs validate on every input after one fails, so all invalid
     * fields are checked.
     */
    private boolean validateCurrentPage() {
        if (stepIndex < 0 || stepIndex >= formBuilder.pageElements.size())
            return false;

        PageElement page = formBuilder.pageElements.get(stepIndex);
        boolean isPass = true;

        for (FormSectionView section : page.sections) {
            for (FormItem item : section.items) {
                InputBoxElement inputElement = ConversionUtils.castOrNull(InputBoxElement.class, item);
                if (inputElement != null) {
                    isPass &= inputElement.validate();
                }
            }
        }

        return isPass;
    }

    /**
     * On the first page, or when the flipper can no longer be reached, going back closes the
     * activity.
     */
    public void goBack() {
        ViewFlipper flipper = this.flipperRef.get();
        if (flipper != null && stepIndex > 0) {
            flipper.setOutAnimation(activity, R.anim.d_slide_out_half_to_right);
            flipper.setInAnimation(activity, R.anim.d_slide_in_half_from_left);
            flipper.showPrevious();
            stepIndex--;
            AppUtils.hideKeyboard(activity, flipper);
        } else
            activity.finish();
    }

    /**
     * onFormReady is called by startForm in modes other than 1, and onInquiryResult is called only
     * through onBillInquiry.
     */
    public interface FormListener {
        void onFormReady(FormPresenter presenter);
        void onInquiryResult(BillInquiryJson.Response result, TransactionType type);
    }



}
