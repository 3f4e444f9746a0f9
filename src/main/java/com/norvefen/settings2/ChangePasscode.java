/*
 * Lets the user change a 6-character passcode. The form is checked on the client first: required
 * fields, both passcodes exactly 6 characters long, and the confirmation matching the new
 * passcode. Only then are the old and new passcodes posted with the access token, and the outcome
 * is shown as a success or error notice. Leaving the screen cancels a request still in flight.
 */
package com.norvefen.settings2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PasscodeChangeJson;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

public class ChangePasscode extends Activity {
    /**
     * Request code derived from this class with the tag "1", for callers that start this screen
     * for a result.
     */
    public static final int requestCode = ActivityHelper.classTagKey(ChangePasscode.class, "1");
    private DialogRequest<PasscodeChangeJson.Response, Void> passcodeChangeRequest;

    private View.OnClickListener appToolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.replaceActivity(ChangePasscode.this, AppToolbar.class);
        }
    };

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener changePasscodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitPasscodeChange();
        }
    };

    private DetailedCallback<PasscodeChangeJson.Response, Void> passcodeChangeCallback =
            new DetailedCallback<PasscodeChangeJson.Response, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status, PasscodeChangeJson.Response result, Void data, String error) {
                    // On success the activity result is set to OK but the screen stays open, so
                    // the user closes it.
                    if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                        DialogHelper.showSuccess(ChangePasscode.this,ViewUtils.getContentView(ChangePasscode.this),getString(R.string.change_saved));
                        setResult(Activity.RESULT_OK);
                    } else {
                        // A transport success without "OK" swaps in the server's message as the
                        // error text, or null when no body was parsed.
                        if (status == ResultStatus.Success) {
                            error = result != null ? result.message : null;
                        }

                        DialogHelper.showError(ChangePasscode.this,ViewUtils.getContentView(ChangePasscode.this),"Gagal merubah passcode. " + error);
                    }
                }
            };

    private void submitPasscodeChange() {
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            // every check runs so all invalid fields get marked
            boolean isValid = InputValidator.validateForm(root);
            // Uses &= rather than && so every check runs and each invalid field is marked, not
            // just the first.
            isValid &= InputValidator.validateLength(LITextInput.findEditText(root, R.id.itemOldPasscode), 6);
            isValid &= InputValidator.validateLength(LITextInput.findEditText(root, R.id.itemNewPasscode), 6);
            // Checks that the confirmation equals the new passcode; "Passcode" is the label used
            // in the mismatch message.
            isValid &= InputValidator.validateMatch(LITextInput.findEditText(root, R.id.itemConfirmNewPasscode),
                    LITextInput.findEditText(root, R.id.itemNewPasscode), "Passcode");

            if (isValid) {
                PasscodeChangeJson.Request request = new PasscodeChangeJson.Request();
                request.access_token = LoginJson.Response.getAccessToken(this);
                request.passcode = LITextInput.findText(root, R.id.itemOldPasscode);
                // Sends the confirmation field as the new passcode; validateMatch above has
                // already made it equal to the new passcode field.
                request.new_passcode = LITextInput.findText(root, R.id.itemConfirmNewPasscode);
                passcodeChangeRequest.post3(
                        "/api/user/passcode/change", request.createParams(), null, passcodeChangeCallback, "Merubah passcode", true);
            }
        }
    }

    /**
     * The toolbar's navigation button closes the screen, and the title comes from a string
     * resource.
     */
    private void initToolbar(View rootView) {
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(finishListener);
        }

        ViewUtils.setTextResourceById(rootView, R.id.txtTitle, R.string.change_passcode_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_change_passcode_view);
        AppUtils.lockOrientation(this);

        // get the root layout of the activity
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            passcodeChangeRequest = new DialogRequest<>(this, PasscodeChangeJson.Response.class);

            ViewUtils.setClickListener(root, R.id.viewAppDimmer, appToolbarListener);
            ViewUtils.setClickListener(root, R.id.btnMiddle, changePasscodeListener);

            initToolbar(root);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The request is created only when the root view exists, so this assumes onCreate found
        // it.
        passcodeChangeRequest.cancel();
    }
}
