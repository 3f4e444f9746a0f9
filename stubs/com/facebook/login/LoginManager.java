// Stand-in for com.facebook.login.LoginManager (Facebook SDK 4.x). There is no Facebook app here:
// a login is answered on the main looper through the registered CallbackManager, as the login
// screen's result would be. It succeeds with the account a test has set, else the user cancels.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject account;

    private CallbackManager callbackManager;
    private Set<String> permissions;
    private AccessToken session;

    /** Set by tests only: the Graph /me fields (id, first_name, email, ...) of the account that signs in; null cancels. */
    public static void setAccount(JSONObject me) {
        account = me;
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        // Only this manager's session is dropped; the SDK also clears its current access token and
        // profile.
        session = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
        final int resultCode = account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callbackManager != null) {
                callbackManager.onActivityResult(REQUEST_CODE, resultCode, null);
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && account != null) {
                session = new AccessToken(UUID.randomUUID().toString(), account);
                // Every requested permission counts as granted; the SDK reports only those the
                // user approved.
                callback.onSuccess(new LoginResult(session, permissions));
            } else {
                callback.onCancel();
            }
        });
    }
}
