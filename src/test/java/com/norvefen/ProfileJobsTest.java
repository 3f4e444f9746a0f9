/*
 * Exercises the profile and settings screens against the test server, always as BUDI, who is
 * logged in before each test. Edits follow one pattern: open the screen, change fields, press
 * save, answer PasscodeInput through passcode, wait in awaitSaved for the saved message, then read
 * the stored user back from the server through saved. Screens that return results are chained by
 * hand with returnResult, because Robolectric records started activities and results without
 * delivering them. The helpers at the end find views, start activities with explicit intents,
 * register a share target and answer date and image pickers.
 */
package com.norvefen;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.arema.apps.R;
import com.facebook.share.model.*;
import com.facebook.share.widget.*;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norvefen.api.SecureHttpClient;
import com.norvefen.image.imagecrop.CropImage;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.paymentaccount.PaymentAccount;
import com.norvefen.referral.Referral;
import com.norvefen.settings.*;
import com.norvefen.settings2.*;
import com.norvefen.share.*;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.ui.web.WebViewContainer;
import com.norvefen.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.time.Duration;
import java.util.StringJoiner;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profile and photo, address, settings, bank account, legacy editor, referral, help, Facebook share. */
public class ProfileJobsTest extends AppTest {
    /**
     * The account every test edits and then reads back from the server.
     */
    private static final String BUDI = "081234567890";

    @Before
    public void logIn() {
        // Runs before each test, so every screen opens with a session.
        login(BUDI, "123456");
    }

    @Test
    public void editsProfileFromRouteAndReadsItBack() {
        // The route is stored before AppToolbar is built, so the main screen forwards to
        // BiodataNewUI.
        AppNavigation.setRoute(app, "profile", AppToolbar.class);
        start(AppToolbar.class);
        BiodataNewUI bio = next(BiodataNewUI.class);
        // The profile loads asynchronously; the email appearing shows the fields are filled before
        // editing starts.
        await(() -> "budi@example.com".equals(text(bio, R.id.itemEmail)));
        click(bio, R.id.img_edit_name);
        type(bio, R.id.itemNameEdited, "Budi Hartono");
        click(bio, R.id.LayoutEdit_gender);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        click(bio, R.id.LayoutEdit_dob);
        // DatePicker months start at 0, so month 7 is August and the date is stored as 1991-08-17.
        pickDate(1991, 7, 17);
        click(bio, R.id.btnMiddle);
        // Saving asks for the passcode before the change is sent.
        passcode(bio);
        awaitSaved(bio);
        // Item 1 of the gender list is stored as FEMALE.
        assertEquals("Budi Hartono FEMALE 1991-08-17", saved("fullname", "gender", "birth_date"));
        await(() -> "Budi Hartono".equals(text(bio, R.id.tvName))); // the screen reloaded the profile it keeps

        // A freshly started screen showing the new name and gender proves the edit outlived the
        // first screen.
        BiodataNewUI again = start(BiodataNewUI.class);
        await(() -> "Budi Hartono".equals(text(again, R.id.tvName)) && "Wanita".equals(text(again, R.id.itemGender)));
        // The date is shown in long form with the month name.
        assertEquals("17 Agustus 1991", text(again, R.id.itemDateOfBirth));
    }

    @Test
    public void newPhotoIsCroppedAndUploaded() throws Exception {
        BiodataNewUI bio = start(BiodataNewUI.class);
        // The add-photo button exists only once the screen has loaded.
        await(() -> bio.findViewById(R.id.btnAddPhotoProfile) != null);
        click(bio, R.id.btnAddPhotoProfile);
        click(bio, R.id.btnTakeGallery);
        pickAndCrop(bio);
        awaitSaved(bio);
        // The 400-pixel-wide source image arrives at the server 160 pixels wide.
        assertEquals(160, uploadedPhoto().getWidth());
    }

    @Test
    public void editsDeliveryAddressFromSettings() {
        start(Settings.class).findViewById(R.id.btnAddress).performClick();
        AddressList list = next(AddressList.class);
        // The existing address loads before editing starts.
        await(() -> "Jl. Ijen 10".equals(text(list, R.id.txtAddress)));
        // The btnRight is searched inside itemAddress, so the row's own button is clicked and not
        // another btnRight on the screen.
        list.findViewById(R.id.itemAddress).findViewById(R.id.btnRight).performClick();
        ProfileAddressInfo info = next(ProfileAddressInfo.class);
        click(info, R.id.btnRight);
        ProfileAddressEdit edit = next(ProfileAddressEdit.class);
        Spinner cities = edit.findViewById(R.id.ddlCity);
        // Two cities listed and the first one selected shows the province's cities have arrived.
        await(() -> cities.getCount() == 2 && "Malang".equals(((Pair<?, ?>) cities.getSelectedItem()).first));
        await(() -> SecureHttpClient.getClient().getDispatcher().getRunningCallCount() == 0); // both province lists answered (the courier fires twice here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the province listener reselects it
        // Index 1 is the second city, stored below as Surabaya.
        cities.setSelection(1);
        type(edit, R.id.inputAddress, "Jl. Pahlawan 5");
        type(edit, R.id.inputPostalCode, "60174");
        click(edit, R.id.btnRight);
        passcode(edit);
        awaitSaved(edit);
        // Dotted keys read the nested fields of the stored address.
        assertEquals("Jl. Pahlawan 5 Surabaya Jawa Timur 60174", saved("address.address", "address.city", "address.district", "address.zip"));
        // The test finishes the edit screen itself so that returnResult, which asserts
        // isFinishing, can pass its result on.
        edit.finish();
        returnResult(edit, info);
        // The info screen then returns its result to the list, which reloads.
        returnResult(info, list);
        await(() -> "Surabaya".equals(text(list, R.id.txtCity)));
    }

    @Test
    public void settingsOpensEachScreen() {
        Settings settings = start(Settings.class);
        // The two arrays are parallel: the button at index i must open the screen at index i, so
        // they must keep the same length and order.
        int[] buttons = {R.id.btnChangePasscode, R.id.btnBiodata, R.id.btnAddress, R.id.btnAddAccount};
        Class<?>[] screens = {ChangePasscode.class, BiodataNewUI.class, AddressList.class, PaymentAccount.class};
        for (int i = 0; i < buttons.length; i++) {
            click(settings, buttons[i]);
            // getNextStartedActivity takes the oldest unread start, so each click is checked
            // against the intent it produced.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void editsRefundBankAccount() {
        // The bank screens read the locally saved profile, so the server's user JSON is stored
        // first.
        ProfileGetJson.Response.saveLocal(app, new Gson().fromJson(server.user(BUDI), ProfileGetJson.Response.class)); // as Login leaves it
        start(ProfileBankInfo.class).findViewById(R.id.btnRight).performClick();
        ProfileBankEdit edit = next(ProfileBankEdit.class);
        Spinner banks = edit.findViewById(R.id.dropdownBank);
        // The bank list holds four entries once loaded.
        await(() -> banks.getCount() == 4);
        // Index 1 is the bank whose name and code the assertion expects.
        banks.setSelection(1);
        type(edit, R.id.inputBankAccountNumber, "7650012345");
        click(edit, R.id.btnRight);
        ProfileBankEditVerify verify = next(ProfileBankEditVerify.class);
        click(verify, R.id.btnRight);
        passcode(verify);
        awaitSaved(verify);
        // Four nested bank fields, including the holder's name taken from the profile.
        assertEquals("BCA 014 7650012345 Budi Santoso", saved("bank.bank_name", "bank.bank_code", "bank.bank_account", "bank.bank_holder_name"));
    }

    @Test
    public void legacyEditorRefusesInvalidEmailThenSavesAndChangesPhoto() throws Exception {
        Biodata bio = start(Biodata.class);
        View root = bio.findViewById(android.R.id.content);
        // LITextInput reads the text inside the item row; the name appearing means the profile has
        // loaded.
        await(() -> "Budi Santoso".equals(LITextInput.findText(root, R.id.itemName)));
        EditText email = LITextInput.findEditText(root, R.id.itemEmail);
        email.setText("budi@contoh");
        click(bio, R.id.btnMiddle);
        // An address with no dot after the @ gets an error on the field, and the save starts no
        // activity.
        assertNotNull(email.getError());
        assertNull(shadowOf(app).getNextStartedActivity());
        email.setText("budi@contoh.id");
        // The date row opens its picker through the txtRight inside it.
        bio.findViewById(R.id.itemDateOfBirth).findViewById(R.id.txtRight).performClick();
        pickDate(1991, 7, 17);
        click(bio, R.id.btnMiddle);
        passcode(bio);
        awaitSaved(bio);
        // Gender stays MALE, since this editor did not change it.
        assertEquals("budi@contoh.id 1991-08-17 MALE", saved("email", "birth_date", "gender"));

        click(bio, R.id.layoutProfileImage);
        ProfilePhotoEdit edit = next(ProfilePhotoEdit.class);
        click(edit, R.id.btnUploadPhoto);
        pickAndCrop(edit);
        // A second pick that is cancelled keeps the cropped photo for the upload.
        click(edit, R.id.btnUploadPhoto);
        // The picker opened by the second pick answers RESULT_CANCELED with no data.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(edit, R.id.btnRight);
        awaitSaved(edit);
        // The photo editor reports RESULT_OK to its caller after the upload.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The 300-pixel-high source arrives 160 pixels high.
        assertEquals(160, uploadedPhoto().getHeight());
    }

    @Test
    public void referralCodeIsSharedAndCopied() {
        // A package answering plain-text sends is registered so the share button finds a target.
        installApp("com.whatsapp");
        Referral referral = start(Referral.class);
        await(() -> "BUDI01".equals(text(referral, R.id.textReferralCode)));

        click(referral, R.id.shareFacebook);
        // ShareDialog.lastShown holds the content the Facebook button passed on.
        ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShown;
        assertTrue(link.contentDescription.contains("BUDI01"));
        assertEquals(referral.getString(R.string.playstore_link), link.contentUrl.toString());

        // Points are read before the share, so the reward can be measured.
        long points = server.points(BUDI);
        click(referral, R.id.shareWhatsapp);
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).contains("BUDI01"));
        // The reward of 10 points is recorded asynchronously, hence the wait.
        await(() -> server.points(BUDI) == points + 10);

        click(referral, R.id.shareOther);
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).contains("BUDI01"));

        click(referral, R.id.textCopy);
        // The copy button puts the bare code on the clipboard.
        assertEquals("BUDI01", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void contactHelpAndAboutOpenTheirPages() {
        // ContactUsHelper finishes right after starting its chooser, whose wrapped intent is an
        // sms: URI with the support number.
        assertTrue(start(ContactUsHelper.class).isFinishing());
        assertEquals("sms:" + app.getString(R.string.customer_service_sms), chosen().getDataString());

        AppNavigation.setRoute(app, app.getString(R.string.help_link), AppToolbar.class); // as the sidebar's help row
        start(AppToolbar.class);
        // The help link opens WebViewContainer, which loads that same URL.
        assertEquals(app.getString(R.string.help_link), loadedUrl(next(WebViewContainer.class)));

        About about = start(About.class);
        // The version text as the About screen builds it.
        assertEquals("Version 1.5.0-131", text(about, R.id.txtAppVersion));
        click(about, R.id.txtPrivacyPolicy);
        // The privacy policy is a bundled asset page.
        assertEquals("file:///android_asset/html/privacypolicy.html", loadedUrl(next(WebViewContainer.class)));
    }

    // The Facebook entries of ShareUtils' chooser
    @Test
    public void sharesToFacebookAndMessenger() {
        installApp("com.twitter.android");
        // Another text share target is installed; the chooser's initial intents put the two
        // Facebook entries at indexes 0 and 1.
        ShareUtils.shareToAllowedApps(start(Activity.class), "Gol indah malam ini", null, null, null);
        Intent[] entries = (Intent[]) shadowOf(app).getNextStartedActivity().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Each handler receives its own entry intent and passes the shared text on as the link
        // description.
        Robolectric.buildActivity(FbShareHandler.class, entries[0]).setup();
        assertEquals("Gol indah malam ini", ((ShareLinkContent) ShareDialog.lastShown).contentDescription);
        Robolectric.buildActivity(FbShareMessengerHandler.class, entries[1]).setup();
        assertEquals("Gol indah malam ini", ((ShareLinkContent) MessageDialog.lastShown).contentDescription);
    }

    /** The gallery answers with an image file; the crop's frame is saved. */
    private void pickAndCrop(Activity caller) throws Exception {
        File file = new File(app.getCacheDir(), "foto.jpg");
        // A blank 400 by 300 JPEG is written to the cache directory.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by the file's stream, so the screen can read the picked image.
        shadowOf(caller.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
        // The gallery request the screen started is answered with that URI.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        CropImage crop = next(CropImage.class);
        // The crop is confirmed with the button carrying the platform OK label.
        find(crop.findViewById(android.R.id.content), v -> v instanceof Button && ((Button) v).getText().equals(crop.getString(android.R.string.ok))).performClick();
        // The crop result goes back to the screen that asked for it.
        returnResult(crop, caller);
    }

    private BufferedImage uploadedPhoto() throws Exception {
        // The server serves the stored photo path on its local port.
        return ImageIO.read(new URL("http://127.0.0.1:" + server.port() + "/" + saved("photo")));
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in DatePicker.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void passcode(Activity caller) {
        PasscodeInput input = next(PasscodeInput.class);
        // Each numpad key carries its digit as tag; 123456 is the passcode used at login.
        for (char c : "123456".toCharArray()) input.findViewById(R.id.numpadPasscode).findViewWithTag(String.valueOf(c)).performClick();
        click(input, R.id.btnRight);
        // The passcode result is handed back to the screen waiting on it.
        shadowOf(caller).receiveResult(input.getIntent(), Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    private void installApp(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        // Registered for ACTION_SEND with text/plain, so choosers built for plain-text sharing
        // list this package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** Budi's values stored at the server, joined by spaces; "bank.bank_code" reads a nested one. */
    private String saved(String... keys) {
        StringJoiner out = new StringJoiner(" ");
        for (String key : keys) {
            // The user is read afresh from the server for each key.
            JsonElement e = server.user(BUDI);
            // Each dot-separated part descends one JSON object, so "bank.bank_code" reads user,
            // then bank, then bank_code; a missing part yields null and the next step throws.
            for (String part : key.split("\\.")) e = e.getAsJsonObject().get(part);
            out.add(e.getAsString());
        }
        return out.toString();
    }

    /** The intent that the last chooser offers. */
    private Intent chosen() {
        // Reading the started activity removes it from the queue, so each call sees the next
        // chooser.
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private <T extends Activity> T start(Class<T> cls) {
        // An explicit intent gives the activity a non-null getIntent, which returnResult passes
        // on.
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    private static String loadedUrl(WebViewContainer page) {
        // The first WebView in the content tree is the page whose last loaded URL is read.
        return shadowOf((WebView) find(page.findViewById(android.R.id.content), v -> v instanceof WebView)).getLastLoadedUrl();
    }

    private static View find(View v, Predicate<View> match) {
        // Pre-order search: the view itself is tested before its children, so the outermost match
        // wins.
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private void awaitSaved(Activity a) {
        // Waits until the message shown on the screen equals the change_saved string.
        await(() -> a.getString(R.string.change_saved).equals(shownMessage(a)));
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        // Null when the view is missing or not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static void returnResult(Activity finished, Activity caller) {
        // The result is passed on only from a screen that has finished.
        assertTrue(finished.isFinishing());
        // The finished screen's result code and data go to the caller's result handling, as the
        // platform would deliver them.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
