/*
 * Shows the user's name and address from the locally cached profile and lets them open
 * ProfileAddressInfo to edit it. onCreate asks LoginHelper to fetch the profile, and the shared
 * profileCallback redraws from the local cache when it arrives. When the editor returns RESULT_OK
 * the profile is refreshed and the same callback redraws. The dimmer replaces this screen with
 * AppToolbar, while toolbar back just finishes.
 */
package com.norvefen.settings2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.login.LoginHelper;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.settings.ProfileAddressInfo;
import com.norvefen.ui.listitem.LIImageLRTextRightC;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class AddressList extends Activity {

	/**
	 * Created in onCreate and released in onPause; onActivityResult reuses it to refresh the
	 * profile.
	 */
	private LoginHelper loginSession;

	private View.OnClickListener dimmerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActivityHelper.replaceActivity(AddressList.this, AppToolbar.class);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener addressItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActivityHelper.openActivityForResult(AddressList.this,
					ProfileAddressInfo.class, ProfileAddressInfo.requestCode);
		}
	};

	/**
	 * Gives btnMiddle a listener that does nothing, so a tap there has no effect.
	 */
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// nothing
		}
	};

	private void setupToolbar(View view)
	{
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));

		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(backClickListener);
		}

		ViewUtils.setTextOrHide(view, R.id.txtTitle, getText(R.string.profile_address_list));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the address editor triggers a refresh; a cancel keeps the current
		// fields.
		if (requestCode == ProfileAddressInfo.requestCode &&
				resultCode == RESULT_OK)
		{
			loginSession.refreshProfile(this, profileCallback);
		}
	}

	/**
	 * The passed value is ignored and bindAddressData rereads the local cache, so this relies on
	 * fetch and refresh having stored the profile first.
	 */
	private SingleResultCallback<ProfileGetJson.Response> profileCallback =
			new SingleResultCallback<ProfileGetJson.Response>() {
				@Override
				public void onResult(ProfileGetJson.Response value) {
					bindAddressData();
				}
			};

	private void bindAddressData()
	{
		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			ProfileGetJson.Response local = ProfileGetJson.Response.getLocal(this);
			if (local != null)
			{
				ViewUtils.setText(content, R.id.txtName, local.fullname);

				// The address fields are set only when the profile has an address object;
				// otherwise they keep what the layout or an earlier bind showed.
				if (local.address != null)
				{
					ViewUtils.setText(content, R.id.txtAddress, local.address.address);
					ViewUtils.setText(content, R.id.txtCity, local.address.city);
					ViewUtils.setText(content, R.id.txtDistrict, local.address.district);
					ViewUtils.setText(content, R.id.txtPostalCode, local.address.zip);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_address_list_view);
		AppUtils.lockOrientation(this);

		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			ViewUtils.setClickListener(content, R.id.viewAppDimmer, dimmerClickListener);
			ViewUtils.setClickListener(content, R.id.btnMiddle, emptyClickListener);

			// Only the item's right-hand part opens the editor, for a result under
			// ProfileAddressInfo.requestCode.
			LIImageLRTextRightC.setRightClickListener(
					content, R.id.itemAddress, addressItemClickListener);

			setupToolbar(content);

			loginSession = new LoginHelper(this);
			loginSession.fetchProfile(this, profileCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Releases the session on every pause; this screen does not refetch on resume.
		loginSession.release();
	}
}
