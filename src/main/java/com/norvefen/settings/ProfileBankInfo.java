/*
 * Shows the stored default bank account (bank name, account number and holder name) as read-only
 * rows. Its edit button opens ProfileBankEdit in edit mode and closes this screen.
 */
package com.norvefen.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.ui.listitem.BigListItem;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

public class ProfileBankInfo extends Activity {
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener editListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			ProfileBankEdit.Extras extras = new ProfileBankEdit.Extras();
			// False selects the edit header and the "Save Changes" label in ProfileBankEdit.
			extras.isRegistration = false;
			ActivityHelper.openActivityWithExtra(ProfileBankInfo.this,
					ProfileBankEdit.class, ProfileBankEdit.extrasKey, extras);

			// This screen finishes rather than waiting for a result, so it never redraws after an
			// edit.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_profile_bank_info_view);
		AppUtils.lockOrientation(this);

		ViewGroup vg = ViewUtils.getContentView(this);
		if (vg != null) {
			ViewUtils.setClickListener(vg, R.id.btnBack, backListener);
			ViewUtils.setClickListener(vg, R.id.btnLeft, closeListener);
			ViewUtils.setClickListener(vg, R.id.btnRight, editListener);

			showBankDetails(vg);
		}
	}

	private void showBankDetails(View vg) {
		ProfileGetJson.Response response = ProfileGetJson.Response.getLocal(this);
		// Without a stored profile or bank record, the rows keep their layout defaults.
		if (response != null && response.bank != null) {
			BigListItem.setItemTexts(vg, R.id.item1, "Bank Account", response.bank.bank_name);
			BigListItem.setItemTexts(vg, R.id.item2, "Account Number", response.bank.bank_account);
			BigListItem.setItemTexts(vg, R.id.item3, "Account Holder's Name", response.bank.bank_holder_name);
		}
	}
}
