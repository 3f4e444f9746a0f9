/*
 * Activity that collects a passcode on a NumPad and returns it to the caller. start() opens it for
 * a result with REQUEST_CODE. Submit reads the pad, and if the value is non-empty, it wraps it in
 * a PasscodeResult and passes it under EXTRA_PASSCODE to ActivityHelper.setResultAndFinish. Back
 * and cancel only finish the activity. The info button shows a dialog explaining the passcode, and
 * the screen orientation is locked in onCreate.
 */
package com.norvefen.ui.numpad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

public class PasscodeInput extends Activity {

	// Passcode Result
	public static class PasscodeResult {
		public String passcode;
	}

	/**
	 * Callers use this code to recognise the result of start() in their onActivityResult.
	 */
	public static final int REQUEST_CODE = ActivityHelper.classTagKey(
			PasscodeInput.class, Integer.toString(1));
	public static final String EXTRA_PASSCODE = PasscodeInput.class.getName()
			+ Integer.toString(2);

	// Views
	private NumPad numPad;

	// Events
	private View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty pad, or a layout without the pad, makes submit do nothing, and the activity
			// stays open.
			if (numPad != null) {
				final String passcode = numPad.getNumpadContents();
				if (!TextUtils.isEmpty(passcode)) {
					PasscodeResult result = new PasscodeResult();
					result.passcode = passcode;

					ActivityHelper.setResultAndFinish(PasscodeInput.this,
							EXTRA_PASSCODE, result);
				}
			}
		}
	};

	// ==============================================================
	// Start Activity

	public static void start(Activity activity) {
		ActivityHelper.openActivityForResult(activity, PasscodeInput.class,
				PasscodeInput.REQUEST_CODE);
	}

	// ==============================================================
	// Overrides

	// Show info dialog when the info button is clicked
	private View.OnClickListener onInfoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The message says the passcode is the six-digit code created during registration and
			// is used to log in and make transactions.
			String infoMessage = "Passcode adalah 6 digit kode sandi yang Anda buat saat proses Registrasi, "
					+ "digunakan untuk masuk dan melakukan transaksi di aplikasi.";
			DialogHelper.showInfoDialog(PasscodeInput.this, infoMessage, 512);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_passcode_view);
		AppUtils.lockOrientation(this);

		final View activityView = ViewUtils.getContentView(this);
		if (activityView != null) {
			ViewUtils.setClickListener(activityView, R.id.btnBack, onBackClick);
			ViewUtils.setClickListener(activityView, R.id.btnLeft,
					onCancelClick);
			ViewUtils.setClickListener(activityView, R.id.btnRight,
					onSubmitClick);
			ViewUtils.setClickListener(activityView, R.id.btnInfo,
					onInfoClick); // Trigger Info Dialog

			// numPad stays null if the view is missing or is not a NumPad.
			numPad = ConversionUtils.castOrNull(NumPad.class,
					activityView.findViewById(R.id.numpadPasscode));
		}
	}
}
