/*
 * Lets the user edit their saved postal address and submit it to the profile API after a passcode
 * check. The form is prefilled from the locally stored profile, and the province and city
 * dropdowns are selected through callbacks once the dropdown data has loaded. Save validates the
 * form and then opens passcode entry; the request is sent only when that entry returns a non-empty
 * passcode to onActivityResult. Pending requests and dropdown loading are cancelled in onPause,
 * and loading restarts in onResume.
 */
package com.norvefen.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileAddressSetJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.ui.spinner.ShippingSpinners;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.ViewUtils;

public class ProfileAddressEdit extends Activity {
	/**
	 * ProfileAddressInfo opens this screen with this code and compares it against the code passed
	 * to its own onActivityResult.
	 */
	public static final int requestCode = ActivityHelper.classTagKey(ProfileAddressEdit.class, "1");

	private ShippingSpinners regionSelector;
	/**
	 * Created in onCreate and cancelled in onPause, so any post still in flight when the screen
	 * leaves the foreground is dropped.
	 */
	private DialogRequest<ProfileAddressSetJson.Response, Void> addressRequest;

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

	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			// Save does not submit anything itself; it only opens passcode entry, and
			// handlePasscodeResult sends the request once that screen returns.
			if (isFormValid())
				PasscodeInput.start(ProfileAddressEdit.this);
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results with any other request code, or a cancelled passcode entry, are ignored, so
		// nothing is submitted.
		if (requestCode == PasscodeInput.REQUEST_CODE && resultCode == RESULT_OK)
			handlePasscodeResult(data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_profile_address_edit_view);
		AppUtils.lockOrientation(this);

		addressRequest = new DialogRequest<>(this, ProfileAddressSetJson.Response.class);

		ViewGroup vg = ViewUtils.getContentView(this);
		if (vg != null) {
			ViewUtils.setClickListener(vg, R.id.btnLeft, cancelListener);
			ViewUtils.setClickListener(vg, R.id.btnRight, saveListener);

			// Built only when the content view exists; onResume and onPause call into it without a
			// null check, so they rely on this branch having run.
			regionSelector = new ShippingSpinners(this, vg, true,
					R.id.ddlCourier, R.id.ddlProvince, R.id.ddlCity);

			setupToolbar(vg);
			fillForm(vg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// start loading dropdown items
		regionSelector.load();
	}

	@Override
	protected void onPause() {
		// Cancelling here and reloading in onResume means dropdown loading starts again each time
		// the screen returns to the foreground.
		super.onPause();

		// cancel requests
		addressRequest.cancel();
		regionSelector.cancel();
	}

	private void handlePasscodeResult(final Intent data) {
		PasscodeInput.PasscodeResult result = ActivityHelper.readExtra(data, PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
		// A missing result or an empty passcode sends nothing, and the form stays as the user left
		// it.
		if (result != null && !TextUtils.isEmpty(result.passcode))
			submitAddress(result.passcode);
	}

	private void setupToolbar(View vg) {
		// setup back button
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
		if (toolbar != null)
			toolbar.setNavigationOnClickListener(backListener);

		ViewUtils.setTextResourceById(vg, R.id.txtTitle, R.string.profile_edit_address);
	}

	private void fillForm(View vg) {
		// When no profile or address is stored, the form stays blank and no selection callbacks
		// are installed.
		final ProfileGetJson.Response profile = ProfileGetJson.Response.getLocal(this);
		if (profile == null || profile.address == null)
			return;

		ViewUtils.setEditText(vg, R.id.inputAddress, profile.address.address);
		ViewUtils.setEditText(vg, R.id.inputPostalCode, profile.address.zip);

		// These callbacks are set in onCreate, which runs before onResume starts loading, so they
		// are in place before loading can finish. The saved district is matched against the
		// province list, and the saved city is chosen only after a province selection is reported,
		// because the city list depends on the province.
		regionSelector.onLoaded = new SingleResultCallback<Void>() {
			@Override public void onResult(Void result) {
				regionSelector.selectProvince(profile.address.district);
			}
		};

		regionSelector.onProvinceSelected = new SingleResultCallback<Void>() {
			@Override public void onResult(Void result) {
				regionSelector.selectCity(profile.address.city);
			}
		};
	}

	private boolean isFormValid() {
		ViewGroup vg = ViewUtils.getContentView(this);
		boolean isValid = true;

		// The non-short-circuit &= makes every check run even after an earlier one fails. For
		// example, an address of 3 characters fails, but the postal code and region checks still
		// run.
		isValid &= InputValidator.checkMinLength(vg, R.id.inputAddress, 5);
		isValid &= InputValidator.checkMinLength(vg, R.id.inputPostalCode, 5);
		isValid &= regionSelector.isSelectionComplete();

		return isValid;
	}

	private void submitAddress(String passcode) {
		ViewGroup vg = ViewUtils.getContentView(this);
		if (vg == null)
			return;

		ProfileAddressSetJson.Request request = new ProfileAddressSetJson.Request();
		// Province and city are sent by the names currently selected in the dropdowns, not by the
		// values stored in the profile.
		request.access_token = LoginJson.Response.getAccessToken(this);
		request.district = regionSelector.getSelectedProvinceName();
		request.city = regionSelector.getSelectedCityName();
		request.address = ViewUtils.getEditTextValue(vg, R.id.inputAddress);
		request.zip = ViewUtils.getEditTextValue(vg, R.id.inputPostalCode);
		request.passcode = passcode;

		// The null argument fills the Void extra slot, and the outcome arrives in saveCallback.
		addressRequest.post("/api/user/profile/address/set", request.createParams(), null, saveCallback, "Menyimpan alamat", true);
	}

	private DetailedCallback<ProfileAddressSetJson.Response, Void> saveCallback = new DetailedCallback<ProfileAddressSetJson.Response, Void>() {
		@Override public void onResult(@NonNull ResultStatus status, @Nullable ProfileAddressSetJson.Response response, @Nullable Void arg, @Nullable String tag) {
			ViewGroup vg = ViewUtils.getContentView(ProfileAddressEdit.this);
			// A request counts as saved only when the call succeeded, a body came back, and its
			// status equals "OK". A null status falls to the error branch.
			if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
				DialogHelper.showSuccessMessage(ProfileAddressEdit.this, vg, getString(R.string.change_saved));
				// RESULT_OK is what makes ProfileAddressInfo close itself. This screen stays open
				// showing the success message.
				setResult(Activity.RESULT_OK);
			} else {
				// When the call succeeded but the server rejected the request, the server's
				// message is shown; when the call itself failed, the tag text is shown instead.
				String message = status == ResultStatus.Success ? (response != null ? response.message : null) : tag;
				DialogHelper.showErrorMessage(ProfileAddressEdit.this, vg, "Gagal menyimpan alamat. " + message);
			}
		}
	};
}
