/*
 * Opens the debug console through the login screen's hidden button and checks what its controls
 * do: the saved server settings, the test buttons for notifications, dialogs and result pages, the
 * long transaction service and the log viewer. Two more tests build the under-maintenance page and
 * a single menu page directly. Every test relies on AppTest for the server, login and the screen
 * queue, and find digs the first ListView out of a window.
 */
package com.norvefen;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.congrats.Congrats;
import com.norvefen.debug.DebugActivity;
import com.norvefen.debug.LogcatActivity;
import com.norvefen.formgen.FGActivity;
import com.norvefen.login.Login;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.maintenance.UnderMaintenance;
import com.norvefen.menugen.MGActivity;
import com.norvefen.menugen.MenuGenerator;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.MenuGetJson;
import com.norvefen.stub.BackendServer;
import com.norvefen.transaction.LongTransactionTest;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.transaction.TransactionService;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.PermissionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug console, logcat, the under-maintenance page and the menu page. */
public class DebugJobsTest extends AppTest {

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Depth-first, the first ListView met wins; a ListView is returned without looking inside
        // it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The debug console through the hidden button of the login screen. */
    private DebugActivity openDebug() {
        // Granting them up front keeps Login from starting its permission request, an intent
        // without a component that next would reject.
        shadowOf(app).grantPermissions(PermissionUtil.STORAGE_PERMISSIONS); // Login asks for them once
        Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.btnDebug).performClick();
        return next(DebugActivity.class);
    }

    /** The saved base URL and port take the app to another server. */
    @Test
    public void debugSettingsPointAppAtAnotherServer() throws Exception {
        BackendServer other = BackendServer.start(0);
        try {
            DebugActivity debug = openDebug();
            TextView url = debug.findViewById(R.id.inputBaseURL), port = debug.findViewById(R.id.inputBaseUrlPort);
            // The port field starts from the value AppTest stored, so the console reads the same
            // preferences the app uses.
            assertEquals(String.valueOf(server.port()), port.getText().toString());
            url.setText("http://127.0.0.1");
            port.setText(String.valueOf(other.port()));
            debug.findViewById(R.id.btnSave).performClick();
            assertTrue(debug.isFinishing());

            login("081234567890", "123456");
            Robolectric.buildActivity(Login.class).setup();
            next(AppToolbar.class); // the session opens the main screen, which registers for push
            await(() -> !other.deviceToken("081234567890").isEmpty());
            // The first server never receives the device token: its entry stays empty.
            assertEquals("", server.deviceToken("081234567890"));
        } finally {
            // The second server is stopped even when an assertion fails, since AppTest stops only
            // its own.
            other.stop();
        }
    }

    /** The test buttons: notification, dialog, passcode input, Congrats, the result pages, the dummy login. */
    @Test
    public void debugButtonsEachRun() {
        DebugActivity debug = openDebug();
        ((TextView) debug.findViewById(R.id.inputRoute)).setText("news/1");
        debug.findViewById(R.id.btnStatusBarNotify).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with the route's hashCode as its id and the route as its
        // text.
        assertEquals("news/1", shadowOf(shadowOf(nm).getNotification("news/1".hashCode())).getContentText());

        debug.findViewById(R.id.btnTestInsufficientBalance).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("[Saldo tidak cukup]"));
        dialog.dismiss();

        debug.findViewById(R.id.btnTestPasscodeInput).performClick();
        next(PasscodeInput.class);
        debug.findViewById(R.id.btnTestCongrats).performClick();
        assertTrue(texts(next(Congrats.class).getWindow().getDecorView()).startsWith("[Congrats page.]"));
        // titles[i] is the title that the page opened by buttons[i] must show; the two arrays are
        // paired by index.
        String[] titles = {"Transaksi Berhasil", "Transaksi Gagal", "Transaksi Sedang Diproses"};
        int[] buttons = {R.id.btnTestTrxOK, R.id.btnTestTrxError, R.id.btnTestTrxPending};
        for (int i = 0; i < 3; i++) {
            debug.findViewById(buttons[i]).performClick();
            assertTrue(texts(next(TransactionResultPage.class).getWindow().getDecorView()).contains("[" + titles[i] + "]"));
        }

        debug.findViewById(R.id.btnDummyLogin).performClick();
        AppToolbar main = next(AppToolbar.class);
        // The dummy login leaves the fixed token DEBUG_TOKEN as the session, and the main screen
        // still loads a balance with it.
        assertEquals("DEBUG_TOKEN", LoginJson.Response.getAccessToken(app));
        TextView balance = main.findViewById(R.id.txtSaldoBottomHome);
        await(() -> balance.length() > 0);
    }

    /** The long transaction test waits on TransactionService, which answers after 30 s. */
    @Test
    public void longTransactionTestRunsService() {
        ServiceController<TransactionService> service = Robolectric.buildService(TransactionService.class);
        // Registering the binder before the click means the activity's bindService connects to
        // this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransactionService.class), service.get().onBind(null));
        openDebug().findViewById(R.id.btnLongTrxTest).performClick();
        next(LongTransactionTest.class);
        assertEquals(TransactionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service is created only after its start request has been seen, matching the order
        // Android follows.
        service.create(); // Android creates the started service: a foreground one
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Thirty seconds of main-looper time cover the service's delay, after which the progress
        // dialog is gone and the service has stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(progress.isShowing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** The log viewer shows this process's log lines and saves them to external storage. */
    @Test
    public void logcatShowsAndSavesLog() throws Exception {
        // The JVM's runtime name has the form pid@host; using that pid lets the log viewer's
        // filter by process match the lines this test writes.
        ShadowProcess.setPid(Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]));
        // Saving writes to external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Log.i("DebugJobsTest", "penanda log");
        openDebug().findViewById(R.id.btnViewLog).performClick();
        LogcatActivity logcat = next(LogcatActivity.class);
        assertTrue(((TextView) logcat.findViewById(R.id.txtLog)).getText().toString().contains("I/DebugJobsTest("));
        logcat.findViewById(R.id.txtRight).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "AremaApps-debug.log");
        // shownMessage checks the snackbar, then a dialog, then a toast, so the confirmation may
        // come as any of them.
        assertEquals("Log saved to: " + saved.getAbsolutePath(), shownMessage(logcat));
        // The saved file must hold the marker message logged above.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("penanda log"));
    }

    /** The under-maintenance page, as Android starts it. */
    @Test
    public void underMaintenanceShowsNotice() {
        UnderMaintenance page = Robolectric.buildActivity(UnderMaintenance.class).setup().get();
        // The whole visible window holds exactly one text.
        assertEquals("[Sedang dalam pemeliharaan. Silakan coba lagi nanti.]", texts(page.getWindow().getDecorView()));
    }

    /** One item of the stored menu as its own page; a tapped leaf opens its form on the main screen. */
    @Test
    public void menuPageShowsOneItem() {
        login("081234567890", "123456");
        MenuGenerator.start(app); // as MainApp does when the app starts with a session
        // MGActivity builds its page from the stored menu, so the page is created only after
        // getLocalMenu returns one.
        await(() -> MenuGetJson.getLocalMenu(app) != null);
        MGActivity.IndexArgs args = new MGActivity.IndexArgs();
        // Index 1 picks the second item of the stored menu; the arguments travel as JSON under
        // launchKey.
        args.index = 1;
        MGActivity page = Robolectric.buildActivity(MGActivity.class,
                new Intent(app, MGActivity.class).putExtra(MGActivity.launchKey, new Gson().toJson(args))).setup().get();
        assertEquals("[Tagihan][PLN][BPJS][Internet]", texts(page.getWindow().getDecorView()));
        ListView list = find(page.getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        // A leaf opens the main screen first and then the form, both taken from the queue in that
        // order.
        next(AppToolbar.class);
        next(FGActivity.class);
    }
}
