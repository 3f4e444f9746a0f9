/*
 * Before each test, resets the static preference stores, gives AsyncTask a fresh executor, starts
 * a BackendServer and writes its loopback address into SecondaryPrefs; after each test, tears the
 * executor and server down. Subclasses drive the real screens with login, await, next and
 * firstAccountWithPin, all of which pump the main looper, and read the outcome with texts and
 * shownMessage.
 */
package com.norvefen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.account.AccountSelectionWithPIN;
import com.norvefen.api.PostRequest;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.stub.BackendServer;
import com.norvefen.ui.numpad.PasscodeInput;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in on loopback, the app pointed at it by its own settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected BackendServer server;
    private ExecutorService asyncTasks;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The prefs stores are static: bind them to this test's application.
        for (Class<?> c : new Class<?>[]{DefaultPrefs.class, SecondaryPrefs.class}) {
            // Both classes must declare a static field named store, or getDeclaredField throws and
            // every test fails in setup.
            Field f = c.getDeclaredField("store");
            f.setAccessible(true);
            f.set(null, null);
        }
        // AsyncTask's serial executor is static too: a task an earlier test left blocked (a Glide
        // download whose main-looper message that test's end dropped) would hold up all later ones.
        ShadowPausedAsyncTask.overrideExecutor(asyncTasks = Executors.newSingleThreadExecutor());
        // The server is started with port 0 and asked for its real port afterwards. The app
        // reaches it only through the three values written below: base URL and port stored apart,
        // and the image URL with the port built in.
        server = BackendServer.start(0);
        SecondaryPrefs.put(app, "STR_BASE_URL", "http://127.0.0.1/", String.class);
        SecondaryPrefs.put(app, "INT_BASE_URL_PORT", server.port(), Integer.class);
        SecondaryPrefs.put(app, "STR_PRODUCT_IMAGE_URL", "http://127.0.0.1:" + server.port() + "/product_catalog/images/", String.class);
    }

    @After
    public void stopBackend() {
        // shutdown lets work already handed to the executor finish but accepts no new tasks.
        asyncTasks.shutdown();
        server.stop();
    }

    /** Logs in through the app's own login request and stores the token as Login does. */
    protected void login(String phone, String passcode) {
        LoginJson.Request request = new LoginJson.Request();
        request.app_code = ServerConfig.getAppCode(app);
        request.phone = phone;
        request.passcode = passcode;
        // A one-slot array, because the callback lambda can only write to an effectively final
        // variable; it stays null until the answer arrives.
        final LoginJson.Response[] answer = new LoginJson.Response[1];
        new PostRequest<LoginJson.Response, Void>(app, LoginJson.Response.class).post2(LoginJson.API,
                request.createParams(), null, (status, response, payload, url) -> answer[0] = response);
        // Returns only once the callback has left a non-null response; otherwise await fails the
        // test after 15 seconds, so saveAccessToken never sees null.
        await(() -> answer[0] != null);
        LoginJson.Response.saveAccessToken(app, answer[0]);
    }

    /** Runs the main looper until the condition holds; answers arrive from OkHttp's threads. */
    protected void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Each round first runs whatever the main looper holds, so callbacks posted from
                // other threads are delivered before the condition is read.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                // fail throws an AssertionError, which is an Error and not an Exception, so it
                // passes the catch below unchanged; only exceptions from the condition or from
                // sleep get wrapped.
                if (System.currentTimeMillis() > end) fail("condition not met in time");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity the app starts, checks its class and creates it as Android would. */
    protected <T extends Activity> T next(Class<T> cls) {
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call of next consumes one
        // started activity, in the order they were started.
        await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(intent[0].getComponent());
        if (!cls.getName().equals(intent[0].getComponent().getClassName())) {
            fail("expected " + cls.getName() + " but " + intent[0].getComponent().getClassName() + " started");
        }
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    /** Picks the first account that AccountSelectionWithPIN offers, enters the PIN and hands the result back to the caller. */
    protected void firstAccountWithPin(Activity caller, String pin) {
        AccountSelectionWithPIN accounts = next(AccountSelectionWithPIN.class);
        ListView list = accounts.findViewById(R.id.listPaymentMethod);
        // The accounts load asynchronously; clicking before the list has a row would hit an empty
        // adapter.
        await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        PasscodeInput passcode = next(PasscodeInput.class);
        // Each digit key is found by a tag equal to its character, so the PIN may hold only
        // characters that have a key.
        for (char c : pin.toCharArray()) passcode.findViewById(R.id.numpadPasscode).findViewWithTag("" + c).performClick();
        passcode.findViewById(R.id.btnRight).performClick();
        // Results are handed back by hand, innermost screen first: the passcode result goes to the
        // account screen, then the account screen's result goes to the caller.
        shadowOf(accounts).receiveResult(passcode.getIntent(), shadowOf(passcode).getResultCode(), shadowOf(passcode).getResultIntent());
        shadowOf(caller).receiveResult(accounts.getIntent(), shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
    }

    /** Every shown text under the view, each in brackets. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view adds nothing, and neither does anything under it. For a TextView holding
        // "A" followed by one holding "B" in the same layout, the result is "[A][B]", in
        // depth-first order.
        if (view == null || !view.isShown()) return "";
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** The text of the message the app shows last in this activity: a snackbar, else a dialog, else a toast. */
    protected String shownMessage(Activity activity) {
        // Idling first lets a message that was posted but not yet shown appear before the lookups.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = findSnackbar(activity.getWindow().getDecorView());
        if (snack != null) return snack.getText().toString();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) return String.valueOf(shadowOf(dialog).getMessage());
        return ShadowToast.getTextOfLatestToast();
    }

    private static TextView findSnackbar(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text) return (TextView) view;
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so of several snackbars the one added most
            // recently is found.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = findSnackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
