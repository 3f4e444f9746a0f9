/*
 * Collects a phone number and email, checks them with the server, then runs phone verification and
 * a security-question step, and returns a PreRegResult to its caller. setUp must run first: it
 * raises the SMS permission prompt, reads the PreRegInput extra (finishing when it is absent),
 * builds the request helper and fills in a locked email. submit validates both fields and posts
 * the check, and checkCallback picks the next step. A passing check opens PhoneVerification, whose
 * OK result opens PasswordSecQuestion, and the credentials that step returns become the result.
 * Every failed check shows a dialog whose callback finishes the screen with verified false.
 */
package com.norvefen.registration2;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.PreRegCheckPhoneEmailJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.Logger;
import com.norvefen.util.PermissionUtil;
import com.norvefen.util.ViewUtils;

/*
* check phone and email call
*   verify phone
* registration continues with security question
*/

public class PreRegPhoneActivity extends AppCompatActivity{

    public static final int REQUEST_CODE_PREREG = ActivityHelper.classTagKey(PreRegPhoneActivity.class, "1");
    public static final String EXTRA_INPUT = PreRegPhoneActivity.class.getName() + "2";
    public static final String EXTRA_RESULT = PasswordSecQuestion.class.getName() + "3";

    /**
     * Result sent back under EXTRA_RESULT. On the security-question path, question and answer are
     * filled and verified keeps its default of false. On a failed check, only verified is set, to
     * false.
     */
    public static class PreRegResult {
        public String question;
        public String answer;
        public boolean verified;
    }

    /**
     * Input read from EXTRA_INPUT in setUp. While it is null, submit, checkPhoneEmail and
     * openSecurityQuestion all return early. Its email, when present, fills and locks the email
     * field.
     */
    public static class PreRegInput {
        public String sessionId;
        public String token;

        public String email;
        public String userId;
    }

    private PreRegInput preRegInput;

    /**
     * Created in setUp only after the input extra is found, and reused for every check request.
     */
    private DialogRequest<PreRegCheckPhoneEmailJson.Response, Void> apiCall;

    EditText phoneField;

    EditText emailField;


    /**
     * The SMS prompt is raised before the extra is read, so it appears even when the screen then
     * finishes for lack of input.
     */
    void setUp() {
        requestSmsPermission();

        preRegInput = ActivityHelper.getExtra(this, EXTRA_INPUT, PreRegInput.class);
        if (preRegInput == null) {
            finish();
            return;
        }

        apiCall = new DialogRequest<>(this, PreRegCheckPhoneEmailJson.Response.class);
        prefillEmail();
    }

    void goBack() {
        onBackPressed();
    }

    void submit() {
        // Stops a submit after setUp has finished the screen for missing input.
        if (preRegInput == null) return;

        if (isInputValid()) {
            checkPhoneEmail();
        }
    }

    private void prefillEmail() {
        if (preRegInput == null
                || preRegInput.email == null) {
            return;
        }

        emailField.setText(preRegInput.email);
        // Disabling the field keeps the submitted email equal to the one passed in.
        emailField.setEnabled(false);
    }

    private boolean isInputValid() {
        boolean phoneIsValid = InputValidator.validate(phoneField, 10);
        boolean emailIsValid = InputValidator.validate(emailField, false);

        // Both checks run into locals before they are combined, so each field is validated even
        // when the other fails.
        return phoneIsValid & emailIsValid;
    }

    private void checkPhoneEmail() {
        if (preRegInput == null) return;

        PreRegCheckPhoneEmailJson.Request request = new PreRegCheckPhoneEmailJson.Request();
        request.app_code = ServerConfig.getAppCode(this);
        request.phone = phoneField.getText().toString();
        request.email = emailField.getText().toString();
        String url = "/api/v2/verification/check";
        // Posts the app code with the typed phone and email; checkCallback handles the reply.
        apiCall.post3(url, request.createParams(), null, checkCallback, "Menghubungi server.. ", true);
    }

    private DetailedCallback<PreRegCheckPhoneEmailJson.Response, Void> checkCallback = new DetailedCallback<PreRegCheckPhoneEmailJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status,
                             @Nullable PreRegCheckPhoneEmailJson.Response result, @Nullable Void noData, @Nullable String errorMessage) {
            // Only a transport success whose body status is exactly OK counts. A success whose
            // body has any other status goes to the dialog branch.
            if (status == ResultStatus.Success
                    && result != null && "OK".equals(result.status)) {
                openPhoneVerification(result);
            } else {
                // A transport failure shows the helper's error text. A transport success with a
                // non-OK body shows the server's message instead, which is null when no body came
                // back.
                String message = errorMessage;
                if (status == ResultStatus.Success) {
                    message = result != null ? result.message : null;
                }
                String title = "Gagal Check Phone";
                // When a body is present, its status becomes the dialog title; otherwise the fixed
                // fallback title is kept.
                if (result != null) {
                    title = result.status;
                }

                // Every failure path ends here, and verifiedListener then closes the flow.
                DialogHelper.showDialog(PreRegPhoneActivity.this, title, message, verifiedListener);
            }
        }
    };

    private void openPhoneVerification(PreRegCheckPhoneEmailJson.Response response) {
        // Passes the typed values and the whole check response on. The request code routes the
        // outcome back to onActivityResult.
        PhoneVerification.VerificationData data = new PhoneVerification.VerificationData();
        data.phone = phoneField.getText().toString();
        data.email = emailField.getText().toString();
        data.checkResponse = response;

        ActivityHelper.openActivityWithExtraForResult(
                this, PhoneVerification.class, PhoneVerification.registrationDataKey,
                data, PhoneVerification.requestCode);

    }

    private void openSecurityQuestion() {
        if (preRegInput == null) {
            return;
        }

        // Copies session id, token and user id from the input into the birthDate, fullname and
        // gender fields, then adds the phone and email as currently typed.
        PasswordSecQuestion.RegistrationData registrationData = new PasswordSecQuestion.RegistrationData();
        registrationData.birthDate = preRegInput.sessionId;
        registrationData.fullname = preRegInput.token;
        registrationData.gender = preRegInput.userId;
        registrationData.email = emailField.getText().toString();
        registrationData.phone = phoneField.getText().toString();

        ActivityHelper.openActivityWithExtraForResult(
                this, PasswordSecQuestion.class, PasswordSecQuestion.registrationDataKey,
                registrationData, PasswordSecQuestion.requestCode);

    }

    private SingleResultCallback<Boolean> verifiedListener = new SingleResultCallback<Boolean>() {
        @Override
        public void onResult(@Nullable Boolean result) {
            // Ignores the Boolean it receives and always returns a result with verified false,
            // which ends the flow.
            PreRegResult finalResult = new PreRegResult();
            finalResult.verified = false;

            ActivityHelper.setResultAndFinish(PreRegPhoneActivity.this, EXTRA_RESULT, finalResult);
        }
    };

    private void requestSmsPermission() {
        ViewGroup rootView = ViewUtils.getContentView(this);
        if (rootView != null) {
            String msg = "Membutuhkan izin menerima sms";
            // Request code 4 must match the check in onRequestPermissionsResult.
            PermissionUtil.requestPermissionsIfNeeded(this, rootView, PermissionUtil.SMS_PERMISSIONS, 4, msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chains the steps: a verified phone opens the security question. Any other result code
        // leaves the user on this screen.
        if (requestCode == PhoneVerification.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                openSecurityQuestion();
            }
        } else if (requestCode == PasswordSecQuestion.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // data is sent from PasswordSecQuestion
                PasswordSecQuestion.LoginCredentials credentials = ActivityHelper.readExtra(
                        data, PasswordSecQuestion.loginDataKey, PasswordSecQuestion.LoginCredentials.class);
                // Without credentials in the returned intent the screen stays open. The passcode
                // becomes the answer and the credentials' phone becomes the question.
                if (credentials != null) {
                    PreRegResult finalResult = new PreRegResult();
                    finalResult.answer = credentials.passcode;
                    finalResult.question = credentials.phone;
                    ActivityHelper.setResultAndFinish(this, EXTRA_RESULT, finalResult);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending check request each time the activity pauses.
        apiCall.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial only shows an explanation dialog; the flow goes on without the permission.
        if (requestCode == 4) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Logger.logDebug("PermissionUtils", "Receive message permissions were granted.");
            } else {
                String message = getString(R.string.permission_receieve_message);
                DialogHelper.showDialog(this, message);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
