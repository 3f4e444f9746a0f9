/*
 * Runs the top-up flows against AppTest's server. Each test logs in and reaches a screen, either
 * by routing AppToolbar to TopupBalance or by building a screen directly. From there it goes
 * through PaymentConfirmation's issuer list, the PIN or credit-code sheet, and the stepwise
 * transfer screens. openTopup must come before checkout or enterPin. Every screen that returns a
 * result needs result to hand it to its caller. Balances are read both from the server and from
 * the screen, where amounts use dots for thousands, so 70000 shows as Rp 70.000.
 */
package com.norvefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.account.AccountSelection;
import com.norvefen.balance.TopupBalance;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.paymentaccount.PaymentList;
import com.norvefen.topup.ConfirmationActivity_;
import com.norvefen.topup.IsiSaldo1;
import com.norvefen.topup.IsiSaldo2;
import com.norvefen.topup.IsiSaldo3;
import com.norvefen.topup.SevenEleven;
import com.norvefen.topup.TopUpList;
import com.norvefen.topup.bankTransfer.TopupBankListActivity_;
import com.norvefen.topup.bni.BniTopUp2;
import com.norvefen.topup.finnet.TopUpFinnet2Activity;
import com.norvefen.topup.finnet.TopUpFinnetActivity;
import com.norvefen.topup.finnet.help.HelpChooserActivity;
import com.norvefen.topup.finnet.help.MainHelpActivity;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.numpad.PasscodeInput;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance, top-up, credit codes and the other top-up screens. */
public class TopupJobsTest extends AppTest {
    /**
     * The account every test logs in with. The assertions show the server holding 500000 for it at
     * the start.
     */
    private static final String BUDI = "081234567890";

    /** Opens TopupBalance through the main screen's route, as a link, a push or a scanned code does. */
    private TopupBalance openTopup(String route) {
        login(BUDI, "123456");
        // The route is set before AppToolbar is built, so the toolbar follows it on start and
        // opens TopupBalance.
        AppNavigation.setRoute(app, route, AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup();
        TopupBalance topup = next(TopupBalance.class);
        // The balance shows up only after loading, so this waits until the 500.000 start balance
        // is on screen.
        await(() -> text(topup, R.id.txtAccountBalance).contains("500.000"));
        return topup;
    }

    /** TopupBalance's "add" with the amount in the field, up to the issuer list of PaymentConfirmation. */
    private RecyclerView checkout(TopupBalance topup) {
        topup.findViewById(R.id.btnAddBalance).performClick();
        PaymentConfirmation pay = next(PaymentConfirmation.class);
        RecyclerView list = pay.findViewById(R.id.issuer_rv);
        // Four issuer rows must be laid out before the tests click them by index: 0 is bank
        // transfer and 1 is retail store.
        await(() -> list.getChildCount() == 4);
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the shown PIN / credit-code sheet and proceeds; returns the sheet. */
    private View enterPin(FragmentActivity a, String pin) {
        // The sheet is a fragment that appears after the click, so it is awaited by its tag before
        // its views are used.
        await(() -> a.getSupportFragmentManager().findFragmentByTag("PIN Input") != null);
        View sheet = a.getSupportFragmentManager().findFragmentByTag("PIN Input").getView();
        TextView field = ((LITextInput) sheet.findViewById(R.id.itemPinInput)).getEditText();
        // null keeps whatever is already in the field, as when a route has filled in a credit
        // code.
        if (pin != null) field.setText(pin);
        sheet.findViewById(R.id.btnProceed).performClick();
        return sheet;
    }

    /** Hands the finished activity's result back to its caller, as Android does. */
    private void result(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        // Robolectric doesn't pass results between separately built activities, so the callee's
        // result code and data are delivered here by hand.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void topsUpByBankTransfer() {
        TopupBalance topup = openTopup("topup/50000");
        // The first-run intro pages through the wallet banners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, topup.findViewById(R.id.topup_intro_fl).getVisibility());
        assertEquals(3, ((ViewPager) topup.findViewById(R.id.tutor_vp)).getAdapter().getCount());
        assertTrue(text(topup, R.id.tutorial_text_tv).startsWith("Ini adalah dompet digital"));
        assertEquals("Rp 50.000", text(topup, R.id.inputBalance));
        // The +20rb button adds 20000, so 50.000 becomes 70.000.
        topup.findViewById(R.id.btnAdd20rb).performClick();
        assertEquals("Rp 70.000", text(topup, R.id.inputBalance));
        RecyclerView list = checkout(topup);
        list.getChildAt(0).findViewById(R.id.issuer_wrapper).performClick(); // "Bank Transfer"
        AlertDialog late = ShadowAlertDialog.getLatestAlertDialog(); // outside 06:59-21:01 only
        // When the late-hours warning shows, its positive button lets the flow go on to the PIN
        // sheet.
        if (late != null && late.isShowing()) late.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enterPin((FragmentActivity) list.getContext(), "123456");
        TopupBankListActivity_ bank = next(TopupBankListActivity_.class);
        // Only the digits of the unique code are kept, and the amount to pay ends in them: code
        // 123 gives Rp 70.123.
        String code = text(bank, R.id.unique_code_tv).replaceAll("\\D", "");
        assertEquals("Rp 70." + code, text(bank, R.id.amount_to_pay_tv));
    }

    @Test
    public void refusesAnEmptyAmount() {
        TopupBalance topup = openTopup("topup");
        // With no amount in the route the field stays empty, so the click only shows the message
        // and starts no screen.
        topup.findViewById(R.id.btnAddBalance).performClick();
        assertEquals("Jumlah atau Kode kosong.", shownMessage(topup));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void topsUpAtARetailStore() {
        TopupBalance topup = openTopup("topup/25000");
        RecyclerView list = checkout(topup);
        list.getChildAt(1).findViewById(R.id.issuer_wrapper).performClick(); // "Retail Store"
        PaymentList stores = next(PaymentList.class);
        ListView storeList = stores.findViewById(R.id.list);
        assertEquals(4, storeList.getAdapter().getCount());
        // Clicks the row view the adapter builds, so the row's own click listener runs, not the
        // ListView's item click.
        storeList.getAdapter().getView(0, null, storeList).performClick();
        ConfirmationActivity_ done = next(ConfirmationActivity_.class);
        assertEquals("Rp 25.000", text(done, R.id.amount_to_pay_tv));
        // The store payment gets a 12-digit transaction number.
        assertTrue(text(done, R.id.transaction_number_tv).matches("\\d{12}"));
    }

    @Test
    public void redeemsACreditCodeOnce() {
        TopupBalance topup = openTopup("topup/credit-code/KREDIT50");
        enterPin(topup, null); // the route filled the code in
        // The server balance is checked first, then the screen: 500000 plus the code's 50000 gives
        // 550000.
        await(() -> server.balance(BUDI) == 550000);
        await(() -> text(topup, R.id.txtAccountBalance).contains("550.000"));
        topup.findViewById(R.id.txtCreditCodeLink).performClick();
        View used = enterPin(topup, "KREDIT50");
        // A second use of the same code is refused, with the error shown on the sheet.
        await(() -> ((TextView) used.findViewById(R.id.errorText)).getText().toString().contains("sudah pernah digunakan"));
        enterPin(topup, "NOSUCHCODE");
        await(() -> ((TextView) used.findViewById(R.id.errorText)).getText().toString().contains("tidak valid"));
        // Neither refused code changed the balance.
        assertEquals(550000, server.balance(BUDI));
    }

    @Test
    public void topsUpFromTheWalletRowByTransfer() {
        login(BUDI, "123456");
        AccountSelection.SelectionArgs args = new AccountSelection.SelectionArgs();
        args.allowDefault = false;
        args.allowNewAccount = false;
        // AccountSelection reads its options as Gson JSON under argsKey; both flags are off for
        // this pick.
        Intent intent = new Intent(app, AccountSelection.class).putExtra(AccountSelection.argsKey, new Gson().toJson(args));
        AccountSelection accounts = Robolectric.buildActivity(AccountSelection.class, intent).setup().get();
        ListView rows = accounts.findViewById(R.id.listPaymentMethod);
        await(() -> rows.getAdapter().getCount() > 0);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnIsiSaldo).performClick();
        TopUpList topUpList = next(TopUpList.class);
        ListView methods = topUpList.findViewById(R.id.listTopUp);
        // performItemClick calls the list's item listener, and row 0 is the method that leads to
        // IsiSaldo1.
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, 0);
        IsiSaldo1 step1 = next(IsiSaldo1.class);
        ((TextView) step1.findViewById(R.id.inputSaldoPersijaCredit)).setText("100000");
        step1.findViewById(R.id.btnNext).performClick();
        PasscodeInput pin = next(PasscodeInput.class);
        // Each numpad key is found by a tag equal to its digit, so the passcode is typed key by
        // key.
        for (char c : "123456".toCharArray()) pin.findViewById(R.id.numpadPasscode).findViewWithTag(String.valueOf(c)).performClick();
        pin.findViewById(R.id.btnRight).performClick();
        // The passcode result goes back to IsiSaldo1, which then opens IsiSaldo2.
        result(step1, pin);
        IsiSaldo2 step2 = next(IsiSaldo2.class);
        String code = text(step2, R.id.txtKodeTransfer);
        // As with the bank transfer, the transfer code forms the last digits: code 345 gives Rp
        // 100.345.
        assertEquals("Rp 100." + code, text(step2, R.id.txtTopUpAmount));
        step2.findViewById(R.id.btnTransferDone).performClick();
        IsiSaldo3 step3 = next(IsiSaldo3.class);
        step3.findViewById(R.id.btnOK).performClick();
        // IsiSaldo3's OK result, once handed to IsiSaldo2, closes it too.
        result(step2, step3);
        assertTrue(step2.isFinishing());
    }

    @Test
    public void otherTopupScreensWorkWhenStarted() {
        login(BUDI, "123456");
        BniTopUp2 bni = Robolectric.buildActivity(BniTopUp2.class).setup().get();
        // The button's listener is set later than setup, so the click waits until it is there.
        await(() -> bni.findViewById(R.id.btnTransferDone).hasOnClickListeners());
        bni.findViewById(R.id.btnTransferDone).performClick();
        next(IsiSaldo3.class);

        SevenEleven seven = Robolectric.buildActivity(SevenEleven.class).setup().get();
        seven.findViewById(R.id.btnBack).performClick();
        assertTrue(seven.isFinishing());

        TopUpFinnetActivity finnet = Robolectric.buildActivity(TopUpFinnetActivity.class).setup().get();
        ((android.widget.RadioGroup) finnet.findViewById(R.id.amount_rg)).getChildAt(2).performClick();
        finnet.findViewById(R.id.btnNext).performClick();
        TopUpFinnet2Activity code = next(TopUpFinnet2Activity.class);
        assertEquals("Rp 100.000", text(code, R.id.txtTopUpAmount));
        assertTrue(text(code, R.id.txtKodeTransfer).matches("\\d{12}"));
        code.findViewById(R.id.help_tv).performClick();
        MainHelpActivity help = next(MainHelpActivity.class);
        ListView channels = help.findViewById(R.id.listAccount);
        // A null view is enough because the item listener works from the position. Row 0 is the
        // Bank channel, with seven entries.
        channels.performItemClick(null, 0, 0);
        HelpChooserActivity bank = next(HelpChooserActivity.class);
        assertEquals("Bank", text(bank, R.id.title_tv));
        assertEquals(7, ((ListView) bank.findViewById(R.id.listAccount)).getAdapter().getCount());
    }
}
