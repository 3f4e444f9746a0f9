/*
 * Covers transfers to a phone and to a bank account, and the older bank menu route. Also covers
 * the personal QR, the identity check with a fake camera, transaction history and deleting a
 * payment account, all against AppTest's server. Two accounts are used: 081234567890 starts at
 * 500000 and can transfer, while 085700001111 is not yet verified. home logs in and builds
 * AppToolbar; openTransfer and transferScreen wait until BalanceTransfer has its bank data;
 * proceed, choose and acceptTerms drive its dialogs and sheets. Results between screens are passed
 * by returnResult, and idle or idleFor move the main looper so delayed UI appears.
 */
package com.norvefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.arema.apps.R;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvefen.account.*;
import com.norvefen.api.PostRequest;
import com.norvefen.congrats.Congrats;
import com.norvefen.image.imagecrop.CropImage;
import com.norvefen.kyc.DataVerificationActivity_;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.menugen.MGActivityAny;
import com.norvefen.model.restapi.*;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.paymentaccount.PaymentAccount;
import com.norvefen.qrscan.QRScan2;
import com.norvefen.report.*;
import com.norvefen.transaction.*;
import com.norvefen.transfer.BalanceTransfer;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.PermissionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.*;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Transfers, my QR, identity check, history and payment accounts. */
public class TransferJobsTest extends AppTest {
    private AppToolbar home(String phone, String passcode) {
        login(phone, passcode);
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class).setup().get();
        // Waits until the transfer button can be found in the toolbar's content.
        await(() -> main.findViewById(R.id.btnTransferSaldo) != null);
        return main;
    }

    private BalanceTransfer transferScreen() {
        BalanceTransfer t = next(BalanceTransfer.class);
        // bankItems stays null until the screen has loaded it, and the forms are used only after
        // that.
        await(() -> t.bankItems != null);
        return t;
    }

    private BalanceTransfer openTransfer() {
        home("081234567890", "123456").findViewById(R.id.btnTransferSaldo).performClick();
        return transferScreen();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks an item of the list dialog that a click on the view opens. */
    private static void choose(Activity a, int id, int item) {
        a.findViewById(id).performClick();
        // Idling the looper lets the list dialog show before it is taken as the latest dialog.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
    }

    /** Proceeds and confirms the confirmation sheet with the PIN. */
    private void proceed(BalanceTransfer t, String pin) {
        t.findViewById(R.id.btnProceed).performClick();
        // The confirmation sheet is a DialogFragment added after the first click, so it is awaited
        // by its "confirm" tag before the PIN goes into its dialog.
        await(() -> t.getSupportFragmentManager().findFragmentByTag("confirm") != null);
        Dialog d = ((DialogFragment) t.getSupportFragmentManager().findFragmentByTag("confirm")).getDialog();
        ((LITextInput) d.findViewById(R.id.itemPinInput)).getEditText().setText(pin);
        d.findViewById(R.id.btnProceed).performClick();
    }

    /** The terms popup shows a second after the screen is ready; ticking the box closes it. */
    private static void acceptTerms(BalanceTransfer t) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(t.findViewById(R.id.popup_terms_condition).isShown());
        ((CheckBox) t.findViewById(R.id.cb_terms_condition)).setChecked(true);
        t.findViewById(R.id.btn_next_terms_condition).performClick();
        // Once closed the popup must be hidden; later transfer screens in the same test don't show
        // it again.
        assertFalse(t.findViewById(R.id.popup_terms_condition).isShown());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands the result of the finished screen back to the screen that opened it. */
    private static void returnResult(Activity caller, Activity done) {
        // Unlike TopupJobsTest.result, this doesn't check that the finished screen is finishing.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void idle() {
        // Runs only the tasks already due; unlike idleFor it doesn't move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transfersToUserByPhone() {
        BalanceTransfer t = openTransfer();
        acceptTerms(t);

        type(t, R.id.editPhone, "085700001111");
        type(t, R.id.editAmount, "25000");
        proceed(t, "123456");
        assertEquals("Rp 25.000", text(next(TransactionResultPage2.class), R.id.textTotal));
        // 500000 less 25000 leaves 475000. The receiver ends at 100000, so it started at 75000.
        assertEquals(475000, server.balance("081234567890"));
        assertEquals(100000, server.balance("085700001111"));
    }

    @Test
    public void unknownPhoneShowsServerMessage() {
        BalanceTransfer t = openTransfer();
        type(t, R.id.editPhone, "089999999999");
        type(t, R.id.editAmount, "1000");
        // No terms or PIN step here: proceeding with an unregistered number brings back the
        // server's message.
        t.findViewById(R.id.btnProceed).performClick();
        await(() -> "Nomor tujuan 089999999999 belum terdaftar".equals(shownMessage(t)));
        // The refused attempt leaves the sender's 500000 untouched.
        assertEquals(500000, server.balance("081234567890"));
    }

    @Test
    public void transfersToBankAccount() {
        BalanceTransfer t = openTransfer();
        // Switches the form to a bank account. The list choices go by index: bank 1 and note 0.
        t.findViewById(R.id.bank_wrapper).performClick();
        choose(t, R.id.dest_bank_et, 1);
        choose(t, R.id.note_et, 0);
        type(t, R.id.account_no_et, "1234567890");
        type(t, R.id.account_name_et, "Andi Wijaya");
        type(t, R.id.account_city_et, "Malang");
        type(t, R.id.nominal_et, "100000");
        type(t, R.id.account_phone_et, "081311112222");
        proceed(t, "123456");
        // The total adds a 6500 fee: 100000 + 6500 = 106500, and 500000 − 106500 leaves 393500.
        assertEquals("Rp 106.500", text(next(TransactionResultPage2.class), R.id.textTotal));
        assertEquals(393500, server.balance("081234567890"));
    }

    @Test
    public void myQrOpensTransferToMe() throws Exception {
        BalanceTransfer t = openTransfer();
        acceptTerms(t);
        t.findViewById(R.id.my_qr_wrapper).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.img_my_qr)).getDrawable()).getBitmap();
        // ZXing's luminance source takes the ARGB pixels row by row, width times height of them.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))));
        // The QR holds the user's own phone after the #p2p: prefix.
        assertEquals("#p2p:081234567890", read.getText());

        // Passing the decoded result to the scanner goes through AppToolbar to a transfer screen
        // with that phone filled in.
        Robolectric.buildActivity(QRScan2.class).setup().get().handleResult(read);
        next(AppToolbar.class);
        BalanceTransfer toMe = transferScreen();
        assertEquals("081234567890", text(toMe, R.id.editPhone));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(toMe.findViewById(R.id.popup_terms_condition).isShown()); // the terms show once
    }

    private static File cameraDir() {
        // DCIM/Camera under the public external storage. The identity test points that storage at
        // this directory's grandparent.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** The device's camera: the capture writes the given image to the requested output. */
    private void photo(DataVerificationActivity_ kyc, int addView) throws Exception {
        kyc.findViewById(addView).performClick();
        idle();
        // Take photo opens the "Select Identity Card" sheet, and its ktp_tv choice sends the
        // camera intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_tv).performClick();
        idle();
        ((DialogFragment) kyc.getSupportFragmentManager().findFragmentByTag("Select Identity Card")).getDialog()
                .findViewById(R.id.ktp_tv).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        // The app names the output file. The test writes a 640x480 JPEG at quality 90 under that
        // name in DCIM/Camera, so the app's Uri must end with a file name that lives there.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(cameraDir(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns RESULT_OK with no data intent, so the app has only the file it asked
        // for to go on.
        shadowOf(kyc).receiveResult(camera, Activity.RESULT_OK, null);
        CropImage crop = next(CropImage.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        returnResult(kyc, crop);
    }

    @Test
    public void verifiesIdentityBeforeTransfer() throws Exception {
        AppToolbar main = home("085700001111", "654321");
        main.findViewById(R.id.btnTransferSaldo).performClick();
        next(BalanceTransfer.class); // KYC not verified: the check opens the identity screen
        DataVerificationActivity_ kyc = next(DataVerificationActivity_.class);
        assertEquals("Akun Anda belum terverifikasi, silakan lengkapi data verifikasi", shownMessage(kyc));
        kyc.findViewById(R.id.terms_condition_tv).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_terms_condition)).getText().toString().startsWith("Syarat dan Ketentuan"));

        // Camera and storage permissions are granted up front so that no permission request stops
        // the flow.
        shadowOf(app).grantPermissions(PermissionUtil.STORAGE_AND_CAMERA_PERMISSIONS);
        // Registering an activity for ACTION_IMAGE_CAPTURE gives the capture intent an app to
        // resolve to.
        ResolveInfo camera = new ResolveInfo(); // the device's camera app
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "com.example.camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, DCIM/Camera lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(cameraDir().getParentFile().getParentFile().toPath());
        cameraDir().mkdirs();
        photo(kyc, R.id.add_identity_iv);
        photo(kyc, R.id.add_photo_iv);
        kyc.findViewById(R.id.process_btn).performClick();
        // Sending both photos is answered with the "being processed" message.
        await(() -> "Data verifikasi telah dikirim dan sedang diproses".equals(shownMessage(kyc)));

        main.findViewById(R.id.btnTransferSaldo).performClick();
        BalanceTransfer again = next(BalanceTransfer.class);
        // Once the data is sent, a new transfer attempt shows the processing notice.
        await(() -> "Verifikasi data Anda sedang diproses".equals(shownMessage(again)));
    }

    /** The home tile's bank menu, the bank's inquiry, a wrong PIN refused, then the transfer. */
    @Test
    public void legacyBankTransferFromHomeTile() {
        AppToolbar main = home("081234567890", "123456");
        ViewGroup grid = main.findViewById(R.id.gridCuratedService);
        // The tiles appear after loading; four are expected, and the fourth (index 3) must be
        // Bank.
        await(() -> grid.getChildCount() == 4);
        assertEquals("Bank", ((TextView) grid.getChildAt(3).findViewById(R.id.text)).getText().toString());
        grid.getChildAt(3).performClick();
        MGActivityAny menu = next(MGActivityAny.class);
        // The menu's ListView is found by position: content, its first child, that child's first
        // child, then child 1.
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((ListView) page.getChildAt(1)).performItemClick(null, 0, 0);   // Transfer Bank
        idle();
        BankTransfer bank = next(BankTransfer.class);
        Spinner banks = bank.findViewById(R.id.dropdownBank);
        // The bank list must hold four entries before index 3 is picked.
        await(() -> banks.getCount() == 4);
        banks.setSelection(3);
        type(bank, R.id.inputBankAccountNumber, "5566778899");
        type(bank, R.id.inputTransferAmount, "45000");
        bank.findViewById(R.id.btnRight).performClick();
        BankTransferConfirm confirm = next(BankTransferConfirm.class);
        // item3 of the confirm screen shows the account holder name from the bank's inquiry.
        await(() -> texts(confirm.findViewById(R.id.item3)).contains("NASABAH BRI"));

        confirm.findViewById(R.id.btnRight).performClick();
        firstAccountWithPin(confirm, "111111");
        // The wrong PIN 111111 is refused with the failure message, and the balance stays at
        // 500000.
        await(() -> String.valueOf(shownMessage(confirm)).startsWith("Gagal transfer bank. "));
        assertEquals(500000, server.balance("081234567890"));
        confirm.findViewById(R.id.btnRight).performClick();
        firstAccountWithPin(confirm, "123456");
        next(Congrats.class);
        // The right PIN takes 45000 plus a 6500 fee: 500000 − 51500 = 448500.
        assertEquals(500000 - 45000 - 6500, server.balance("081234567890"));
    }

    /** A transfer through the app's own request, as the transfer screen sends it. */
    private void send(String from, String pin, String to, String amount) {
        login(from, pin);
        TransferProcessJson.Request r = new TransferProcessJson.Request();
        // The access token saved by login goes into the request.
        r.access_token = LoginJson.Response.getAccessToken(app);
        r.friend_phone = to;
        r.amount = amount;
        r.pin = pin;
        // A one-element array lets the callback lambda set the flag. It is set whatever status the
        // reply carries.
        boolean[] done = {false};
        new PostRequest<TransferProcessJson.Response, Void>(app, TransferProcessJson.Response.class)
                .post2(TransferProcessJson.API, r.createParams(), null, (st, res, p, url) -> done[0] = true);
        // Waiting for the callback puts each transfer on the server before the next step.
        await(() -> done[0]);
    }

    @Test
    public void historyFiltersWhatServerLogged() {
        // 5000 goes to 081234567890 and then 7000 comes from it, so its history holds two items.
        send("085700001111", "654321", "081234567890", "5000");
        send("081234567890", "123456", "085700001111", "7000");
        home("081234567890", "123456").findViewById(R.id.btnLaporan).performClick();
        Report_ report = next(Report_.class);
        ListView list = report.findViewById(R.id.list_item);
        await(() -> list.getCount() == 2);
        TabLayout tabs = report.findViewById(R.id.tab);
        // Tab 1 keeps only the 7000 it sent, and tab 2 only the 5000 it received.
        tabs.getTabAt(1).select();
        assertEquals(1, list.getCount());
        assertEquals("7000", ((TransactionLogJson.Item) list.getAdapter().getItem(0)).amount);
        tabs.getTabAt(2).select();
        assertEquals("5000", ((TransactionLogJson.Item) list.getAdapter().getItem(0)).amount);

        report.findViewById(R.id.layoutContent).performClick();
        ReportDuration_ period = next(ReportDuration_.class);
        period.findViewById(R.id.last_one_month_wrapper).performClick();
        // The period screen's result is handed back by hand. With the last month picked, the list
        // shows both items again and the label reads last_one_month.
        returnResult(report, period);
        assertEquals(2, list.getCount());
        assertEquals(report.getString(R.string.last_one_month), text(report, R.id.duration_tv));
    }

    @Test
    public void deletesPaymentAccountWithPasscode() {
        // The route is set before login and before the toolbar starts, so AppToolbar opens
        // PaymentAccount.
        AppNavigation.setRoute(app, "home/account", null);
        login("085700001111", "654321");
        ActivityController<AppToolbar> main = Robolectric.buildActivity(AppToolbar.class).setup();
        PaymentAccount accounts = next(PaymentAccount.class);
        await(() -> text(accounts, R.id.textAccountCount).equals("Akun Terdaftar (2)"));
        RecyclerView list = accounts.findViewById(R.id.listAccount);
        // RecyclerView binds only the rows in view, so row 1 is scrolled to and awaited before its
        // holder is read.
        list.scrollToPosition(1);
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Dompet Mitra", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        row.performClick();
        AccountDetails2 details = next(AccountDetails2.class);
        details.findViewById(R.id.btnHapus).performClick();
        PasscodeInput pin = next(PasscodeInput.class);
        for (char c : "654321".toCharArray()) pin.findViewById(R.id.numpadPasscode).findViewWithTag(String.valueOf(c)).performClick();
        pin.findViewById(R.id.btnRight).performClick();
        // The passcode's result goes to AccountDetails2, which then deletes the account.
        returnResult(details, pin);
        await(() -> "Akun anda sudah dihapus.".equals(shownMessage(details)));

        AppNavigation.setRoute(app, "home/account", null);
        // With the route set again, pausing and resuming the toolbar makes it open PaymentAccount
        // once more.
        main.pause().resume();
        PaymentAccount after = next(PaymentAccount.class);
        // One of the two accounts is left after the deletion.
        await(() -> text(after, R.id.textAccountCount).equals("Akun Terdaftar (1)"));
    }
}
