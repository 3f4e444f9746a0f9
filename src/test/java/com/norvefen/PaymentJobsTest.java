/*
 * Checks the payment flows end to end against the test server: QR scans and typed codes, forms the
 * server describes, the shared checkout sheet with its PIN dialog, and the two web payments. Most
 * tests log in as BUDI, reach a screen by storing a route before AppToolbar is built, fill the
 * form, then run checkout, which waits for the confirmation fragment, presses proceed and types
 * the PIN into the next fragment. The outcome is checked on the result page and by the balance the
 * server reports, measured in the assertions from 500000. The view helpers search the activity's
 * window tree depth first.
 */
package com.norvefen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.norvefen.account.AccountItem;
import com.norvefen.account.external.CimbNiagaPaymentConfirm;
import com.norvefen.account.external.CimbNiagaWeb;
import com.norvefen.account.external.ExternalAccountList;
import com.norvefen.balance.TopupBalance;
import com.norvefen.formgen.FGActivity;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.news.detail.NewsDetails;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.product.ProductDetails;
import com.norvefen.qrscan.QRInfo;
import com.norvefen.qrscan.QRScan2;
import com.norvefen.settings2.BiodataNewUI;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.transaction.TransactionResultPage2;
import com.norvefen.transfer.BalanceTransfer;
import com.norvefen.ui.dialog.PaymentConfirmDialog;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.web.WebViewContainer;
import com.norvefen.webtopay.WebToPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR, server forms, the shared checkout and the web payments. */
public class PaymentJobsTest extends AppTest {
    private static final String BUDI = "081234567890";

    private void budi() {
        login(BUDI, "123456");
    }

    /**
     * The route is stored before AppToolbar is built, so the main screen forwards to the routed
     * screen, which next returns to the caller for driving.
     */
    private <T extends Activity> T openRoute(String route, Class<T> screen) {
        AppNavigation.setRoute(app, route, AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup();
        return next(screen);
    }

    /** The first view of this type in the tree (with this text, if given). */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Pre-order, depth-first search: a view is tested before its children, so the outermost
        // match wins. When text is given the view is cast to TextView, so text may only be used
        // with TextView types; a null text matches any view of the type.
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        // Null when nothing in the subtree matches; callers either wait on that or dereference it
        // directly.
        return null;
    }

    private static View root(Activity a) {
        // The decor view is the top of the activity's window, so searches from it cover the
        // content and any bars above it.
        return a.getWindow().getDecorView();
    }

    /** A server form by its route, with its first entry filled. */
    private FGActivity form(String name, String entry) {
        // The form's fields come from the server, so the helper waits until the first EditText
        // exists before typing.
        FGActivity form = openRoute("form/" + name, FGActivity.class);
        await(() -> find(root(form), EditText.class, null) != null);
        // The tiket form has its Lanjut button pressed before the entry is typed into the first
        // EditText.
        if (name.equals("tiket")) clickButton(form, "Lanjut");
        find(root(form), EditText.class, null).setText(entry);
        return form;
    }

    /**
     * The click goes to the label's parent, not the label; if no TextView has this title, find
     * returns null and the call throws.
     */
    private static void clickButton(Activity activity, String title) {
        ((View) find(root(activity), TextView.class, title).getParent()).performClick();
    }

    private View checkoutSheet(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The confirmation sheet is a fragment tagged "confirm promo" that appears only after the
        // server answers.
        await(() -> fm.findFragmentByTag("confirm promo") != null);
        // The root view of the dialog is returned, so callers can search the whole sheet rather
        // than only the proceed button.
        return ((PaymentConfirmDialog) fm.findFragmentByTag("confirm promo")).getDialog().findViewById(R.id.btnProceed).getRootView();
    }

    private PinInputDialog checkout(AppCompatActivity activity, String pin) {
        // Proceed opens the PIN fragment that enterPin then fills.
        checkoutSheet(activity).findViewById(R.id.btnProceed).performClick();
        return enterPin(activity, pin);
    }

    private PinInputDialog enterPin(AppCompatActivity activity, String pin) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The PIN dialog is found by its tag; after a wrong PIN a second call looks the tag up
        // again and gets whichever fragment holds it then.
        await(() -> fm.findFragmentByTag("PIN Input") != null);
        PinInputDialog sheet = (PinInputDialog) fm.findFragmentByTag("PIN Input");
        ((LITextInput) sheet.getView().findViewById(R.id.itemPinInput)).getEditText().setText(pin);
        sheet.getView().findViewById(R.id.btnProceed).performClick();
        // The dialog is returned so a caller can read its error text.
        return sheet;
    }

    private void allowCamera() {
        // These permissions are granted before any QRScan2 is built in the tests that scan.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Each tag goes through the main tab screen to its screen; any other code is a merchant's. */
    @Test
    public void scannedTagsReachTheirScreens() {
        budi();
        allowCamera();
        // Each row pairs a scanned text with the screen it must reach; topup and kodecredit both
        // land on TopupBalance, and QR0001, with no hash prefix, is treated as a merchant code.
        Object[][] tags = {{"#topup:50000", TopupBalance.class}, {"#merchandise:JRS-HOME-24", ProductDetails.class},
                {"#news:1", NewsDetails.class}, {"#tiket:00", FGActivity.class}, {"#profile:00", BiodataNewUI.class},
                {"#kodecredit:KREDIT50", TopupBalance.class}, {"#p2p:085700001111", BalanceTransfer.class},
                {"#web:http://example.com/promo", WebViewContainer.class}, {"QR0001", QRInfo.class}};
        for (Object[] tag : tags) {
            QRScan2 scanner = Robolectric.buildActivity(QRScan2.class, new Intent(app, QRScan2.class)).setup().get();
            // The decoded text is handed to the scanner as a QR result, with no camera input
            // involved.
            scanner.handleResult(new Result((String) tag[0], null, null, BarcodeFormat.QR_CODE));
            // The scanner finishes after every result, whether it forwards through the main screen
            // or opens QRInfo.
            assertTrue(scanner.isFinishing());
            // Every tag except the plain merchant code passes through AppToolbar first.
            if (tag[1] != QRInfo.class) next(AppToolbar.class);
            // The first home tile (Tiket) follows form/tiket through the main tab screen again.
            if (tag[0].equals("#tiket:00")) next(AppToolbar.class);
            // Column 1 holds only Activity subclasses, which the unchecked cast relies on.
            next((Class<? extends Activity>) tag[1]);
        }
    }

    /** A typed code (from the home/qr route; shorter than 5 is refused), then the merchant is paid by QR. */
    @Test
    public void shortTypedCodeIsRefusedThenMerchantIsPaidByQr() {
        budi();
        allowCamera();
        QRScan2 scanner = openRoute("home/qr", QRScan2.class);
        scanner.findViewById(R.id.btnQRInput).performClick();
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.inputQR);
        // Four characters is under the five-character minimum, so the dialog stays, the scanner
        // keeps running and nothing starts.
        code.setText("QR01");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Six characters pass the check, so the same button now opens QRInfo.
        code.setText("QR0001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        QRInfo info = next(QRInfo.class);
        EditText name = info.findViewById(R.id.merchant_code_et);
        // The merchant's name loads from the server into the code field, so the test waits for it
        // before typing an amount.
        await(() -> "Kedai Singo".equals(name.getText().toString()));
        ((EditText) info.findViewById(R.id.amount_et)).setText("25000");
        info.findViewById(R.id.pay_btn).performClick();
        checkout(info, "123456");
        next(TransactionResultPage2.class);
        // Paying 25000 lowers the balance by 26000, so the checkout takes 1000 more than the typed
        // amount.
        assertEquals(500000 - 26000, server.balance(BUDI));
    }

    /** A bill */
    @Test
    public void payBillThroughServerForm() {
        budi();
        // The pln form gets a customer number as its first entry.
        FGActivity form = form("pln", "512345678901");
        clickButton(form, "Cek Tagihan");
        checkout(form, "123456");
        TransactionResultPage2 result = next(TransactionResultPage2.class);
        // The bill's 247500 leaves the balance and shows on the result page as "Rp 247.500", with
        // a dot as thousands separator.
        assertEquals(500000 - 247500, server.balance(BUDI));
        assertEquals("Rp 247.500", ((TextView) result.findViewById(R.id.textTotal)).getText().toString());
    }

    /** Prepaid, through the account selection and the passcode screen */
    @Test
    public void buyPrepaidThroughServerForm() {
        budi();
        FGActivity form = form("pulsa", "081298765432");
        clickButton(form, "Beli");
        // This purchase goes through the account choice and passcode screen via
        // firstAccountWithPin and ends on TransactionResultPage, not TransactionResultPage2.
        firstAccountWithPin(form, "123456");
        next(TransactionResultPage.class);
        // The prepaid purchase costs 10500.
        assertEquals(500000 - 10500, server.balance(BUDI));
    }

    /** A match ticket beyond the balance */
    @Test
    public void ticketBeyondBalanceOpensInsufficientBalanceDialog() {
        // Logs in as the second account, for which the ticket is beyond the balance.
        login("085700001111", "654321");
        FGActivity form = form("tiket", "3573010101900001");
        clickButton(form, "Beli Tiket");
        checkout(form, "654321");
        // The insufficient-balance dialog is recognised by its btnIsiSaldo view; the wait checks
        // that a dialog exists and that it is this one.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnIsiSaldo) != null);
        // The second account's balance reads 75000 after the refusal.
        assertEquals(75000, server.balance("085700001111"));
    }

    /** The summary, the promo dialog, the change of issuer, and the PIN asked again after a wrong one. */
    @Test
    public void checkoutChangesIssuerAndAsksAgainAfterWrongPin() {
        budi();
        FGActivity form = form("pln", "512345678901");
        clickButton(form, "Cek Tagihan");
        View sheet = checkoutSheet(form);
        // The bill total appears somewhere on the sheet.
        assertNotNull(find(sheet, TextView.class, "Rp 247.500"));
        TextView payment = sheet.findViewById(R.id.textPayment);
        // The wallet is the issuer the sheet offers first.
        assertEquals("Arema Wallet", payment.getText().toString());
        sheet.findViewById(R.id.promo_layout).performClick();
        // Tapping the promo row opens a fragment tagged "Promo Code Input"; the test only waits
        // for it to appear.
        await(() -> form.getSupportFragmentManager().findFragmentByTag("Promo Code Input") != null);

        sheet.findViewById(R.id.payment_layout).performClick();
        PaymentConfirmation issuers = next(PaymentConfirmation.class);
        await(() -> find(root(issuers), TextView.class, "Retail Store") != null);
        View row = find(root(issuers), TextView.class, "Retail Store");
        while (row.getId() != R.id.issuer_wrapper) row = (View) row.getParent();
        row.performClick();
        // The issuer choice comes back as an activity result, which Robolectric does not deliver
        // by itself, so the picker's result is handed to the form.
        shadowOf(form).receiveResult(issuers.getIntent(), Activity.RESULT_OK, shadowOf(issuers).getResultIntent());
        assertEquals("Retail Store", payment.getText().toString());

        // A wrong PIN first, to reach the error path.
        TextView error = checkout(form, "111111").getView().findViewById(R.id.errorText);
        // The error text arrives after the server answers, hence the wait.
        await(() -> "Password Salah".equals(error.getText().toString()));
        enterPin(form, "123456");
        next(TransactionResultPage2.class);
        // The balance stays at 500000 because the bill was charged to the chosen issuer instead of
        // the wallet.
        assertEquals(500000, server.balance(BUDI));
    }

    /** Opened by its intent (nothing in the app passes it a payment); the bank page, the polling, the result. */
    @Test
    public void billPaidThroughBankWebPageEndsOnResultPage() {
        budi();
        // A lenient JSON payment describing the same 247500 bill as the form tests, passed in the
        // intent extra named by paramsKey.
        String params = "{payment:{paymentType:BILL,productCode:PLNPOST,amount:247500,billInquiry:{merchant_code:PLN,custid:'512345678901'}}}";
        ExternalAccountList banks = Robolectric.buildActivity(ExternalAccountList.class,
                new Intent(app, ExternalAccountList.class).putExtra(ExternalAccountList.paramsKey, params)).setup().get();
        ListView list = banks.findViewById(R.id.listPaymentMethod);
        // The payment methods load asynchronously, so the loop waits for at least one.
        await(() -> list.getAdapter().getCount() > 0);
        // Clicks the row whose issuer has the bank's name; if no row matches, nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("CIMB Niaga".equals(((AccountItem) list.getAdapter().getItem(i)).issuer.name)) list.performItemClick(null, i, 0);
        CimbNiagaPaymentConfirm confirm = next(CimbNiagaPaymentConfirm.class);
        confirm.findViewById(R.id.btnContinue).performClick();
        enterPin(confirm, "123456");
        CimbNiagaWeb web = next(CimbNiagaWeb.class);
        WebView page = web.findViewById(R.id.webContainer);
        // The bank page is loaded as data with a base URL, so the test waits for that data before
        // reading it.
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The bank's page sends the browser back to the return URL: the WebView starts loading it.
        Matcher back = Pattern.compile("url=([^\"]+)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(back.find());
        // Calling onPageStarted with that URL is how the activity's WebViewClient learns the
        // browser came back.
        shadowOf(page).getWebViewClient().onPageStarted(page, back.group(1), null);
        // Advancing the main looper five seconds lets delayed work, such as the polling the method
        // comment names, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(web::isFinishing);
        // The web screen's result is handed to the confirm screen by hand, as Robolectric does not
        // deliver it.
        shadowOf(confirm).receiveResult(web.getIntent(), Activity.RESULT_OK, shadowOf(web).getResultIntent());
        TransactionResultPage result = next(TransactionResultPage.class);
        assertNotNull(find(root(result), TextView.class, app.getString(R.string.trx_success)));
        // Paid through the bank, so the wallet balance stays at 500000.
        assertEquals(500000, server.balance(BUDI));
    }

    /** The webtopay route loads the page; the page reaching host pay pays; an http route opens the web view. */
    @Test
    public void webToPayLinkPaysFromThePage() {
        budi();
        WebToPayActivity web = openRoute("webtopay://http://shop.example/checkout?token=", WebToPayActivity.class);
        WebView page = web.findViewById(R.id.webContainer);
        // The loaded URL ends with the current access token appended after token=.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("checkout?token=" + LoginJson.Response.getAccessToken(app)));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "apprequest://pay#{\"trxType\":\"shop\",\"trxID\":\"WEB77\",\"product\":\"Syal\",\"amount\":\"75000\",\"msg\":\"Syal Biru\"}");
        enterPin(web, "123456");
        next(TransactionResultPage2.class);
        assertEquals(500000 - 75000, server.balance(BUDI));
        // A plain http route opens WebViewContainer instead of the paying web screen.
        openRoute("http://example.com/tentang", WebViewContainer.class);
    }
}
