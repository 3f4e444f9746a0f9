/*
 * Provides a developer screen that shows the current server settings in editable fields, writes
 * edited values back to SecondaryPrefs, and launches test pages, dialogs and notifications. Each
 * button's listener is a field created with the activity, and onCreate binds them after filling
 * the inputs from ServerConfig. Save reads the same inputs back through the window's decor view
 * and then closes the screen. Dummy login stores a placeholder session locally and hands off to
 * AppToolbar.
 */
package com.norvefen.debug;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.balance.InsufficientBalanceDialog;
import com.norvefen.congrats.Congrats;
import com.norvefen.lib.StatusBarNotification;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.transaction.LongTransactionTest;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.ui.dialog.LoadingDialog;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

/**
 * Debugging configurations
 *
 */
public class DebugActivity extends Activity {

    private View.OnClickListener btnBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener btnViewLogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActivityHelper.openActivity(DebugActivity.this, LogcatActivity.class);
        }
    };

    /**
     * Settings are written before finish so the edits are stored even though the screen closes at
     * once; leaving with Back writes nothing.
     */
    private View.OnClickListener btnSaveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveSettings();
            finish();
        }
    };

    private View.OnClickListener btnStatusBarNotifyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showStatusBarNotification();
        }
    };

    /**
     * Stores a placeholder access token and profile locally so AppToolbar can be opened without a
     * server login; both saves happen before the new activity is started.
     */
    private View.OnClickListener btnDummyLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //Manually dummy save access token
            LoginJson.Response loginResponse = new LoginJson.Response();
            loginResponse.access_token = "DEBUG_TOKEN";
            LoginJson.Response.saveAccessToken(DebugActivity.this, loginResponse);
            //Manually dummy save profile data
            ProfileGetJson.Response profileData = new ProfileGetJson.Response();
            profileData.id = "DEBUG_ID";
            profileData.fullname = "DEBUG";
            ProfileGetJson.Response.saveLocal(DebugActivity.this, profileData);
            //open main tab and close current activity
            ActivityHelper.openActivity(DebugActivity.this, AppToolbar.class);
            // RESULT_OK is set before finish so that a caller which started this screen for a
            // result receives it along with the finish.
            setResult(RESULT_OK);
            finish();
        }
    };

    private View.OnClickListener btnLongTrxTestListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActivityHelper.openActivity(DebugActivity.this, LongTransactionTest.class);
        }
    };

    private View.OnClickListener btnLoadingCancelableListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passing true makes the dialog cancelable by the user, and no callback is attached,
            // so nothing runs when it closes.
            LoadingDialog.showLoading(DebugActivity.this, true, null);
        }
    };

    private View.OnClickListener btnLoadingNonCancelableListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passing false means the user cannot dismiss this dialog, which is why the timer
            // below is the only thing that closes it.
            final LoadingDialog dialog = LoadingDialog.showLoading(DebugActivity.this, false, null);

            //Auto dismiss after 1 minute
            Handler mHandler = new Handler();

            // The delay is 60 * 1000 = 60000 ms. The Handler is created on the thread running
            // onClick, so dismiss runs on that thread's looper a minute later, even if other
            // dialogs were opened meanwhile.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 60 * 1000);
        }
    };

    private View.OnClickListener btnPasscodeInputListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActivityHelper.openActivity(DebugActivity.this, PasscodeInput.class);
        }
    };

    private View.OnClickListener btnSnackbarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The snackbar is attached to the activity's content view, so it shows over this
            // screen.
            DialogHelper.showSnackbar(DebugActivity.this, ViewUtils.getContentView(DebugActivity.this),
                "Test snackbar message");
        }
    };

    private View.OnClickListener btnCongratsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActivityHelper.openActivityWithExtra(DebugActivity.this, Congrats.class,
                    Congrats.EXTRA_MESSAGE, "Congrats page.");
        }
    };

    private View.OnClickListener btnTrxOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The OK, ERROR and PENDING listeners differ only in the first argument and message,
            // so each result page can be checked with the same fixed sample texts.
            TransactionResultPage.showResult(DebugActivity.this,
                "OK",
                "OK Message", "128000", "Description");
        }
    };

    private View.OnClickListener btnTrxErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TransactionResultPage.showResult(DebugActivity.this,
                "ERROR",
                "Error Message", "128000", "Description");
        }
    };

    private View.OnClickListener btnTrxPendingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TransactionResultPage.showResult(DebugActivity.this,
                "PENDING",
                "Pending Message", "128000", "Description");
        }
    };

    private View.OnClickListener btnInsufficientBalanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the dialog with no extra arguments, so it shows whatever default content it
            // builds itself.
            InsufficientBalanceDialog.show(DebugActivity.this);
        }
    };

    /**
     * Save user defined settings
     */
    private void saveSettings() {
        // The decor view contains the content layout, so the input ids set in onCreate can be
        // found from here.
        View root = getWindow().getDecorView();

        String appCode = ViewUtils.getEditTextValue(root, R.id.inputAppCode);
        // An empty field is skipped rather than stored, so clearing an input keeps the value saved
        // earlier instead of erasing it.
        if (!TextUtils.isEmpty(appCode)) {
            SecondaryPrefs.put(this, "STR_APP_CODE", appCode, String.class);
        }

        String baseUrl = ViewUtils.getEditTextValue(root, R.id.inputBaseURL);
        if (!TextUtils.isEmpty(baseUrl)) {
            SecondaryPrefs.put(this, "STR_BASE_URL", baseUrl, String.class);
        }

        String baseUrlPort = ViewUtils.getEditTextValue(root, R.id.inputBaseUrlPort);
        if (!TextUtils.isEmpty(baseUrlPort)) {
            // The port is stored as an Integer. Text that is not a whole number makes parseInt
            // throw, which leaves this method early, so the product image URL is not stored and
            // the save listener does not reach finish.
            SecondaryPrefs.put(this, "INT_BASE_URL_PORT", Integer.parseInt(baseUrlPort), Integer.class);
        }

        String productImageUrl = ViewUtils.getEditTextValue(root, R.id.inputProductImageUrl);
        if (!TextUtils.isEmpty(productImageUrl)) {
            SecondaryPrefs.put(this, "STR_PRODUCT_IMAGE_URL", productImageUrl, String.class);
        }
    }

    /**
     * Show test Status Bar Notification
     */
    private void showStatusBarNotification() {
        // The route typed into the inputRoute field supplies both the notification text and its
        // id.
        String route = ViewUtils.getEditTextValue(getWindow().getDecorView(), R.id.inputRoute);
        // Using the route's hash as the id means posting the same route again replaces the earlier
        // notification, while different routes stack. A null route falls back to id 0.
        int notificationId = route != null ? route.hashCode() : 0;

        StatusBarNotification.postNotification(DebugActivity.this, notificationId,
            "Test", route, route, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated first because every lookup below relies on the ids from this layout.
        setContentView(R.layout.d_debug_view);

        AppUtils.lockOrientation(this);

        ViewGroup root = ViewUtils.getContentView(this);

        // If no content view is found, nothing is prefilled and no button gets a listener, so the
        // screen shows but does nothing.
        if (root != null) {
            //Set input default
            ViewUtils.setEditText(root, R.id.inputAppCode, ServerConfig.getAppCode(this));
            ViewUtils.setEditText(root, R.id.inputBaseURL, ServerConfig.getBaseUrl(this));
            // The int port is shown as text, and saveSettings parses it back with
            // Integer.parseInt. For example, 8080 becomes "8080" here and is read back as 8080.
            ViewUtils.setEditText(root, R.id.inputBaseUrlPort,
                    String.valueOf(ServerConfig.getBasePort(this)));
            ViewUtils.setEditText(root, R.id.inputProductImageUrl, ServerConfig.getProductImageUrl(this));

            ViewUtils.setClickListener(root, R.id.btnBack, btnBackListener);
            ViewUtils.setClickListener(root, R.id.btnViewLog, btnViewLogListener);
            ViewUtils.setClickListener(root, R.id.btnSave, btnSaveListener);
            ViewUtils.setClickListener(root, R.id.btnStatusBarNotify, btnStatusBarNotifyListener);
            ViewUtils.setClickListener(root, R.id.btnDummyLogin, btnDummyLoginListener);
            ViewUtils.setClickListener(root, R.id.btnLongTrxTest, btnLongTrxTestListener);
            ViewUtils.setClickListener(root, R.id.btnTestLoadingCancelable, btnLoadingCancelableListener);
            ViewUtils.setClickListener(root, R.id.btnTestLoadingNonCancelable, btnLoadingNonCancelableListener);
            ViewUtils.setClickListener(root, R.id.btnTestPasscodeInput, btnPasscodeInputListener);
            ViewUtils.setClickListener(root, R.id.btnTestCongrats, btnCongratsListener);
            ViewUtils.setClickListener(root, R.id.btnTestSnackbar, btnSnackbarListener);

            // The three transaction-result buttons and the balance dialog are bound after the
            // general tools. Each id must exist in the layout for its button to respond.
            ViewUtils.setClickListener(root, R.id.btnTestTrxOK, btnTrxOkListener);
            ViewUtils.setClickListener(root, R.id.btnTestTrxError, btnTrxErrorListener);
            ViewUtils.setClickListener(root, R.id.btnTestTrxPending, btnTrxPendingListener);
            ViewUtils.setClickListener(root, R.id.btnTestInsufficientBalance, btnInsufficientBalanceListener);
        }
    }
}
