/*
 * Shows the stored profile address as four read-only rows (address, city, province, postal code)
 * and offers an edit button. The edit button opens ProfileAddressEdit for a result. When that
 * screen reports RESULT_OK, this screen passes RESULT_OK back to its own caller and closes.
 */
package com.norvefen.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.ui.listitem.BigListItem;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class ProfileAddressInfo extends Activity {
	public static final int requestCode = ActivityHelper.classTagKey(ProfileAddressInfo.class, "1");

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
			// Uses ProfileAddressEdit's own request code, so onActivityResult can recognise the
			// result as coming from the address editor.
			ActivityHelper.openActivityForResult(ProfileAddressInfo.this, ProfileAddressEdit.class, ProfileAddressEdit.requestCode);
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Closes instead of redrawing, because showAddress runs only in onCreate and would not
		// pick up the new address. A cancelled edit leaves this screen open and unchanged.
		if (requestCode == ProfileAddressEdit.requestCode && resultCode == RESULT_OK) {
			// indicate to caller that some changes are made
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_profile_address_info_view);
		AppUtils.lockOrientation(this);

		ViewGroup vg = ViewUtils.getContentView(this);
		if (vg != null) {
			ViewUtils.setClickListener(vg, R.id.btnLeft, closeListener);
			ViewUtils.setClickListener(vg, R.id.btnRight, editListener);

			setupToolbar(vg);
			showAddress(vg);
		}
	}

	private void setupToolbar(View vg) {
		// setup back button
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
		if (toolbar != null)
			toolbar.setNavigationOnClickListener(backListener);

		ViewUtils.setTextResourceById(vg, R.id.txtTitle, R.string.address);
	}

	private void showAddress(View vg) {
		ProfileGetJson.Response response = ProfileGetJson.Response.getLocal(this);
		// Without a stored profile or address, the rows keep whatever the layout defines.
		if (response != null && response.address != null) {
			BigListItem.setItemTexts(vg, R.id.item1, getString(R.string.address), response.address.address);
			BigListItem.setItemTexts(vg, R.id.item2, getString(R.string.city), response.address.city);
			// The province row shows the district field, the same field that ProfileAddressEdit
			// selects as the province.
			BigListItem.setItemTexts(vg, R.id.item3, getString(R.string.province), response.address.district);
			BigListItem.setItemTexts(vg, R.id.item4, getString(R.string.postal_code), response.address.zip);
		}
	}
}
