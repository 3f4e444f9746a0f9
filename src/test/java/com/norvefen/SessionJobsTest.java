/*
 * Drives the app's account screens end to end under Robolectric: logging in, registering through a
 * Facebook account with SMS verification, verifying an unverified account, changing or resetting
 * the passcode, and logging out. Each test builds a screen, fills its fields, clicks through it,
 * and uses the inherited next, await and shownMessage helpers to follow the screen that opens next
 * or the message it shows. Robolectric does not pass results between screens by itself, so
 * returnResult copies each finished screen's result into its caller, in order from the innermost
 * screen outward. The tests read the outcome from stored preferences, the access token and the
 * test server's records.
 */
package com.norvefen;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arema.apps.R;
import com.facebook.login.LoginManager;
import com.norvefen.api.PostRequest;
import com.norvefen.congrats.Congrats;
import com.norvefen.login.ForgotPasscode;
import com.norvefen.login.Login;
import com.norvefen.login.Logout;
import com.norvefen.login.RegistrationVerification;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.registration2.PasswordSecQuestion;
import com.norvefen.registration2.PhoneEmailInput_;
import com.norvefen.registration2.PhoneVerification;
import com.norvefen.settings2.ChangePasscode;
import com.norvefen.settings2.Settings;
import com.norvefen.ui.listitem.LITextDropdown;
import com.norvefen.ui.listitem.LITextInput;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, verify, change or reset the passcode, log out. */
public class SessionJobsTest extends AppTest {
    private static final String BUDI = "081234567890", SITI = "085700001111", NEW_PHONE = "089900112233";

    @Before
    public void setUp() {
        // Clears any Facebook account left by an earlier test, so pressing the Facebook button
        // finds none unless a test sets one with startRegistration.
        LoginManager.setAccount(null);
        // The SMS permissions let the verification screens receive the broadcast sent in
        // smsCodeFillsAndVerifiesPhone; the storage permissions are granted alongside them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS);
    }

    @Test
    public void logsInToMainTabAndKeepsSession() {
        Login login = openLogin();
        submitLogin(login, BUDI, "123456");
        next(AppToolbar.class);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful login stores this account's referral code from the server's reply.
        assertEquals("BUDI01", SecondaryPrefs.get(app, "STR_REFERRAL_CODE", String.class));
        // The registration ID is stored some time after login, so the test polls for it instead of
        // reading it at once.
        await(() -> DefaultPrefs.get(app, "STR_GCM_REGID", String.class) != null);
        // A second Login on the kept session goes straight on to the main tab without a submit.
        openLogin();
        next(AppToolbar.class);
    }

    @Test
    public void shortPhoneAndWrongPasscodeAreRefused() {
        Login login = openLogin();
        submitLogin(login, "0812", "123456");
        // A four-digit phone number is refused by the form itself, which sets a field error;
        // assertNoRequest then confirms nothing went to the server.
        assertNotNull(((EditText) login.findViewById(R.id.inputPhone)).getError());
        assertNoRequest();
        submitLogin(login, BUDI, "111111");
        // The refused login stores no access token.
        await(() -> "Nomor telepon atau passcode salah".equals(shownMessage(login)));
        assertNull(LoginJson.Response.getAccessToken(app));
    }

    // Registration, with the verification code typed in
    @Test
    public void registersThroughFacebookAndLogsIn() throws Exception {
        Login login = openLogin();
        PhoneEmailInput_ input = startRegistration(login);
        PhoneVerification verify = next(PhoneVerification.class);
        // The server records the code it sent to the new phone, so the test types the right code
        // without reading an SMS.
        submitCode(verify, server.lastVerificationCode(NEW_PHONE));
        await(() -> "Nomor telepon terverifikasi".equals(shownMessage(verify)));
        clickOk();
        returnResult(verify, input);

        PasswordSecQuestion secret = next(PasswordSecQuestion.class);
        Spinner questions = ((LITextDropdown) secret.findViewById(R.id.dropdownQuestion)).getSpinner();
        // The security questions load asynchronously; index 2 below picks the third of the three.
        await(() -> questions.getCount() == 3);
        questions.setSelection(2);
        type(secret, R.id.editPasscode, "135790");
        type(secret, R.id.editConfirmPassword, "135790");
        type(secret, R.id.editAnswer, "kucing oren");
        click(secret, R.id.btnReg);
        // Idling the main looper lets the dialog opened by btnReg appear before its button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();

        Congrats congrats = next(Congrats.class);
        click(congrats, R.id.btnOK);
        // Results are handed back from the innermost screen outward, because each screen reacts
        // only once the screen it opened has returned.
        returnResult(congrats, secret);
        returnResult(secret, input);
        returnResult(input, login);
        next(AppToolbar.class);
        assertEquals("Dewi Lestari", ProfileGetJson.Response.getLocal(app).fullname);
    }

    @Test
    public void facebookWithoutAccountStaysOnLogin() {
        Login login = openLogin();
        click(login, R.id.btnFBRegister);
        shadowOf(Looper.getMainLooper()).idle();
        // With no Facebook account set, nothing opens and Login stays open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsCodeFillsAndVerifiesPhone() throws Exception {
        startRegistration(openLogin());
        PhoneVerification verify = next(PhoneVerification.class);
        // A wrong code is refused first, so the later success comes from the SMS alone.
        submitCode(verify, "000000");
        await(() -> "Kode verifikasi salah".equals(shownMessage(verify)));
        clickOk();

        // getSubmitPdu output has no leading service-centre length byte, which a received PDU
        // starts with; the new array's first byte stays 0, meaning an empty service-centre
        // address, and the PDU follows from index 1.
        byte[] pdu = SmsMessage.getSubmitPdu(null, NEW_PHONE, "Kode verifikasi Anda " + server.lastVerificationCode(NEW_PHONE), false).encodedMessage;
        byte[] withSmsc = new byte[pdu.length + 1];
        System.arraycopy(pdu, 0, withSmsc, 1, pdu.length);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{withSmsc}));
        await(() -> "Nomor telepon terverifikasi".equals(shownMessage(verify)));
        // The screen filled the code field from the SMS text, so its value matches the code the
        // server sent.
        assertEquals(server.lastVerificationCode(NEW_PHONE), ((TextView) verify.findViewById(R.id.inputVerificationCode)).getText().toString());
        clickOk();
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void unverifiedLoginVerifiesAndGoesOn() {
        Login login = openLogin();
        submitLogin(login, SITI, "654321");
        // Login for this unverified account opens another screen instead of the main tab.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertNull(server.lastVerificationCode(SITI));   // one code only: the one the screen asks for
        RegistrationVerification verify = next(RegistrationVerification.class);
        // The verification screen reports that the code was sent again, and that is the code typed
        // below.
        await(() -> String.valueOf(shownMessage(verify)).startsWith("Kode verifikasi telah dikirim ulang"));
        clickOk();
        submitCode(verify, server.lastVerificationCode(SITI));
        await(() -> "Akun berhasil diverifikasi".equals(shownMessage(verify)));
        clickOk();
        returnResult(verify, login);
        next(AppToolbar.class);
        assertEquals("SITI02", SecondaryPrefs.get(app, "STR_REFERRAL_CODE", String.class));
    }

    @Test
    public void changesPasscodeFromSettings() {
        login(BUDI, "123456");
        // Settings is built directly because only its passcode button is needed.
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
        click(settings, R.id.btnChangePasscode);
        ChangePasscode change = next(ChangePasscode.class);
        // The new and confirmation passcodes differ by one digit, so the form sets an error on the
        // confirmation field and sends nothing.
        fillPasscodes(change, "123456", "246810", "246811");
        assertNotNull(LITextInput.findEditText(change.findViewById(android.R.id.content), R.id.itemConfirmNewPasscode).getError());
        assertNoRequest();
        fillPasscodes(change, "123456", "246810", "246810");
        await(() -> change.getString(R.string.change_saved).equals(shownMessage(change)));
        // The new passcode now logs in and the old one is refused.
        assertTrue(logsIn(BUDI, "246810"));
        assertFalse(logsIn(BUDI, "123456"));
    }

    // A reset passcode, then the expired temporary passcode changed at login
    @Test
    public void forgottenPasscodeIsResetThenChangedAtLogin() {
        Login login = openLogin();
        // This switch shows the phone field, which the forgot-passcode flow needs filled.
        click(login, R.id.btnLoginViewSwitch);
        type(login, R.id.inputPhone, BUDI);
        click(login, R.id.btnForgotPassword);
        ForgotPasscode forgot = next(ForgotPasscode.class);
        Spinner questions = ((LITextDropdown) forgot.findViewById(R.id.dropdownQuestion)).getSpinner();
        await(() -> questions.getCount() == 3);
        // Index 0 picks the first question; the first answer is wrong, the second one right.
        questions.setSelection(0);
        EditText answer = LITextInput.findEditText(forgot.findViewById(android.R.id.content), R.id.editAnswer);
        answer.setText("arek malang");
        click(forgot, R.id.btnMiddle);
        await(() -> "Gagal me-reset passcode. Pertanyaan atau jawaban keamanan salah".equals(shownMessage(forgot)));
        answer.setText("rawon enak");
        click(forgot, R.id.btnMiddle);
        await(() -> forgot.getString(R.string.forgot_passcode_success).equals(shownMessage(forgot)));
        // After the reset the server's last code for this phone is the temporary passcode.
        String temporary = server.lastVerificationCode(BUDI);
        // The old passcode no longer logs in once it has been reset.
        assertFalse(logsIn(BUDI, "123456"));

        Login again = openLogin();
        submitLogin(again, BUDI, temporary);
        // A temporary passcode logs in but is reported expired, and confirming that message opens
        // ChangePasscode.
        await(() -> String.valueOf(shownMessage(again)).startsWith("Passcode Anda sudah kedaluwarsa"));
        clickOk();
        ChangePasscode change = next(ChangePasscode.class);
        fillPasscodes(change, temporary, "246810", "246810");
        await(() -> change.getString(R.string.change_saved).equals(shownMessage(change)));
        // Going back finishes the change screen, so its result can be passed to Login, which then
        // opens the main tab.
        change.onBackPressed();
        returnResult(change, again);
        next(AppToolbar.class);
        assertTrue(logsIn(BUDI, "246810"));
    }

    @Test
    public void logsOutFromSidebarExit() {
        login(BUDI, "123456");
        String token = LoginJson.Response.getAccessToken(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Routing to the calendar makes the main screen schedule alarms, so the test can check
        // that logout cancels them.
        AppNavigation.setRoute(app, "calendar", AppToolbar.class);
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class, new Intent(app, AppToolbar.class)).setup().get();
        await(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        ListView sidebar = main.findViewById(R.id.listSidebar);
        await(() -> sidebar.getCount() > 0);
        int exit = sidebar.getCount() - 1; // Keluar
        // Exit is the last sidebar item; no item view is needed, so null is passed.
        sidebar.performItemClick(null, exit, exit);
        // Confirming the exit dialog starts the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertLoggedOut(token);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void logoutRouteLogsOut() {
        login(BUDI, "123456");
        String token = LoginJson.Response.getAccessToken(app);
        AppNavigation.setRoute(app, "logout", AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class, new Intent(app, AppToolbar.class)).setup();
        assertLoggedOut(token);
    }

    /** Logout opened, the start screen again, the session gone here and at the server. */
    private void assertLoggedOut(String token) {
        next(Logout.class);
        next(Main.class);
        assertNull(LoginJson.Response.getAccessToken(app));
        // The server also refuses the old token, so the session ended there and not only on the
        // device.
        assertFalse(profileLoads(token));
    }

    /** Login as Main opens it. */
    private Login openLogin() {
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(Login.class, new Intent(app, Login.class)).setup().get();
    }

    private void submitLogin(Login login, String phone, String passcode) {
        // The switch is pressed only while the phone field is hidden, so a second call on the same
        // Login keeps using the form already shown.
        if (!login.findViewById(R.id.inputPhone).isShown()) click(login, R.id.btnLoginViewSwitch);
        type(login, R.id.inputPhone, phone);
        type(login, R.id.inputPasscode, passcode);
        click(login, R.id.btnLogin);
    }

    /** Facebook sign-in, then the phone of the new account on PhoneEmailInput_; the server sends the SMS code. */
    private PhoneEmailInput_ startRegistration(Login login) throws Exception {
        LoginManager.setAccount(new JSONObject().put("id", "77").put("first_name", "Dewi").put("last_name", "Lestari")
                .put("email", "dewi@contoh.id").put("gender", "FEMALE").put("birthday", "1995-04-01"));
        click(login, R.id.btnFBRegister);
        PhoneEmailInput_ input = next(PhoneEmailInput_.class);
        assertEquals("dewi@contoh.id", ((TextView) input.findViewById(R.id.email_et)).getText().toString());
        type(input, R.id.phone_et, NEW_PHONE);
        click(input, R.id.continue_btn);
        return input;
    }

    private void fillPasscodes(ChangePasscode change, String old, String fresh, String confirm) {
        View root = change.findViewById(android.R.id.content);
        LITextInput.findEditText(root, R.id.itemOldPasscode).setText(old);
        LITextInput.findEditText(root, R.id.itemNewPasscode).setText(fresh);
        LITextInput.findEditText(root, R.id.itemConfirmNewPasscode).setText(confirm);
        click(change, R.id.btnMiddle);
    }

    private static void submitCode(PhoneVerification verify, String code) {
        type(verify, R.id.inputVerificationCode, code);
        click(verify, R.id.btnVerify);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request with a loading message shows its dialog after 400 ms, so none after 1 s means none was sent. */
    private static void assertNoRequest() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Hands a finished screen's result back to the screen that opened it. */
    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent, result code and result data go to the caller, as a
        // real onActivityResult would receive them.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Logs in through AppTest's login; only a refused login stores no token. */
    private boolean logsIn(String phone, String passcode) {
        login(phone, passcode);
        return LoginJson.Response.getAccessToken(app) != null;
    }

    private boolean profileLoads(String token) {
        ProfileGetJson.Request request = new ProfileGetJson.Request();
        request.access_token = token;
        // A one-element array holds the reply, because the lambda cannot assign a local variable.
        ProfileGetJson.Response[] answer = new ProfileGetJson.Response[1];
        new PostRequest<ProfileGetJson.Response, Void>(app, ProfileGetJson.Response.class).post2(ProfileGetJson.API,
                request.createParams(), null, (status, response, payload, url) -> answer[0] = response);
        // Waits for any reply; a status other than OK means the token was refused.
        await(() -> answer[0] != null);
        return "OK".equals(answer[0].status);
    }
}
