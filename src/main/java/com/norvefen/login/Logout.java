/*
 * Ends the user's session: the server is asked to log out the stored access token, local alarms
 * and default preferences are cleared, and the app restarts at Main. When started with a
 * LogoutExtra whose autoLogout is true, as showLogoutDialog does, it logs out at once. Otherwise
 * it shows a confirmation view whose buttons cancel or log out.
 */
package com.norvefen.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.Main;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.ui.dialog.ButtonDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;
import com.norvefen.model.restapi.BillScheduleGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.LogoutJson;

public class Logout extends Activity {

    /**
     * The key is the class name with "1" appended, giving "com.norvefen.login.Logout1".
     */
    public final static String LOGOUT_EXTRA_KEY = Logout.class.getName().concat("1");

    /**
     * Because autoLogout defaults to true, an extra made with new LogoutExtra() skips the
     * confirmation view.
     */
    public static class LogoutExtra {
        public boolean autoLogout = true;
    }

    private DialogRequest<LogoutJson.Response, Void> logoutClient;

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performLogout();
        }
    };

    /**
     * Moves to Main once the request ends, whatever its status or body.
     */
    private DetailedCallback<LogoutJson.Response, Void> logoutCallback = new DetailedCallback<LogoutJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, LogoutJson.Response response, Void request, String requestUrl) {
            ActivityHelper.replaceActivity(Logout.this, Main.class);
        }
    };

    /**
     * The token is read and copied into the request before clearSession runs, so the local session
     * is cleared right after the request is posted rather than when it answers. With an empty
     * token no request is sent and Main opens at once.
     */
    private void performLogout() {
        String accessToken = LoginJson.Response.getAccessToken(this);
        if (TextUtils.isEmpty(accessToken)) {
            clearSession();

            ActivityHelper.replaceActivity(this, Main.class);
        }
        else {
            LogoutJson.Request request = new LogoutJson.Request();
            request.access_token = accessToken;

            logoutClient.post3(
                    "/api/user/logout",
                    request.createParams(), null,
                    logoutCallback,
                    "Logging out", true);
            clearSession();
        }
    }

    /**
     * Confirming with btnOK opens Logout with a default extra, so it logs out immediately;
     * btnCancel is registered as the dialog's close button.
     */
    public static final void showLogoutDialog(final Activity activity) {
        ButtonDialog dialog = new ButtonDialog<Void>(
                activity,
                R.layout.d_dlg_logout,
                R.id.btnOK,
                null,
                new SingleResultCallback<Void>() {
                    @Override
                    public void onResult(Void param) {
                        ActivityHelper.openActivityWithExtra(activity, Logout.class,
                                LOGOUT_EXTRA_KEY, new LogoutExtra());
                    }
                });
        dialog.setCloseButtonId(R.id.btnCancel);
        dialog.show();
    }

    /**
     * Cancels the alarms set through BillScheduleGetJson and clears the default preferences.
     */
    private void clearSession() {
        BillScheduleGetJson.cancelAllAlarm(this);
        DefaultPrefs.clear(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logoutClient = new DialogRequest<>(this, LogoutJson.Response.class);

        // A missing extra or autoLogout false shows the confirmation layout, where btnLeft
        // finishes without logging out and btnRight calls performLogout.
        LogoutExtra extra = ActivityHelper.getExtra(this, LOGOUT_EXTRA_KEY, LogoutExtra.class);
        if (extra != null && extra.autoLogout) {
            performLogout();
        }
        else {
            setContentView(R.layout.d_logout_view);
            AppUtils.lockOrientation(this);

            ViewGroup contentView = ViewUtils.getContentView(this);
            if (contentView != null) {
                ViewUtils.setClickListener(contentView, R.id.btnLeft, cancelListener);
                ViewUtils.setClickListener(contentView, R.id.btnRight, logoutListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending logout request when this activity is destroyed.
        logoutClient.cancel();
    }
}
