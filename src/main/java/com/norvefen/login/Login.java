/*
 * Signs a user in, either with phone and passcode against the server's login endpoint, or by
 * collecting Facebook or Google profile data and passing it to a pre-registration screen whose
 * result may lead to a phone login. Click listeners feed attemptLogin or doLogin, and both report
 * to the shared loginCallback. That callback saves the token and then loads the profile, sends the
 * user to a passcode change or to registration verification, or shows a failure dialog.
 * pendingPhone and pendingPass keep the credentials of a doLogin call so that login can be
 * repeated after verification. Results of child screens, Google sign-in and the Facebook SDK all
 * return through onActivityResult, and a loaded profile ends the activity by opening the main
 * screen.
 */
package com.norvefen.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.arema.apps.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.debug.DebugActivity;
import com.norvefen.gcm.PushRegistrar;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.Logger;
import com.norvefen.util.PermissionUtil;
import com.norvefen.util.ViewUtils;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.registration2.PhoneEmailInput_;
import com.norvefen.registration2.PreRegPhoneActivity;
import com.norvefen.registration2.PreRegPhoneActivity.PreRegInput;
import com.norvefen.registration2.PreRegPhoneActivity.PreRegResult;
import com.norvefen.settings2.ChangePasscode;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Request code built by ActivityHelper.classTagKey from this class and the tag "1".
     * openMainAndFinish, openForgotPasscode and openDebug set RESULT_OK before finishing, which a
     * caller using this code can check.
     */
    public static final int loginRequestCode = ActivityHelper.classTagKey(Login.class, "1");

    /**
     * False shows the registration layout and true shows the login layout. refreshModeView reads
     * it, toggleLoginMode flips it and showRegisterMode sets it to true.
     */
    private boolean loginMode = false;
    /**
     * Shared by attemptLogin and doLogin, which both report to loginCallback; cancelled in
     * onDestroy together with gcmHelper and loginHelper.
     */
    private DialogRequest<LoginJson.Response, Void> loginClient;
    private PushRegistrar gcmHelper;
    private LoginHelper loginHelper;
    /**
     * callbackManager and loginManager are created together, lazily, on the first Facebook click
     * by prepareFacebookLogin. They stay null until then, which onActivityResult checks before
     * forwarding results.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Built once on the first Google click; startGoogleSignIn relies on it being non-null by then.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set only by doLogin and cleared by attemptLogin. After verification, onActivityResult uses
     * it to tell which kind of login to repeat, and openRegistrationVerification uses it to pick
     * the phone to verify.
     */
    private String pendingPhone;
    private String pendingPass;

    private final OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private final OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first, then the fields are validated and sent. Without a
            // content view the click does nothing.
            ViewGroup contentView = ViewUtils.getContentView(Login.this);
            if (contentView != null) {
                AppUtils.hideKeyboard(Login.this, contentView);
                attemptLogin();
            }
        }
    };
    private final OnClickListener forgotPasswordListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onForgotPasswordClicked();
        }
    };
    private final OnClickListener switchModeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleLoginMode();
        }
    };
    private final OnClickListener facebookListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Facebook objects are created on the first click only; every click then starts a
            // new read-permission login.
            prepareFacebookLogin();
            loginWithFacebook();
        }
    };
    private final OnClickListener googleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The client is built on the first click only; every click then launches the sign-in
            // intent.
            initGoogleClient();
            startGoogleSignIn();
        }
    };
    private final OnClickListener debugListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            openDebug();
        }
    };

    /**
     * Handles every login response, and only a successful call with a non-null body can go
     * forward. Status "OK" or "PASSCODE_EXPIRED" saves the access token before either next step
     * runs, while "UNVERIFIED" opens verification without saving anything. Every other case falls
     * through to the failure dialog.
     */
    private DetailedCallback<LoginJson.Response, Void> loginCallback = new DetailedCallback<LoginJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus resultStatus, LoginJson.Response response, Void request, String requestUrl) {
            if (resultStatus == ResultStatus.Success && response != null) {
                boolean ok = "OK".equals(response.status);
                boolean passcodeExpired = "PASSCODE_EXPIRED".equals(response.status);
                boolean unverified = "UNVERIFIED".equals(response.status);
                if (ok || passcodeExpired) {
                    saveLoginResponse(response);
                    if (passcodeExpired) {
                        DialogHelper.showConfirmDialog(Login.this,
                                "Passcode expired",
                                response.message,
                                passcodeExpiredCallback);
                    }
                    else {
                        loginHelper.loadProfile(Login.this, profileCallback);
                    }
                    return;
                }
                else if (unverified) {
                    openRegistrationVerification();
                    return;
                }
            }

            // other cases
            String message = requestUrl;
            if (resultStatus == ResultStatus.Success) {
                if (response != null) {
                    message = response.message;
                } else {
                    message = null;
                }
            }

            DialogHelper.showDialog(
                    Login.this,
                    getString(R.string.login_failed),
                    message,
                    512);
        }
    };

    /**
     * Runs when the passcode-expired dialog is answered; the Boolean is never inspected. The
     * profile is loaded first, then ChangePasscode opens whether or not a profile came back, and
     * onActivityResult opens the main screen if that screen returns RESULT_OK.
     */
    private SingleResultCallback<Boolean> passcodeExpiredCallback = new SingleResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean param) {
            loginHelper.loadProfile(Login.this, new SingleResultCallback<ProfileGetJson.Response>() {
                @Override
                public void onResult(ProfileGetJson.Response profile) {
                    ActivityHelper.openActivityForResult(Login.this, ChangePasscode.class, ChangePasscode.requestCode);
                }
            });
        }
    };

    /**
     * Shared by onCreate and by a successful "OK" login. A null profile does nothing, so the login
     * screen stays. A non-null profile stores its referral code under STR_REFERRAL_CODE and leaves
     * for the main screen, so when the load started in onCreate returns a profile, this screen
     * closes without any login.
     */
    private SingleResultCallback<ProfileGetJson.Response> profileCallback = new SingleResultCallback<ProfileGetJson.Response>() {
        @Override
        public void onResult(ProfileGetJson.Response profile) {
            if (profile != null) {
                SecondaryPrefs.put(Login.this, "STR_REFERRAL_CODE",
                        profile.referal_code, String.class);

                openMainAndFinish();
            }
        }
    };

    /**
     * Gives the passcode field the phone field's typeface. If either view is missing or is not an
     * EditText, castOrNull yields null and nothing changes.
     */
    private void applyTypeface(View contentView) {
        EditText inputPasscode = ConversionUtils.castOrNull(
                EditText.class,
                contentView.findViewById(R.id.inputPasscode));
        EditText inputPhone = ConversionUtils.castOrNull(
                EditText.class,
                contentView.findViewById(R.id.inputPhone));
        if (inputPhone != null && inputPasscode != null) {
            inputPasscode.setTypeface(inputPhone.getTypeface());
        }
    }

    /**
     * Turns a Facebook login into an asynchronous Graph "me" request limited to the listed profile
     * fields. The answer reaches the callback built by createFacebookCallback.
     */
    private void handleFacebookResult(LoginResult loginResult) {
        Logger.logDebug("login", loginResult.toString());
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(), createFacebookCallback());

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,email,gender,birthday,location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * A null object means the Graph request failed, and the response text is shown. An empty
     * email, which optString also returns for a missing field, only shows a privacy snackbar.
     * Otherwise a PreRegInput gets the first and last name joined by a space in token, gender in
     * userId, birthday in sessionId and the email, and the pre-registration screen opens. Missing
     * fields become empty strings, so first name "Ann" with no last name gives "Ann ".
     */
    @NonNull
    private GraphRequest.GraphJSONObjectCallback createFacebookCallback() {

        return new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Logger.logError("LoginActivity", response.toString());
                if (object == null) {
                    DialogHelper.showDialog(Login.this, "Error", "Facebook Login Error: " + response, 0xff);
                    return;
                }
                if (object.optString("email").isEmpty()) {
                    DialogHelper.showSnackbar(Login.this, ViewUtils.getContentView(Login.this),
                            getString(R.string.check_your_facebook_privacy));
                } else {
                    PreRegInput input=new PreRegInput();
                    input.token=object.optString("first_name") + " " + object.optString("last_name");
                    input.userId=object.optString("gender");
                    input.sessionId=object.optString("birthday");
                    input.email=object.optString("email");
                    ActivityHelper.openActivityWithExtraForResult(Login.this, PhoneEmailInput_.class,
                            PreRegPhoneActivity.EXTRA_INPUT, input, PreRegPhoneActivity.REQUEST_CODE_PREREG);

                }
            }
        };
    }

    /**
     * Builds the client only once. enableAutoManage ties the client to this activity's lifecycle
     * and sends connection failures to connectionFailedListener, which shows an alert.
     */
    private void initGoogleClient() {
        if (googleApiClient == null) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, connectionFailedListener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    private OnConnectionFailedListener connectionFailedListener = new OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            DialogHelper.showAlert(Login.this,"Error","Google SignIn Connection Failed");
        }
    };

    /**
     * Request code 100 is matched in onActivityResult, which passes the returned intent to
     * handleGoogleResult.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 100);
    }

    /**
     * A null or unsuccessful result shows an error dialog and logs the status when there is one.
     * On success with an account, the display name goes into token and the email into email,
     * leaving the other PreRegInput fields unset. The same pre-registration screen as the Facebook
     * path then opens.
     */
    private void handleGoogleResult(@Nullable GoogleSignInResult result) {
        if (result == null || !result.isSuccess()) {
            DialogHelper.showDialog(this,"Error","Registrasi Google Tidak Berhasil", 0xff);
            Logger.logDebug("Login", "Google SignIn Error. " + (result != null ? result.getStatus().toString() : ""));
            return;
        }

        GoogleSignInAccount acct = result.getSignInAccount();
        if (acct != null) {
            PreRegInput input=new PreRegInput();
            input.token=acct.getDisplayName();
            input.email=acct.getEmail();
            ActivityHelper.openActivityWithExtraForResult(this, PhoneEmailInput_.class,
                    PreRegPhoneActivity.EXTRA_INPUT, input, PreRegPhoneActivity.REQUEST_CODE_PREREG);


        }
    }

    /**
     * Hands the whole response to LoginJson.Response.saveAccessToken for storage.
     */
    private void saveLoginResponse(LoginJson.Response response){
        LoginJson.Response.saveAccessToken(
                this, response);
    }

    /**
     * Used when the credentials come from outside the form, either from the pre-registration
     * result or from a retry after verification. Storing them in pendingPhone and pendingPass
     * first lets a later "UNVERIFIED" answer, and the retry that follows, use the same values
     * instead of reading the form.
     */
    private void doLogin(@NonNull String phone, @NonNull String pass) {

        pendingPhone = phone;
        pendingPass = pass;
        LoginJson.Request request = new LoginJson.Request();
        request.app_code = ServerConfig.getAppCode(this);
        request.phone = phone;
        request.passcode = pass;

        loginClient.post3(
                "/api/user/login",
                request.createParams(), null,
                loginCallback,
                "Login", true);
    }

    /**
     * Inflates the layout, pre-fills the phone that onPause saved under STR_PREV_PHONE, wires
     * every button, hides the debug button and asks for storage permission. All of this is skipped
     * when no content view is found.
     */
    private void initViews() {
        setContentView(R.layout.d_login_view);
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            ViewUtils.setEditText(contentView, R.id.inputPhone,
                    SecondaryPrefs.get(this, "STR_PREV_PHONE", String.class));
            ViewUtils.setClickListener(contentView, R.id.btnLogin, loginClickListener);
            ViewUtils.setClickListener(contentView, R.id.btnClose, closeListener);
            ViewUtils.setClickListener(contentView, R.id.btnForgotPassword, forgotPasswordListener);
            ViewUtils.setClickListener(contentView, R.id.btnFBRegister, facebookListener);
            ViewUtils.setClickListener(contentView, R.id.btnGoogleRegister, googleListener);
            ViewUtils.setClickListener(contentView, R.id.btnLoginViewSwitch, switchModeListener);
            ViewUtils.setClickListener(contentView, R.id.btnDebug, debugListener);
            applyTypeface(contentView);
            hideDebugButton(contentView);
            requestStoragePermission();
        }
    }

    private void hideDebugButton(View contentView) {
        ViewUtils.setVisibility(contentView, R.id.btnDebug, View.INVISIBLE);
    }

    /**
     * Request code 1 is matched in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            PermissionUtil.requestPermissionsIfNeeded(this,
                    contentView,
                    PermissionUtil.STORAGE_PERMISSIONS,
                    1,
                    "Membutuhkan izin storage");
        }

    }

    /**
     * The mode decides which of layoutRegister and layoutLogin is visible and sets the title,
     * subtitle and both header texts to match. GONE rather than INVISIBLE lets the visible layout
     * take the freed space.
     */
    private void refreshModeView() {
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            if (!loginMode) {
                findViewById(R.id.layoutRegister).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLogin).setVisibility(View.GONE);

                ViewUtils.setText(contentView, R.id.textTitle, getString(R.string.login_title_register));
                ViewUtils.setText(contentView, R.id.textSubtitle, getString(R.string.login_subtitle_register));
                ViewUtils.setText(contentView, R.id.btnLoginViewSwitch, "Masuk Di Sini");
                ViewUtils.setText(contentView, R.id.btnForgotPasswordHeader, "Sudah Terdaftar?");
            } else {
                findViewById(R.id.layoutRegister).setVisibility(View.GONE);
                findViewById(R.id.layoutLogin).setVisibility(View.VISIBLE);

                ViewUtils.setText(contentView, R.id.textTitle, getString(R.string.login_title_login));
                ViewUtils.setText(contentView, R.id.textSubtitle, getString(R.string.login_subtitle_login));
                ViewUtils.setText(contentView, R.id.btnLoginViewSwitch, "Daftar Di Sini");
                ViewUtils.setText(contentView, R.id.btnForgotPasswordHeader, "Belum Terdaftar?");
            }
        }
    }

    /**
     * Reads phone and passcode from the form. With no content view both stay unset and only
     * app_code is filled. openForgotPasscode reuses this method just for the phone.
     */
    private LoginJson.Request buildLoginRequest() {
        LoginJson.Request loginRequest = new LoginJson.Request();
        loginRequest.app_code = ServerConfig.getAppCode(this);
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            loginRequest.phone = ViewUtils.getEditTextValue(contentView, R.id.inputPhone);
            loginRequest.passcode = ViewUtils.getEditTextValue(contentView, R.id.inputPasscode);
        }
        return loginRequest;
    }

    /**
     * Checks the phone with limit 5 and the passcode with limit 6. The single & makes both checks
     * run even when the first one fails. Clearing the pending values marks this as a form login,
     * so a later retry reads the form again.
     */
    private void attemptLogin() {
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            boolean phoneValid = InputValidator.validateLength(contentView, R.id.inputPhone, 5);
            boolean passcodeValid = InputValidator.validateLength(contentView, R.id.inputPasscode, 6);
            if (phoneValid & passcodeValid) {
                pendingPhone = null;
                pendingPass = null;
                LoginJson.Request loginRequest = buildLoginRequest();
                loginClient.post3(
                        "/api/user/login",
                        loginRequest.createParams(), null,
                        loginCallback,
                        "Login", true);
            }
        }
    }

    /**
     * The phone field must pass the same length check as login, with limit 5, before the
     * forgot-passcode screen opens with that phone.
     */
    private void onForgotPasswordClicked() {
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            boolean isValidPhoneNo = InputValidator.validateLength(
                    contentView, R.id.inputPhone, 5);
            if (isValidPhoneNo) {
                openForgotPasscode();
            }
        }
    }

    private void toggleLoginMode() {
        this.loginMode = !loginMode;
        refreshModeView();
    }

    /**
     * Sets loginMode to true, which refreshModeView shows as layoutLogin. It is called only when
     * pre-registration ends unverified and without credentials.
     */
    private void showRegisterMode() {
        this.loginMode = true;
        refreshModeView();
    }

    /**
     * Reached from a loaded profile or from a successful passcode change. It finishes with
     * RESULT_OK after opening the main screen.
     */
    private void openMainAndFinish() {
        startPushRegistration();
        ActivityHelper.openActivity(this, AppToolbar.class);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Passes the typed phone to ForgotPasscode and closes this screen with RESULT_OK.
     */
    private void openForgotPasscode() {
        ActivityHelper.openActivityWithExtra(this, ForgotPasscode.class,
                ForgotPasscode.EXTRA_PHONE_KEY, buildLoginRequest().phone);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The phone from doLogin wins over the form, because a login started from pre-registration
     * never writes its phone into the field. With neither source available, the extra is sent
     * without a phone.
     */
    private void openRegistrationVerification() {
        RegistrationVerification.VerificationExtra extra = new RegistrationVerification.VerificationExtra();
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (pendingPhone != null) {
            extra.phone = pendingPhone;
        } else if (contentView != null) {
            extra.phone = ViewUtils.getEditTextValue(contentView, R.id.inputPhone);
        }
        ActivityHelper.openActivityWithExtraForResult(this, RegistrationVerification.class,
                RegistrationVerification.EXTRA_KEY, extra, RegistrationVerification.REQUEST_CODE);
    }

    private void openDebug() {
        ActivityHelper.openActivity(this, DebugActivity.class);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called only from openMainAndFinish, so push registration begins only after a profile has
     * loaded or a passcode change has succeeded.
     */
    private void startPushRegistration() {
        gcmHelper.register(10, 3000L);
    }

    /**
     * Logging out right after creation drops any Facebook session left from before.
     */
    private void prepareFacebookLogin() {

        // Facebook initialization
        if (callbackManager == null && loginManager == null) {
            callbackManager = CallbackManager.Factory.create();
            loginManager = LoginManager.getInstance();
            loginManager.logOut();
        }
    }

    /**
     * Requests public_profile, email and user_birthday. The login result arrives later through
     * onActivityResult, which forwards it to callbackManager, so the callback registered after the
     * login starts still receives it. Success goes to handleFacebookResult, a cancel is only
     * logged, and an error shows a dialog.
     */
    private void loginWithFacebook() {
        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_birthday");

        loginManager.logInWithReadPermissions(this, permissionNeeds);

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookResult(loginResult);
            }

            @Override
            public void onCancel() {
                Logger.logDebug("Login", "Facebook Login Canceled.");
            }

            @Override
            public void onError(FacebookException exception) {
                DialogHelper.showDialog(Login.this, "Error", "Facebook Login Error: " + exception.toString(), 0xff);
            }
        });
    }

    /**
     * Locks orientation and hides the action bar before building the views. The profile load
     * starts before initViews, but its answer arrives through profileCallback. refreshModeView
     * runs last, so the screen opens in registration mode because loginMode starts false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.lockOrientation(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        loginClient = new DialogRequest<>(this, LoginJson.Response.class);
        gcmHelper = new PushRegistrar(this);
        loginHelper = new LoginHelper(this);
        loginHelper.loadProfile(this, profileCallback);
        initViews();
        refreshModeView();
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding work of the three helpers created in onCreate.
        super.onDestroy();
        loginClient.cancel();
        gcmHelper.cancel();
        loginHelper.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logDebug("Login", "onNewIntent() called");
    }

    /**
     * Saves a non-empty phone so the next initViews can pre-fill it; an empty field leaves the
     * previous stored value in place.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            final String phoneNo = ViewUtils.getEditTextValue(contentView, R.id.inputPhone);
            if (!TextUtils.isEmpty(phoneNo)) {
                SecondaryPrefs.put(this, "STR_PREV_PHONE", phoneNo, String.class);
            }
        }
    }

    /**
     * Dispatches on request code. Every branch then falls through to super and to the Facebook
     * callbackManager, which is non-null only after a Facebook click.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ChangePasscode.requestCode) {
            if (resultCode == RESULT_OK) {
                openMainAndFinish();
            }
        }
        else if (requestCode == RegistrationVerification.REQUEST_CODE) {
            // Verified: the same login is sent again.
            if (resultCode == RESULT_OK) {
                // A set pendingPhone means the unverified login came from doLogin, so those
                // credentials are resent; otherwise the form is read and validated again.
                if (pendingPhone != null) {
                    doLogin(pendingPhone, pendingPass);
                } else {
                    attemptLogin();
                }
            }
        }
        else if (requestCode == PreRegPhoneActivity.REQUEST_CODE_PREREG) {
            // The Facebook session is dropped whatever the outcome of pre-registration.
            if(loginManager!=null) {
                loginManager.logOut();
            }
            if (resultCode== RESULT_OK) {
                PreRegResult result=ActivityHelper.readExtra(data, PreRegPhoneActivity.EXTRA_RESULT,
                        PreRegResult.class);
                // Question and answer must both be non-empty to be used as phone and passcode for
                // doLogin. Otherwise an unverified result calls showRegisterMode, and a verified
                // one leaves the screen as it is.
                if (! TextUtils.isEmpty(result.question) && ! TextUtils.isEmpty(result.answer)) {
                    doLogin(result.question,result.answer);
                }
                else {
                    if (! result.verified)
                        showRegisterMode();
                }

            }
        }
        else if (requestCode == 100) {
            // Request code 100 comes from startGoogleSignIn.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches requestStoragePermission. A denial only shows a toast and the screen
        // stays usable.
        if (requestCode == 1) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Logger.logDebug("PermissionUtils", "Storage permissions were granted.");
            } else {
                DialogHelper.showToast(this, getString(R.string.permission_external_storage_failed));
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
