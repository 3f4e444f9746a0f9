/*
 * Final registration step: it collects a passcode, its confirmation, a security question and an
 * answer, then posts the registration. The RegistrationData extra supplies the identity fields,
 * and the screen finishes at once without it. A click on submit runs validateInputs, and if that
 * passes, confirmDialog asks about a referral. Yes opens the referral input dialog, whose submit
 * calls register with the phone; No calls register with an empty string. registerCallback either
 * opens Congrats or shows the error. When Congrats returns OK, the saved passcode and phone go
 * back to the caller as LoginCredentials under loginDataKey.
 */
package com.norvefen.registration2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.RegistrationJson;
import com.norvefen.model.restapi.SecurityQuestionJson;
import com.norvefen.ui.dialog.LoadingDialog;
import com.norvefen.ui.dialog.ReferralConfirmDialog;
import com.norvefen.ui.dialog.ReferralInputDialog;
import com.norvefen.ui.listitem.LITextDropdown;
import com.norvefen.ui.spinner.SecurityQuestionSpinner;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;

import java.util.List;

public class PasswordSecQuestion extends AppCompatActivity {

	public static final int requestCode = ActivityHelper.classTagKey(PasswordSecQuestion.class, "1");
	/**
	 * Extra keys are the fully qualified class name plus a suffix, e.g.
	 * "com.norvefen.registration2.PasswordSecQuestion2", so they cannot clash with other screens'
	 * keys.
	 */
	public static final String registrationDataKey =PasswordSecQuestion.class.getName().concat("2");
	/**
	 * Extra key under which onActivityResult returns the LoginCredentials to the calling activity.
	 */
	public static final String loginDataKey = PasswordSecQuestion.class.getName().concat("3");
	private EditText passcodeInput;
	private EditText confirmPasswordInput;
	private EditText answerInput;
	private TextInputLayout passwordLayout;
	private TextInputLayout confirmPasswordLayout;
	private TextInputLayout answerLayout;
	private LoadingDialog progressDialog;
	/**
	 * Despite its name, this is the referral input dialog; registerCallback also uses it to show
	 * server errors while it is open.
	 */
	private ReferralInputDialog errorDialog;
	private ReferralConfirmDialog confirmDialog;
	private DialogRequest<RegistrationJson.Response,Void> registerRequest;
	private SecurityQuestionSpinner questionSpinner;
	private TextView regButton;
	private View backButton;
	/**
	 * Passcode sent in the last register call, kept so onActivityResult can put it in the
	 * LoginCredentials.
	 */
	private String passcode;
	private RegistrationData registrationData;


	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private ReferralInputDialog.OnReferralSubmitListener referralListener = new ReferralInputDialog.OnReferralSubmitListener() {
		@Override
		public void onSubmit(@NonNull String referralPhone) {
			register(referralPhone);
		}
	};

	private ReferralConfirmDialog.OnReferralConfirmListener confirmListener = new ReferralConfirmDialog.OnReferralConfirmListener() {
		@Override
		public void onYes() {
			confirmDialog.dismiss();
			errorDialog.open(getSupportFragmentManager(), referralListener);
		}

		@Override
		public void onNo() {
			submitWithoutReferral();
		}
	};

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (validateInputs()) {
				confirmDialog.open(getSupportFragmentManager(), confirmListener);
			}
		}
	};

	/**
	 * Dismisses the loader first. Success requires all three: a Success status, a response, and
	 * response.status equal to "OK". When the transport succeeded but the server refused, for
	 * example status "FAIL" with message "phone used", the server's message replaces errorMessage;
	 * other statuses keep the message from the request layer.
	 */
	private DetailedCallback<RegistrationJson.Response, Void> registerCallback = new DetailedCallback<RegistrationJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, RegistrationJson.Response response, Void payload, String errorMessage) {
			progressDialog.dismiss();
			if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
				showCongrats();
			} else {
				if (status == ResultStatus.Success) {
					errorMessage = response != null ? response.message : null;
				}

				// True only on the path where the user chose Yes and the referral dialog is still
				// attached, so it can show the error and let them correct the phone.
				if (isErrorShown()) {
					//show the error on the referral input dialog
					errorDialog.showError(errorMessage);
				} else {
					//no error dialog shown. just show a normal message box.
					DialogHelper.showMessage(
							PasswordSecQuestion.this,
							"Registrasi gagal",
							errorMessage,
							255);
				}
			}
		}
	};

	/**
	 * Does nothing without registrationData. Identity fields come from the extra, the passcodes
	 * come from the inputs, and the question id comes from the selected dropdown item.
	 */
	private void register(String referralPhone) {
		if(registrationData != null) {
			progressDialog.show();
			RegistrationJson.Request request = new RegistrationJson.Request();
			request.app_code = ServerConfig.getAppCode(PasswordSecQuestion.this);
			request.fullname = registrationData.fullname;
			request.birth_date = registrationData.birthDate;
			request.phone = registrationData.phone;
			request.email = registrationData.email;
			request.gender = registrationData.gender;
			request.passcode = passcodeInput.getText().toString();
			request.passcode_confirm = confirmPasswordInput.getText().toString();

			// An empty string, as sent by submitWithoutReferral, leaves referral_phone unset
			// instead of sending a blank value.
			if (!referralPhone.equals("")) {
				request.referral_phone = referralPhone;
			}

			SecurityQuestionJson.Data datum = ConversionUtils.castOrNull(SecurityQuestionJson.Data.class, com.norvefen.ui.listitem.LITextDropdown.getSelectedById(getWindow().getDecorView(), R.id.dropdownQuestion));
			if (datum != null) {
				request.security_question = datum.id;
			}

			// This local looks the answer field up again and shadows the field of the same name;
			// the answer is sent only if the view is an EditText.
			EditText answerInput = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.editAnswer));
			if (answerInput != null) {
				request.security_answer = answerInput.getText().toString();
			}

			// Saved before posting, so it is available when Congrats returns.
			passcode = request.passcode;
			registerRequest.post3("/api/user/register", request.createParams(), null, registerCallback, "Mengirim registrasi ke server", true);
		}
	}

	private void submitWithoutReferral() {
		register("");
	}

	/**
	 * Scans the attached fragments for a ReferralInputDialog and treats a null list as none
	 * attached.
	 */
	private boolean isErrorShown() {
		FragmentManager fsm = getSupportFragmentManager();
		List<Fragment> fragments = fsm.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof ReferralInputDialog) {
					return true;
				}
			}
		}

		return false;
	}

	private void showCongrats() {
		ActivityHelper.openActivityWithExtraForResult(this, com.norvefen.congrats.Congrats.class,
				com.norvefen.congrats.Congrats.EXTRA_MESSAGE, getString(R.string.reg_success),
				com.norvefen.congrats.Congrats.REQUEST_CODE);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only that field gets an error:
	 * passcode of at least 6 chars, confirmation equal to the passcode, answer not empty, answer
	 * of at least 6 chars. For example, passcode "abc12" (5 chars) fails the first check and
	 * leaves the other fields' errors untouched. An empty answer gets should_not_be_empty rather
	 * than the length message.
	 */
	private boolean validateInputs() {
		boolean result = true;
		if (passcodeInput.getText().toString().length() < 6) {
			passwordLayout.setError(getString(R.string.password_should_be_6_chars_min));
			result = false;
		} else {
			passwordLayout.setError(null);
			if(!confirmPasswordInput.getText().toString().equals(passcodeInput.getText().toString())){
				confirmPasswordLayout.setError(getString(R.string.password_doesnt_match));
				result= false;
			}else{
				confirmPasswordLayout.setError(null);
				if(answerInput.getText().toString().isEmpty()) {
					answerLayout.setError(getString(R.string.should_not_be_empty));
					result=false;
				} else {
					answerLayout.setError(null);
					if(answerInput.getText().toString().length()<6){
						answerLayout.setError(getString(R.string.answer_should_be_6_chars_min));
						result=false;
					} else {
						answerLayout.setError(null);
					}
				}
			}
		}

		return result;
	}

	private void bindListeners() {
		backButton.setOnClickListener(backListener);
		regButton.setOnClickListener(submitListener);
	}

	private void loadRegistrationData() {
		// Missing data finishes the activity before registerRequest is created, so register cannot
		// post in that case.
		registrationData = ActivityHelper.getExtra(this,
				registrationDataKey, RegistrationData.class);
		if (registrationData == null) {
			//registration data needed for the operation is not provided.
			//this means we do not have activity to do anything. abort.
			finish();
			return;
		}
		registerRequest = new DialogRequest<>(this, RegistrationJson.Response.class);
	}


	private void initViews() {
		// The dialogs are created once here and reused for every submit.
		progressDialog = new LoadingDialog(this, false, null);
		errorDialog = new ReferralInputDialog();
		confirmDialog = new ReferralConfirmDialog();

		backButton = findViewById(R.id.btnBack);
		regButton = ConversionUtils.castOrNull(TextView.class, findViewById(R.id.btnReg));
		passcodeInput = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.editPasscode));
		confirmPasswordInput = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.editConfirmPassword));
		answerInput = ConversionUtils.castOrNull(EditText.class, findViewById(R.id.editAnswer));
		passwordLayout = ConversionUtils.castOrNull(TextInputLayout.class, findViewById(R.id.txtInputPassword));
		confirmPasswordLayout = ConversionUtils.castOrNull(TextInputLayout.class, findViewById(R.id.txtInputConfirmPassword));
		answerLayout=ConversionUtils.castOrNull(TextInputLayout.class, findViewById(R.id.txtInputAnswer));

		LITextDropdown item = ConversionUtils.castOrNull(LITextDropdown.class, findViewById(R.id.dropdownQuestion));
		// The spinner exists only if the dropdown view is present and is an LITextDropdown.
		if (item != null) {
			questionSpinner = new SecurityQuestionSpinner(PasswordSecQuestion.this, item.getSpinner(),
					R.layout.d_spinner_button_registration,
					R.layout.d_spinner_item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from Congrats finishes this screen; any other result leaves the user
		// here.
		if (requestCode == com.norvefen.congrats.Congrats.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				LoginCredentials extra = new LoginCredentials();
				extra.passcode = passcode;
				extra.phone = registrationData.phone;
				ActivityHelper.setResultAndFinish(
						this, loginDataKey, extra);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_reg_passw_sec_question);
		// initViews must run before bindListeners, which attaches to the buttons it found.
		initViews();
		loadRegistrationData();
		bindListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Question loading and any pending registration stop while the screen is in the
		// background; onResume loads the questions again each time.
		questionSpinner.cancel();
		registerRequest.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		questionSpinner.loadQuestions();
	}

	/**
	 * Read from the registrationDataKey extra; its fields are copied into each registration
	 * request.
	 */
	public static class RegistrationData {
		public String phone;
		public String fullname;
		public String birthDate;
		public String email;
		public String gender;
	}


	/**
	 * Returned to the caller under loginDataKey after a successful registration.
	 */
	public static class LoginCredentials {
		public String passcode;
		public String phone;
	}
}
