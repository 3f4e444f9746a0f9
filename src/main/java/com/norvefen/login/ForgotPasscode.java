/*
 * Lets the user reset a passcode by answering a security question. The phone number arrives as an
 * intent extra. onResume asks the spinner helper to load that phone's questions, and onPause
 * cancels both that load and any pending reset. Submitting checks the form, the answer length and
 * the chosen question, then posts a reset request whose callback shows success or an error. The
 * error text comes from the server or from the transport message. The call and chat buttons offer
 * the dialer or the contact screen instead.
 */
package com.norvefen.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.PasscodeResetJson;
import com.norvefen.model.restapi.SecurityQuestionJson;
import com.norvefen.ui.listitem.LITextDropdown;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.spinner.SecurityQuestionSpinner;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.settings2.ContactUsHelper;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class ForgotPasscode extends FragmentActivity {

	/**
	 * Key callers use to pass the phone number; onCreate reads it once.
	 */
	public static final String EXTRA_PHONE_KEY = ForgotPasscode.class.getName() + "1";

	private String phone;
	private SecurityQuestionSpinner questionSpinner;
	private LITextDropdown questionDropdown;
	private LITextInput answerInput;

	private DialogRequest<PasscodeResetJson.Response, Void> resetClient;

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitReset();
		}
	};

	private View.OnClickListener callListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_DIAL opens a dialer with the customer service number filled in but does not
			// place the call; the chooser lets the user pick the app.
			String uri = "tel:" + getString(R.string.customer_service_phone);
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
			startActivity(Intent.createChooser(intent, "Call with:"));
		}
	};

	private View.OnClickListener chatListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityHelper.openActivity(ForgotPasscode.this, ContactUsHelper.class);
		}
	};

	private DetailedCallback<PasscodeResetJson.Response, Void> resetCallback = new DetailedCallback<PasscodeResetJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus result, PasscodeResetJson.Response response, Void extra, String message) {
			if (result == ResultStatus.Success && response != null && "OK".equals(response.status)) {
				DialogHelper.showSuccess(ForgotPasscode.this, ViewUtils.getContentView(ForgotPasscode.this), getString(R.string.forgot_passcode_success));
			} else {
				// When the transport succeeded, the failure came from the response body, so the
				// server's own message replaces the callback message; for other results the
				// transport message is kept.
				if (result == ResultStatus.Success) {
					if (response != null) {
						message = response.message;
					} else {
						message = null;
					}
				}

				// Example: a Success result whose response has message "X" shows "Gagal me-reset
				// passcode. X".
				message = "Gagal me-reset passcode. " + message;
				DialogHelper.showError(ForgotPasscode.this, ViewUtils.getContentView(ForgotPasscode.this), message);
			}
		}
	};

	private void setupToolbar() {
		ViewGroup layout = ViewUtils.getContentView(this);
		if (layout != null) {
			// castOrNull lets a missing or differently typed toolbar view be skipped instead of
			// throwing.
			Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
			if (toolbar != null) {
				toolbar.setNavigationOnClickListener(backListener);
			}
			ViewUtils.setTextResourceById(layout, R.id.txtTitle, R.string.forgot_passcode);
		}
	}

	private void submitReset() {
		ViewGroup layout = ViewUtils.getContentView(this);
		if (layout == null) {
			return;
		}

		// validateForm covers the layout's fields; this check and each one below return without
		// sending any request when they fail.
		if (!InputValidator.validateForm(layout)) {
			return;
		}

		// The answer needs at least 5 characters, so "abcd" is rejected here.
		if (!InputValidator.validateMinLength(answerInput.getEditText(), 5)) {
			return;
		}

		// The spinner's selection must be a SecurityQuestionJson.Data; no selection or an object
		// of another type yields null and an error dialog.
		SecurityQuestionJson.Data question = ConversionUtils.castOrNull(SecurityQuestionJson.Data.class, ViewUtils.getSelectedItem(questionDropdown.getSpinner()));
		if (question == null) {
			DialogHelper.showError(this, ViewUtils.getContentView(this), "Pertanyaan pengamanan kosong.");
			return;
		}

		PasscodeResetJson.Request request = new PasscodeResetJson.Request();
		request.app_code = ServerConfig.getAppCode(this);
		request.phone = phone;
		request.security_question = question.id;
		request.security_answer = ViewUtils.getText(answerInput.getEditText());

		String path = "/api/user/passcode/reset";
		ArrayList<Pair<String, String>> params = request.createParams();
		// The null is the Void extra that is passed back to resetCallback.
		resetClient.post(path, params, null, resetCallback, "Menghubungi server", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_forgot_password_view);

		AppUtils.lockOrientation(this);

		ViewGroup layout = ViewUtils.getContentView(this);
		if (layout == null) {
			return;
		}

		phone = ActivityHelper.getExtra(this, EXTRA_PHONE_KEY, String.class);

		questionDropdown = (LITextDropdown) findViewById(R.id.dropdownQuestion);
		answerInput = (LITextInput) findViewById(R.id.editAnswer);

		resetClient = new DialogRequest<>(this, PasscodeResetJson.Response.class);

		// Binds the question dropdown's spinner with the two given layouts; the questions
		// themselves load later, in onResume.
		questionSpinner = new SecurityQuestionSpinner(
				this,
				questionDropdown.getSpinner(),
				R.layout.d_spinner_button,
				R.layout.d_spinner_item);

		ViewUtils.setClickListener(layout, R.id.btnMiddle, submitListener);
		ViewUtils.setClickListener(layout, R.id.call_cs, callListener);
		ViewUtils.setClickListener(layout, R.id.chat_cs, chatListener);

		setupToolbar();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the pending reset and the question load when the screen is paused; onResume starts
		// a fresh load.
		resetClient.cancel();
		questionSpinner.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the questions reload each time the user returns, for example
		// from the dialer.
		questionSpinner.loadQuestionsForPhone(phone);
	}
}
