/*
 * Verifies a phone number with a code sent by SMS. The VerificationData extra is required, and the
 * screen finishes without it. Otherwise onCreate shows the phone, starts the 60-second countdown,
 * shows any earlier check error, and installs an SMS listener that fills in and submits the code.
 * Verify goes through postVerify; on success the user acknowledges a message, then finishCallback
 * sets RESULT_OK and finishes. Resend restarts the countdown and goes through postResend. onPause
 * cancels both requests and clears the static SMS listener, and onResume installs it again.
 */
package com.norvefen.registration2;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.PreRegCheckPhoneEmailJson;
import com.norvefen.model.restapi.PreRegResendVerificationJson;
import com.norvefen.model.restapi.PreRegVerificationJson;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

public class PhoneVerification extends AppCompatActivity{

	public static final int requestCode=ActivityHelper.classTagKey(PhoneVerification.class,"1");
	/**
	 * Extra key for the VerificationData this screen needs.
	 */
	public static final String registrationDataKey=PhoneVerification.class.getName().concat("2");
	/**
	 * Protected so that subclasses overriding postVerify and postResend can post through the same
	 * requests and dialogs.
	 */
	protected DialogRequest<PreRegVerificationJson.Response, Void> verifyRequest;
	protected DialogRequest<PreRegResendVerificationJson.Response, Void> resendRequest;
	private VerificationData verificationData;

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener verifyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitCode();
		}
	};

	private View.OnClickListener resendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resendCode();
		}
	}
	;

	private void setPhoneText(View contentView) {
		if(verificationData != null) {
			ViewUtils.setText(contentView, R.id.txtPhone, verificationData.phone);
		}
	}

	/**
	 * Uses the earlier check's status as the dialog title and its message as the body; it shows
	 * nothing when that check produced no response.
	 */
	private void showCheckError() {
		if(verificationData != null && verificationData.checkResponse != null) {
			DialogHelper.showMessage(PhoneVerification.this,
					verificationData.checkResponse.status,
					verificationData.checkResponse.message,
					255);
		}
	}

	/**
	 * On success the screen does not close at once: finishCallback runs only after the user
	 * dismisses the message. Failures use the server's status as the title when a response exists,
	 * and a fixed title otherwise.
	 */
	protected DetailedCallback<PreRegVerificationJson.Response, Void> verifyCallback = new DetailedCallback<PreRegVerificationJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, @Nullable PreRegVerificationJson.Response response, @Nullable Void aVoid, @Nullable String errorMessage) {
			if(status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
				DialogHelper.showMessageWithCallback(PhoneVerification.this, response.status, response.message, finishCallback);
			} else {
				if(status == ResultStatus.Success) {
					errorMessage = response != null ? response.message : null;
				}

				String title = response != null ? response.status : "Verifikasi gagal";
				DialogHelper.showMessage(PhoneVerification.this,
						title,
						errorMessage,
						255);
			}
		}
	};

	/**
	 * Ignores the Boolean, so dismissing the success dialog always ends the screen with RESULT_OK.
	 */
	private SingleResultCallback<Boolean> finishCallback = new SingleResultCallback<Boolean>() {
		@Override
		public void onResult(@Nullable Boolean result) {
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Posts only when InputValidator.validateLength accepts the code field against 6. The phone
	 * comes from the extra, so the code is always checked against the number shown.
	 */
	private void submitCode() {
		if(verificationData != null) {
			ViewGroup contentView = ViewUtils.getContentView(PhoneVerification.this);
			if (contentView != null && InputValidator.validateLength(contentView, R.id.inputVerificationCode, 6)) {
				PreRegVerificationJson.Request request = new PreRegVerificationJson.Request();
				request.phone = verificationData.phone;
				request.verification_code = ViewUtils.getEditTextValue(contentView, R.id.inputVerificationCode);

				postVerify(request);
			}
		}
	}

	/**
	 * RegistrationVerification overrides this and the resend to use the /api/user/verify calls.
	 */
	protected void postVerify(PreRegVerificationJson.Request request) {
		verifyRequest.post3("/api/v2/verification/verify", request.createParams(), null, verifyCallback, "Memverifikasi..", true);
	}

	protected void postResend(PreRegResendVerificationJson.Request request) {
		resendRequest.post3("/api/v2/verification/resend", request.createParams(), null, resendCallback, "Menghubungi server.. ", true);
	}


	/**
	 * Same status rules as verifyCallback, but success only shows the server's message and leaves
	 * the screen open.
	 */
	protected DetailedCallback<PreRegResendVerificationJson.Response, Void> resendCallback = new DetailedCallback<PreRegResendVerificationJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, @Nullable PreRegResendVerificationJson.Response response, @Nullable Void aVoid, @Nullable String errorMessage) {
			if(status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
				DialogHelper.showMessage(PhoneVerification.this, response.status, response.message, 255);
			} else {
				if(status == ResultStatus.Success) {
					errorMessage = response != null ? response.message : null;
				}
				String title = response != null ? response.status : "Gagal mengirim ulang";
				DialogHelper.showMessage(PhoneVerification.this, title, errorMessage, 255);
			}
		}
	}
	;

	private void resendCode() {
		if(verificationData != null) {


			// The countdown starts before the request is sent, so the timer shows even if the
			// resend then fails.
			startCountdown();
			PreRegResendVerificationJson.Request request = new PreRegResendVerificationJson.Request();
			request.app_code=ServerConfig.getAppCode(this);
			request.phone=verificationData.phone;

			postResend(request);
		}
	}

	/**
	 * Replaces the single static listener on SmsBroadcastReceiver. A received code is written into
	 * the input, the timer text is blanked, and submitCode runs as if the user had pressed verify.
	 */
	public void registerSmsReceiver() {
		final ViewGroup contentView = ViewUtils.getContentView(PhoneVerification.this);
		if(contentView != null) {
			SmsBroadcastReceiver smsReceiver = new SmsBroadcastReceiver();
			SmsBroadcastReceiver.setListener(new SmsBroadcastReceiver.SmsCodeListener(){
				@Override
				public void onCodeReceived(String code) {
					ViewUtils.setTextInContent(PhoneVerification.this, R.id.inputVerificationCode, code);
					ViewUtils.setText(contentView, R.id.txtTimer, " ");
					submitCode();
				}
			});
		}
	}

	public void startCountdown() {
		final ViewGroup contentView = ViewUtils.getContentView(PhoneVerification.this);
		if(contentView!= null) {
			// Runs 60000 ms with a tick every 1000 ms; each tick shows whole seconds left, so
			// 45000 ms remaining shows 45, and onFinish blanks the text.
			new CountDownTimer(60000,1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					ViewUtils.setText(contentView, R.id.txtTimer, "Silahkan tunggu beberapa saat ... "+ millisUntilFinished/1000);
				}

				@Override
				public void onFinish() {
					ViewUtils.setText(contentView, R.id.txtTimer, " ");
				}
			}.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_reg_phone_verification);
		AppUtils.lockOrientation(this);

		verifyRequest = new DialogRequest<PreRegVerificationJson.Response, Void>(this, PreRegVerificationJson.Response.class);
		resendRequest = new DialogRequest<PreRegResendVerificationJson.Response, Void>(this, PreRegResendVerificationJson.Response.class);

		// Read after both requests are built, so they exist even on the path that finishes at
		// once.
		verificationData = ActivityHelper.getExtra(this, registrationDataKey, PhoneVerification.VerificationData.class);
		if(verificationData == null) {
			finish();
		} else {
			ViewGroup contentView = ViewUtils.getContentView(this);
			if(contentView != null) {
				ViewUtils.setClickListener(contentView, R.id.btnBack, backListener);
				ViewUtils.setClickListener(contentView, R.id.btnVerify, verifyListener);
				ViewUtils.setClickListener(contentView, R.id.btnResendVerification, resendListener);

				setPhoneText(contentView);
				startCountdown();
				showCheckError();
				registerSmsReceiver();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		verifyRequest.cancel();
		resendRequest.cancel();
		// Clearing the static listener stops codes that arrive in the background from reaching
		// this activity; onResume installs it again.
		SmsBroadcastReceiver.setListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerSmsReceiver();
	}

	/**
	 * Passed in by the previous step; checkResponse holds that step's reply, which is shown as a
	 * dialog on open when present.
	 */
	public static class VerificationData {
		public String phone;
		public String email;
		public PreRegCheckPhoneEmailJson.Response checkResponse;
	}
}
