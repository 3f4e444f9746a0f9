package com.norvefen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arema.apps.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.norvefen.api.PostRequest;
import com.norvefen.image.imagecrop.CropImage;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.paymentaccount.PaymentAccount;
import com.norvefen.referral.Referral;
import com.norvefen.settings.ProfileAddressEdit;
import com.norvefen.settings.ProfileAddressInfo;
import com.norvefen.settings.ProfileBankEdit;
import com.norvefen.settings.ProfileBankEditVerify;
import com.norvefen.settings.ProfileBankInfo;
import com.norvefen.settings.ProfilePhotoEdit;
import com.norvefen.settings2.About;
import com.norvefen.settings2.AddressList;
import com.norvefen.settings2.Biodata;
import com.norvefen.settings2.BiodataNewUI;
import com.norvefen.settings2.ChangePasscode;
import com.norvefen.settings2.ContactUsHelper;
import com.norvefen.settings2.Settings;
import com.norvefen.share.FbShareHandler;
import com.norvefen.share.FbShareMessengerHandler;
import com.norvefen.sidebar.SidebarItem;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.ui.web.WebViewContainer;
import com.norvefen.util.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J60–J67: profile and photo, address, settings, bank account, legacy editor, referral, help, Facebook share. */
public class ProfileJobsTest extends AppTest {
    private static final String BUDI = "081234567890";

    // J60
    @Test
    public void editsProfileFromRouteAndReadsItBack() {
        login(BUDI, "123456");
        AppNavigation.setRoute(app, "profile", AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class, new Intent(app, AppToolbar.class)).setup();
        BiodataNewUI bio = next(BiodataNewUI.class);
        await(() -> "Budi Santoso".equals(text(bio, R.id.tvName)));
        assertEquals("budi@example.com", text(bio, R.id.itemEmail));
        bio.findViewById(R.id.img_edit_name).performClick();
        ((TextView) bio.findViewById(R.id.itemNameEdited)).setText("Budi Hartono");
        bio.findViewById(R.id.LayoutEdit_gender).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        bio.findViewById(R.id.LayoutEdit_dob).performClick();
        pickDate(1991, 7, 17);
        bio.findViewById(R.id.btnMiddle).performClick();
        passcode(bio);
        await(() -> bio.getString(R.string.change_saved).equals(shownMessage(bio)));
        ProfileGetJson.Response saved = serverProfile();
        assertEquals("Budi Hartono", saved.fullname);
        assertEquals("FEMALE", saved.gender);
        assertEquals("1991-08-17", saved.birth_date);

        BiodataNewUI again = Robolectric.buildActivity(BiodataNewUI.class, new Intent(app, BiodataNewUI.class)).setup().get();
        await(() -> "Budi Hartono".equals(text(again, R.id.tvName)) && "Wanita".equals(text(again, R.id.itemGender)));
    }

    @Test
    public void newPhotoIsCroppedAndUploaded() throws Exception {
        login(BUDI, "123456");
        BiodataNewUI bio = Robolectric.buildActivity(BiodataNewUI.class, new Intent(app, BiodataNewUI.class)).setup().get();
        await(() -> bio.findViewById(R.id.btnAddPhotoProfile) != null && "Budi Santoso".equals(text(bio, R.id.tvName)));
        bio.findViewById(R.id.btnAddPhotoProfile).performClick();
        bio.findViewById(R.id.btnTakeGallery).performClick();
        pickAndCrop(bio);
        await(() -> bio.getString(R.string.change_saved).equals(shownMessage(bio)));
        assertEquals(160, uploadedPhoto().getWidth());
    }

    // J61
    @Test
    public void editsDeliveryAddressFromSettings() {
        login(BUDI, "123456");
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
        settings.findViewById(R.id.btnAddress).performClick();
        AddressList list = next(AddressList.class);
        await(() -> "Jl. Ijen 10".equals(text(list, R.id.txtAddress)));
        list.findViewById(R.id.itemAddress).findViewById(R.id.btnRight).performClick();
        ProfileAddressInfo info = next(ProfileAddressInfo.class);
        info.findViewById(R.id.btnRight).performClick();
        ProfileAddressEdit edit = next(ProfileAddressEdit.class);
        Spinner cities = edit.findViewById(R.id.ddlCity);
        await(() -> cities.getCount() == 2 && "Malang".equals(((android.util.Pair<?, ?>) cities.getSelectedItem()).first));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the province listener preselects the city too
        cities.setSelection(1);
        ((TextView) edit.findViewById(R.id.inputAddress)).setText("Jl. Pahlawan 5");
        ((TextView) edit.findViewById(R.id.inputPostalCode)).setText("60174");
        edit.findViewById(R.id.btnRight).performClick();
        passcode(edit);
        await(() -> edit.getString(R.string.change_saved).equals(shownMessage(edit)));
        ProfileGetJson.Address address = serverProfile().address;
        assertEquals("Jl. Pahlawan 5 / Surabaya / Jawa Timur / 60174", address.address + " / " + address.city + " / " + address.district + " / " + address.zip);
        edit.finish();
        returnResult(edit, info);
        returnResult(info, list);
        await(() -> "Surabaya".equals(text(list, R.id.txtCity)));
    }

    // J62
    @Test
    public void settingsFromSidebarOpensEachScreen() {
        login(BUDI, "123456");
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class, new Intent(app, AppToolbar.class)).setup().get();
        openSidebarItem(main, main.getString(R.string.settings));
        Settings settings = next(Settings.class);
        int[] buttons = {R.id.btnChangePasscode, R.id.btnBiodata, R.id.btnAddress, R.id.btnAddAccount};
        Class<?>[] screens = {ChangePasscode.class, BiodataNewUI.class, AddressList.class, PaymentAccount.class};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // J63
    @Test
    public void editsRefundBankAccount() {
        login(BUDI, "123456");
        cacheProfile();
        ProfileBankInfo info = Robolectric.buildActivity(ProfileBankInfo.class, new Intent(app, ProfileBankInfo.class)).setup().get();
        info.findViewById(R.id.btnRight).performClick();
        ProfileBankEdit edit = next(ProfileBankEdit.class);
        Spinner banks = edit.findViewById(R.id.dropdownBank);
        await(() -> banks.getCount() == 4);
        banks.setSelection(1);
        ((TextView) edit.findViewById(R.id.inputBankAccountNumber)).setText("7650012345");
        edit.findViewById(R.id.btnRight).performClick();
        ProfileBankEditVerify verify = next(ProfileBankEditVerify.class);
        assertEquals("7650012345", text(verify, R.id.txtAccountNumber));
        verify.findViewById(R.id.btnRight).performClick();
        passcode(verify);
        await(() -> verify.getString(R.string.change_saved).equals(shownMessage(verify)));
        ProfileGetJson.Bank bank = serverProfile().bank;
        assertEquals("BCA 014 7650012345 Budi Santoso", bank.bank_name + " " + bank.bank_code + " " + bank.bank_account + " " + bank.bank_holder_name);
    }

    // J64
    @Test
    public void legacyBiodataRefusesInvalidEmailThenSaves() {
        login(BUDI, "123456");
        Biodata bio = Robolectric.buildActivity(Biodata.class, new Intent(app, Biodata.class)).setup().get();
        View root = bio.findViewById(android.R.id.content);
        await(() -> "Budi Santoso".equals(LITextInput.findText(root, R.id.itemName)));
        LITextInput.findEditText(root, R.id.itemEmail).setText("budi@contoh");
        bio.findViewById(R.id.btnMiddle).performClick();
        assertNotNull(LITextInput.findEditText(root, R.id.itemEmail).getError());
        assertNull(shadowOf(app).getNextStartedActivity());
        LITextInput.findEditText(root, R.id.itemEmail).setText("budi@contoh.id");
        bio.findViewById(R.id.itemDateOfBirth).findViewById(R.id.txtRight).performClick();
        pickDate(1991, 7, 17);
        bio.findViewById(R.id.btnMiddle).performClick();
        passcode(bio);
        await(() -> bio.getString(R.string.change_saved).equals(shownMessage(bio)));
        ProfileGetJson.Response saved = serverProfile();
        assertEquals("budi@contoh.id 1991-08-17 MALE", saved.email + " " + saved.birth_date + " " + saved.gender);
    }

    @Test
    public void legacyPhotoEditorUploadsCroppedPhoto() throws Exception {
        login(BUDI, "123456");
        cacheProfile();
        ProfilePhotoEdit edit = Robolectric.buildActivity(ProfilePhotoEdit.class, new Intent(app, ProfilePhotoEdit.class)).setup().get();
        edit.findViewById(R.id.btnUploadPhoto).performClick();
        pickAndCrop(edit);
        edit.findViewById(R.id.btnRight).performClick();
        await(() -> edit.getString(R.string.change_saved).equals(shownMessage(edit)));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(160, uploadedPhoto().getHeight());
    }

    // J65
    @Test
    public void referralCodeIsSharedAndCopied() {
        login(BUDI, "123456");
        installApp("com.whatsapp");
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class, new Intent(app, AppToolbar.class)).setup().get();
        openSidebarItem(main, main.getString(R.string.referal));
        Referral referral = next(Referral.class);
        await(() -> "BUDI01".equals(text(referral, R.id.textReferralCode)));

        referral.findViewById(R.id.shareFacebook).performClick();
        ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShown;
        assertTrue(link.contentDescription.contains("BUDI01"));
        assertEquals(referral.getString(R.string.playstore_link), link.contentUrl.toString());

        long points = server.points(BUDI);
        referral.findViewById(R.id.shareWhatsapp).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent whatsapp = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getComponent().getPackageName());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("BUDI01"));
        await(() -> server.points(BUDI) == points + 10);

        referral.findViewById(R.id.shareOther).performClick();
        Intent other = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).contains("BUDI01"));

        referral.findViewById(R.id.textCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BUDI01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(referral.getString(R.string.referral_copy_success), ShadowToast.getTextOfLatestToast());
    }

    // J66
    @Test
    public void contactHelpAndAboutOpenTheirPages() {
        login(BUDI, "123456");
        ContactUsHelper contact = Robolectric.buildActivity(ContactUsHelper.class, new Intent(app, ContactUsHelper.class)).setup().get();
        Intent sms = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sms:" + contact.getString(R.string.customer_service_sms), sms.getDataString());
        assertTrue(contact.isFinishing());

        AppToolbar main = Robolectric.buildActivity(AppToolbar.class, new Intent(app, AppToolbar.class)).setup().get();
        openSidebarItem(main, main.getString(R.string.help));
        Robolectric.buildActivity(AppToolbar.class, next(AppToolbar.class).getIntent()).setup();
        assertEquals(main.getString(R.string.help_link), loadedUrl(next(WebViewContainer.class)));

        About about = Robolectric.buildActivity(About.class, new Intent(app, About.class)).setup().get();
        assertEquals("Version 1.5.0-131", text(about, R.id.txtAppVersion));
        assertEquals(View.GONE, about.findViewById(R.id.btnDebug).getVisibility());
        about.findViewById(R.id.txtPrivacyPolicy).performClick();
        assertEquals("file:///android_asset/html/privacypolicy.html", loadedUrl(next(WebViewContainer.class)));
        about.findViewById(R.id.txtTermsConditions).performClick();
        assertEquals("file:///android_asset/html/termsandconditions.html", loadedUrl(next(WebViewContainer.class)));
    }

    // J67
    @Test
    public void sharesToFacebookAndMessenger() throws Exception {
        installApp("com.twitter.android");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtils.shareToAllowedApps(caller, "Gol indah malam ini", null, null, null);
        Intent[] entries = (Intent[]) shadowOf(app).getNextStartedActivity().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Robolectric.buildActivity(FbShareHandler.class, entries[0]).setup();
        ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShown;
        assertEquals("Gol indah malam ini", link.contentDescription);
        Robolectric.buildActivity(FbShareMessengerHandler.class, entries[1]).setup();
        assertEquals("Gol indah malam ini", ((ShareLinkContent) MessageDialog.lastShown).contentDescription);

        File photo = photoFile();
        Intent image = new Intent(app, FbShareHandler.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        Robolectric.buildActivity(FbShareHandler.class, image).setup();
        assertNotNull(((SharePhotoContent) MessageDialog.lastShown).photos.get(0).bitmap);
    }

    /** Picks the given image file as the gallery's answer, then saves the crop screen's frame. */
    private void pickAndCrop(Activity caller) throws Exception {
        Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(caller.getContentResolver()).registerInputStream(picked, new FileInputStream(photoFile()));
        shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        CropImage crop = next(CropImage.class);
        findButton(crop.findViewById(android.R.id.content), crop.getString(android.R.string.ok)).performClick();
        shadowOf(caller).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private File photoFile() throws Exception {
        File file = new File(app.getCacheDir(), "kamera.jpg");
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, x < 200 ? 0xC62828 : 0x1565C0);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    private BufferedImage uploadedPhoto() throws Exception {
        String photo = serverProfile().photo;
        assertFalse(photo.isEmpty());
        return ImageIO.read(new URL("http://127.0.0.1:" + server.port() + "/" + photo));
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void passcode(Activity caller) {
        PasscodeInput input = next(PasscodeInput.class);
        for (char c : "123456".toCharArray()) input.findViewById(R.id.numpadPasscode).findViewWithTag(String.valueOf(c)).performClick();
        input.findViewById(R.id.btnRight).performClick();
        shadowOf(caller).receiveResult(input.getIntent(), Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    private void openSidebarItem(AppToolbar main, String title) {
        ListView sidebar = main.findViewById(R.id.listSidebar);
        await(() -> sidebar.getCount() > 10);
        for (int i = 0; i < sidebar.getCount(); i++) {
            SidebarItem item = (SidebarItem) sidebar.getItemAtPosition(i);
            if (item.type == SidebarItem.ItemType.Item && title.equals(item.title)) {
                sidebar.performItemClick(null, i, i);
                return;
            }
        }
        fail("no sidebar item " + title);
    }

    private void installApp(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** The profile as Login leaves it stored after signing in. */
    private void cacheProfile() {
        ProfileGetJson.Response.saveLocal(app, serverProfile());
    }

    private ProfileGetJson.Response serverProfile() {
        ProfileGetJson.Request request = new ProfileGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(app);
        ProfileGetJson.Response[] answer = new ProfileGetJson.Response[1];
        new PostRequest<ProfileGetJson.Response, Void>(app, ProfileGetJson.Response.class).post2(ProfileGetJson.API,
                request.createParams(), null, (status, response, payload, url) -> answer[0] = response);
        await(() -> answer[0] != null);
        return answer[0];
    }

    private static String loadedUrl(WebViewContainer page) {
        return shadowOf(findWebView(page.findViewById(android.R.id.content))).getLastLoadedUrl();
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private static Button findButton(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = findButton(((ViewGroup) v).getChildAt(i), label);
            if (b != null) return b;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
