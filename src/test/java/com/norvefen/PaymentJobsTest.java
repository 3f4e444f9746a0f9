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
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.norvefen.account.AccountItem;
import com.norvefen.account.AccountSelectionWithPIN;
import com.norvefen.account.external.CimbNiagaPaymentConfirm;
import com.norvefen.account.external.CimbNiagaWeb;
import com.norvefen.account.external.ExternalAccountList;
import com.norvefen.balance.TopupBalance;
import com.norvefen.formgen.FGActivity;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.BillInquiryJson;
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
import com.norvefen.ui.numpad.PasscodeInput;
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

/** Issue 10, J27–J32: QR, server forms, the shared checkout and the web payments. */
public class PaymentJobsTest extends AppTest {

    /** Proceeds in the checkout sheet, then types the PIN in the PIN sheet. */
    private PinInputDialog checkout(AppCompatActivity activity, String pin) {
        FragmentManager fm = activity.getSupportFragmentManager();
        await(() -> fm.findFragmentByTag("confirm promo") != null);
        PaymentConfirmDialog sheet = (PaymentConfirmDialog) fm.findFragmentByTag("confirm promo");
        sheet.getDialog().findViewById(R.id.btnProceed).performClick();
        return enterPin(activity, pin);
    }

    private PinInputDialog enterPin(AppCompatActivity activity, String pin) {
        FragmentManager fm = activity.getSupportFragmentManager();
        await(() -> fm.findFragmentByTag("PIN Input") != null);
        PinInputDialog pinSheet = (PinInputDialog) fm.findFragmentByTag("PIN Input");
        View view = pinSheet.getView();
        ((LITextInput) view.findViewById(R.id.itemPinInput)).getEditText().setText(pin);
        view.findViewById(R.id.btnProceed).performClick();
        return pinSheet;
    }

    @Test
    public void payMerchantByQr() {
        login("081234567890", "123456");
        QRInfo info = Robolectric.buildActivity(QRInfo.class, new Intent(app, QRInfo.class)
                .putExtra(QRInfo.EXTRA_MERCHANT_CODE, new Gson().toJson("QR0001"))).setup().get();
        EditText name = info.findViewById(R.id.merchant_code_et);
        await(() -> "Kedai Singo".equals(name.getText().toString()));
        ((EditText) info.findViewById(R.id.amount_et)).setText("25000");
        info.findViewById(R.id.pay_btn).performClick();
        checkout(info, "123456");
        next(TransactionResultPage2.class);
        assertEquals(500000 - 26000, server.balance("081234567890"));
    }

    private FGActivity openForm(String name) {
        AppNavigation.setRoute(app, "form/" + name, AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup();
        FGActivity form = next(FGActivity.class);
        await(() -> find(form.getWindow().getDecorView(), EditText.class, null) != null);
        return form;
    }

    /** The first view of this type in the tree (with this text, if given). */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickButton(Activity activity, String title) {
        ((View) find(activity.getWindow().getDecorView(), TextView.class, title).getParent()).performClick();
    }

    @Test
    public void payBillThroughServerForm() {
        login("081234567890", "123456");
        FGActivity form = openForm("pln");
        find(form.getWindow().getDecorView(), EditText.class, null).setText("512345678901");
        clickButton(form, "Cek Tagihan");
        checkout(form, "123456");
        next(TransactionResultPage2.class);
        assertEquals(500000 - 247500, server.balance("081234567890"));
    }

    @Test
    public void ticketBeyondBalanceOpensInsufficientBalanceDialog() {
        login("085700001111", "654321");
        FGActivity form = openForm("tiket");
        clickButton(form, "Lanjut");
        find(form.getWindow().getDecorView(), EditText.class, null).setText("3573010101900001");
        clickButton(form, "Beli Tiket");
        checkout(form, "654321");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnIsiSaldo) != null);
        assertEquals(75000, server.balance("085700001111"));
    }

    @Test
    public void buyPrepaidThroughServerForm() {
        login("081234567890", "123456");
        FGActivity form = openForm("pulsa");
        find(form.getWindow().getDecorView(), EditText.class, null).setText("081298765432");
        clickButton(form, "Beli");
        AccountSelectionWithPIN accounts = next(AccountSelectionWithPIN.class);
        ListView list = accounts.findViewById(R.id.listPaymentMethod);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        PasscodeInput passcode = next(PasscodeInput.class);
        for (char c : "123456".toCharArray()) passcode.findViewById(R.id.numpadPasscode).findViewWithTag(String.valueOf(c)).performClick();
        passcode.findViewById(R.id.btnRight).performClick();
        shadowOf(accounts).receiveResult(passcode.getIntent(), Activity.RESULT_OK, shadowOf(passcode).getResultIntent());
        shadowOf(form).receiveResult(accounts.getIntent(), Activity.RESULT_OK, shadowOf(accounts).getResultIntent());
        next(TransactionResultPage.class);
        assertEquals(500000 - 10500, server.balance("081234567890"));
    }

    @Test
    public void checkoutChangesIssuerAndAsksAgainAfterWrongPin() {
        login("081234567890", "123456");
        FGActivity form = openForm("pln");
        find(form.getWindow().getDecorView(), EditText.class, null).setText("512345678901");
        clickButton(form, "Cek Tagihan");
        FragmentManager fm = form.getSupportFragmentManager();
        await(() -> fm.findFragmentByTag("confirm promo") != null);
        View sheet = ((PaymentConfirmDialog) fm.findFragmentByTag("confirm promo")).getDialog().findViewById(R.id.layoutContent);
        assertNotNull(find(sheet, TextView.class, "Rp 247.500"));
        TextView payment = ((View) sheet.getParent()).findViewById(R.id.textPayment);
        assertEquals("Arema Wallet", payment.getText().toString());

        ((View) sheet.getParent()).findViewById(R.id.promo_layout).performClick();
        await(() -> fm.findFragmentByTag("Promo Code Input") != null);

        payment.performClick();
        ((View) payment.getParent()).performClick();
        PaymentConfirmation issuers = next(PaymentConfirmation.class);
        await(() -> find(issuers.getWindow().getDecorView(), TextView.class, "Retail Store") != null);
        View row = find(issuers.getWindow().getDecorView(), TextView.class, "Retail Store");
        while (row.getId() != R.id.issuer_wrapper) row = (View) row.getParent();
        row.performClick();
        shadowOf(form).receiveResult(issuers.getIntent(), Activity.RESULT_OK, shadowOf(issuers).getResultIntent());
        assertEquals("Retail Store", payment.getText().toString());

        PinInputDialog pin = checkout(form, "111111");
        TextView error = pin.getView().findViewById(R.id.errorText);
        await(() -> "Password Salah".equals(error.getText().toString()));
        enterPin(form, "123456");
        next(TransactionResultPage2.class);
        assertEquals(500000, server.balance("081234567890"));
    }

    /** J27: each tag goes through the main tab screen to its screen; any other code is a merchant's. */
    @Test
    public void scannedTagsReachTheirScreens() {
        login("081234567890", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Object[][] tags = {{"#topup:50000", TopupBalance.class}, {"#merchandise:JRS-HOME-24", ProductDetails.class},
                {"#news:1", NewsDetails.class}, {"#tiket:00", FGActivity.class}, {"#profile:00", BiodataNewUI.class},
                {"#kodecredit:AREMA50", TopupBalance.class}, {"#p2p:085700001111", BalanceTransfer.class},
                {"#web:http://example.com/promo", WebViewContainer.class}, {"QR0001", QRInfo.class}};
        for (Object[] tag : tags) {
            QRScan2 scanner = Robolectric.buildActivity(QRScan2.class, new Intent(app, QRScan2.class)).setup().get();
            scanner.handleResult(new Result((String) tag[0], null, null, BarcodeFormat.QR_CODE));
            assertTrue(scanner.isFinishing());
            if (tag[1] != QRInfo.class) next(AppToolbar.class);
            next((Class<? extends Activity>) tag[1]);
        }
    }

    /** J27: the typed code, opened from the home/qr route; a code shorter than 5 is refused. */
    @Test
    public void typedCodeShorterThanTheFormAllowsIsRefused() {
        login("081234567890", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppNavigation.setRoute(app, "home/qr", AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup();
        QRScan2 scanner = next(QRScan2.class);
        scanner.findViewById(R.id.btnQRInput).performClick();
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.inputQR);
        code.setText("QR01");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        code.setText("QR0001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(scanner.isFinishing());
        next(QRInfo.class);
    }

    @Test
    public void webToPayLinkPaysFromThePage() {
        login("081234567890", "123456");
        AppNavigation.setRoute(app, "webtopay://http://shop.example/checkout?token=", AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup();
        WebToPayActivity web = next(WebToPayActivity.class);
        WebView page = web.findViewById(R.id.webContainer);
        assertEquals("http://shop.example/checkout?token=" + LoginJson.Response.getAccessToken(app), shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "apprequest://pay#{\"trxType\":\"shop\",\"trxID\":\"WEB77\",\"product\":\"Syal\",\"amount\":\"75000\",\"msg\":\"Syal Biru\"}");
        enterPin(web, "123456");
        next(TransactionResultPage2.class);
        assertEquals(500000 - 75000, server.balance("081234567890"));

        AppNavigation.setRoute(app, "http://example.com/tentang", AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup();
        next(WebViewContainer.class);
    }

    @Test
    public void billPaidThroughBankWebPageEndsOnResultPage() {
        login("081234567890", "123456");
        BillInquiryJson.Response bill = new BillInquiryJson.Response();
        bill.merchant_code = "PLN";
        bill.custid = "512345678901";
        bill.amount = bill.total_amount = "247500";
        ExternalAccountList.AccountSelection2 params = new ExternalAccountList.AccountSelection2();
        params.payment = new PaymentConfirmation.PaymentInfo();
        params.payment.paymentType = "BILL";
        params.payment.productCode = "PLNPOST";
        params.payment.amount = "247500";
        params.payment.billInquiry = bill;
        ExternalAccountList banks = Robolectric.buildActivity(ExternalAccountList.class, new Intent(app, ExternalAccountList.class)
                .putExtra(ExternalAccountList.paramsKey, new Gson().toJson(params))).setup().get();
        ListView list = banks.findViewById(R.id.listPaymentMethod);
        await(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("CIMB Niaga".equals(((AccountItem) list.getAdapter().getItem(i)).issuer.name)) list.performItemClick(null, i, 0);
        CimbNiagaPaymentConfirm confirm = next(CimbNiagaPaymentConfirm.class);
        confirm.findViewById(R.id.btnContinue).performClick();
        enterPin(confirm, "123456");
        CimbNiagaWeb web = next(CimbNiagaWeb.class);
        WebView page = web.findViewById(R.id.webContainer);
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        Matcher back = Pattern.compile("url=([^\"]+)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(back.find());
        shadowOf(page).getWebViewClient().onPageStarted(page, back.group(1), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(web::isFinishing);
        shadowOf(confirm).receiveResult(web.getIntent(), Activity.RESULT_OK, shadowOf(web).getResultIntent());
        TransactionResultPage result = next(TransactionResultPage.class);
        assertNotNull(find(result.getWindow().getDecorView(), TextView.class, app.getString(R.string.trx_success)));
        assertEquals(500000, server.balance("081234567890"));
    }
}
