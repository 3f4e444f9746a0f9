/*
 * Collects a default bank account (bank, account number and holder name) and forwards it to
 * ProfileBankEditVerify, which does the saving. The Extras flag chooses between registration and
 * edit wording for the header and footer. The number and holder name are prefilled from the stored
 * profile, and the bank is preselected from the stored bank list. Save validates the fields, packs
 * them into BankDetails, opens the verify screen and closes this one.
 */
package com.norvefen.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.model.restapi.BankListJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.ui.button.LeftRightButtons;
import com.norvefen.ui.spinner.BankSpinner;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

@Deprecated
public class ProfileBankEdit extends Activity {
	public static final int requestCode = ActivityHelper.classTagKey(ProfileBankEdit.class, "1");
	/**
	 * Keys are the class name plus a suffix, e.g. "com.norvefen.settings.ProfileBankEdit2".
	 */
	public static final String extrasKey = ProfileBankEdit.class.getName() + "2";
	public static final String resultKey = ProfileBankEdit.class.getName() + "3";

	/**
	 * Read from the launching intent in onCreate. When it is absent, populateForm leaves the
	 * header, buttons and fields untouched.
	 */
	private Extras extras;
	private BankSpinner bankSelector;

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

	/**
	 * Only validation happens here; the passcode prompt and the API call happen on the verify
	 * screen.
	 */
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			if (isFormValid())
				openVerify();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_profile_bank_edit_view);
		AppUtils.lockOrientation(this);

		ViewGroup vg = ViewUtils.getContentView(this);
		if (vg != null) {
			// register event listener
			ViewUtils.setClickListener(vg, R.id.btnBack, backListener);
			ViewUtils.setClickListener(vg, R.id.btnLeft, cancelListener);
			ViewUtils.setClickListener(vg, R.id.btnRight, saveListener);

			// initialize dropdown
			bankSelector = new BankSpinner(this, vg, R.id.dropdownBank);

			// populate form
			extras = ActivityHelper.getExtra(this, extrasKey, Extras.class);
			populateForm(vg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		bankSelector.loadItems();
	}

	@Override
	protected void onPause() {
		super.onPause();

		bankSelector.cancel();
	}

	private void populateForm(View vg) {
		LeftRightButtons footer = ConversionUtils.castOrNull(LeftRightButtons.class, vg.findViewById(R.id.lrbBankAccountEdit));

		// This early return also skips the prefill below, so a screen opened without extras shows
		// empty fields.
		if (extras == null || footer == null)
			return;

		if (extras.isRegistration) {
			// adjust header and button label
			ViewUtils.setText(vg, R.id.txtPageHeader, "Register Default Bank Account");
			footer.setTexts("Cancel", "Add");
		} else {
			// change header and button label
			ViewUtils.setText(vg, R.id.txtPageHeader, "Edit Default Bank Account");
			footer.setTexts("Cancel", "Save Changes");
		}

		// get bank details from storage
		ProfileGetJson.Response response = ProfileGetJson.Response.getLocal(this);
		// The header and buttons are already set by this point, so a missing bank record only
		// leaves the fields empty.
		if (response == null || response.bank == null)
			return;

		ViewUtils.setEditText(vg, R.id.inputBankAccountNumber, response.bank.bank_account);
		ViewUtils.setEditText(vg, R.id.inputBankHolderName, response.bank.bank_holder_name);

		// select correct bank from dropdown
		BankListJson.Item[] bankItems = BankListJson.getLocal(this);
		if (bankItems != null) {
			// The position is looked up in the stored bank list by the saved bank code, and the
			// dropdown is set to that index.
			int selectedPosition = BankListJson.getPositionOfCode(bankItems, response.bank.bank_code);
			ViewUtils.setSpinnerSelection(vg, R.id.dropdownBank, selectedPosition);
		}
	}

	private boolean isFormValid() {
		ViewGroup vg = ViewUtils.getContentView(this);
		boolean isValid = true;

		// Both checks run because of &=, so each field is checked even when the first one fails.
		isValid &= InputValidator.checkMinLength(vg, R.id.inputBankAccountNumber, 5);
		isValid &= InputValidator.checkMinLength(vg, R.id.inputBankHolderName, 5);

		return isValid;
	}

	private void openVerify() {
		ViewGroup vg = ViewUtils.getContentView(this);
		if (vg == null)
			return;

		ProfileBankEditVerify.BankDetails details = new ProfileBankEditVerify.BankDetails();
		BankListJson.Item item = ConversionUtils.castOrNull(BankListJson.Item.class, ViewUtils.getSpinnerValue(vg, R.id.dropdownBank));
		// When no bank item is selected, bankName and bankCode stay null in the details passed on.
		if (item != null) {
			details.bankName = item.title;
			details.bankCode = item.value;
		}
		details.accountNumber = ViewUtils.getEditTextValue(vg, R.id.inputBankAccountNumber);
		details.holderName = ViewUtils.getEditTextValue(vg, R.id.inputBankHolderName);

		ActivityHelper.openActivityWithExtra(
				this, ProfileBankEditVerify.class, ProfileBankEditVerify.extrasKey, details);
		// Finishing here means that going back from the verify screen does not return to this
		// form.
		finish();
	}

	/**
	 * Sent by ProfileBankInfo with isRegistration false, which selects the "Edit" header and the
	 * "Save Changes" label.
	 */
	public static class Extras {
		public boolean isRegistration;
	}
}
