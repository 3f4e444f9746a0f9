/*
 * Shows the bank holder name and account number from the BankDetails passed in by ProfileBankEdit,
 * and asks for a passcode before saving them. The confirm button opens passcode entry;
 * onActivityResult then hands a non-empty passcode to submitBankAccount, which posts all four
 * details together with the access token. The outcome is shown as a success or error dialog, and
 * any pending request is cancelled in onPause.
 */
package com.norvefen.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileBankAccountSetJson;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

@Deprecated
public class ProfileBankEditVerify extends Activity {
	public static final String extrasKey = ProfileBankEditVerify.class.getName() + "1";

	/**
	 * Null when the launching intent carried no details. In that case nothing is displayed and
	 * submitBankAccount returns without posting.
	 */
	private BankDetails details;
	private DialogRequest<ProfileBankAccountSetJson.Response, Void> apiRequest;

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener passcodeListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			// Unlike the address editor, no form validation runs here; the fields were already
			// checked on the edit screen.
			PasscodeInput.start(ProfileBankEditVerify.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_profile_bank_edit_verify);
		AppUtils.lockOrientation(this);

		apiRequest = new DialogRequest<>(this, ProfileBankAccountSetJson.Response.class);

		ViewGroup vg = ViewUtils.getContentView(this);
		if (vg != null) {
			// register event listener
			ViewUtils.setClickListener(vg, R.id.btnBack, backListener);
			ViewUtils.setClickListener(vg, R.id.btnLeft, cancelListener);
			ViewUtils.setClickListener(vg, R.id.btnRight, passcodeListener);

			// populate form
			details = ActivityHelper.getExtra(this, extrasKey, BankDetails.class);
			populateForm(vg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// cancel current request
		apiRequest.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// A cancelled passcode entry or an unrelated request code leaves the screen waiting for
		// another confirm.
		if (requestCode == PasscodeInput.REQUEST_CODE && resultCode == RESULT_OK) {
			handlePasscodeResult(intent);
		}
	}

	private void handlePasscodeResult(final Intent data) {
		PasscodeInput.PasscodeResult result = ActivityHelper.readExtra(data, PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
		// Only a non-empty passcode leads to a request, so backing out of passcode entry sends
		// nothing.
		if (result != null && !TextUtils.isEmpty(result.passcode))
			submitBankAccount(result.passcode);
	}

	private void populateForm(View vg) {
		if (details != null) {
			// Only the holder name and account number are displayed; the bank name and code are
			// sent without being shown.
			ViewUtils.setText(vg, R.id.txtAccountHolderName, details.holderName);
			ViewUtils.setText(vg, R.id.txtAccountNumber, details.accountNumber);
		}
	}

	private void submitBankAccount(String passcode) {
		if (details == null)
			return;

		ProfileBankAccountSetJson.Request request = new ProfileBankAccountSetJson.Request();
		request.access_token = LoginJson.Response.getAccessToken(this);
		// The bank fields may be null when no bank was selected on the edit screen, and they are
		// sent as they are.
		request.bank_name = details.bankName;
		request.bank_code = details.bankCode;
		request.bank_account = details.accountNumber;
		request.bank_holder_name = details.holderName;
		request.passcode = passcode;

		apiRequest.post("/api/user/profile/bank_account/set",
				request.createParams(), null, saveCallback, "Merubah akun bank", true);
	}

	private DetailedCallback<ProfileBankAccountSetJson.Response, Void> saveCallback = new DetailedCallback<ProfileBankAccountSetJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, ProfileBankAccountSetJson.Response response, Void payload, String tag) {
			ViewGroup vg = ViewUtils.getContentView(ProfileBankEditVerify.this);
			// A save succeeds only when the call succeeded and the response status equals "OK".
			// This screen then stays open with the message and sets no activity result.
			if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
				DialogHelper.showSuccessMessage(ProfileBankEditVerify.this, vg, getString(R.string.change_saved));
			} else {
				// A rejected request shows the server's message; a failed call shows the tag text
				// instead. Either one is appended to the fixed failure prefix.
				String message = status == ResultStatus.Success ? (response != null ? response.message : null) : tag;
				DialogHelper.showErrorMessage(ProfileBankEditVerify.this, vg, "Gagal merubah akun bank. " + message);
			}
		}
	};

	/**
	 * Carries the form values from ProfileBankEdit to this screen through the intent extra stored
	 * under extrasKey.
	 */
	public static class BankDetails {
		public String bankName;
		public String bankCode;
		public String accountNumber;
		public String holderName;
	}
}
