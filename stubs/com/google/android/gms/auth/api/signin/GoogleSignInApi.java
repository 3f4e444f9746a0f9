// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Play services auth). There
// is no Google sign-in screen here: the sign-in intent names none, and whatever result comes back
// for it is the account a test has set, or "cancelled" when none is set.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount account;

    /** Set by tests only: the account that signs in; null cancels. */
    public static void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Ignores data and reads the test account; the library decodes the result from data.
        if (account == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED"));
        }
        return new GoogleSignInResult(account, new Status(0, null));
    }
}
