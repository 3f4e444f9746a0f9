/*
 * Edits the user's biodata (name, email, phone, gender and birth date) and links to the photo
 * screen. The form is filled from the locally cached profile once LoginHelper's fetch completes.
 * Saving first validates the form, then starts PasscodeInput; only when it returns a non-empty
 * passcode is the profile posted, and a successful reply refreshes the cached profile and shows a
 * success dialog. profileLoaded and profileCancelled let onResume restart a fetch that a pause cut
 * short.
 */
package com.norvefen.settings2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.login.LoginHelper;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileEditJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.settings.ProfilePhotoEdit;
import com.norvefen.ui.listitem.LITextDate;
import com.norvefen.ui.listitem.LITextDropdown;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.ui.spinner.PairSpinnerAdapter;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.InputValidator;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

import java.util.Locale;

public class Biodata extends Activity {

	private DialogRequest<ProfileEditJson.Response, Void> profileEditRequester;

	private LoginHelper loginSession;

	/**
	 * Maps the shown labels to the MALE and FEMALE values sent to the server; set only when the
	 * gender view is found.
	 */
	private PairSpinnerAdapter<String> genderAdapter;

	/**
	 * Set true by profileCallback and never reset, so once a fetch has completed, later resumes do
	 * not refetch.
	 */
	private boolean profileLoaded;

	/**
	 * Set in onPause when no fetch has finished yet; onResume then clears it and fetches again,
	 * since onPause releases the session.
	 */
	private boolean profileCancelled;

	private View.OnClickListener dimmerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActivityHelper.replaceActivity(Biodata.this, AppToolbar.class);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityHelper.openActivityForResult(
					Biodata.this, ProfilePhotoEdit.class, ProfilePhotoEdit.REQUEST_CODE);
		}
	};

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The passcode screen opens only after every field check passes, and its result comes
			// back in onActivityResult under PasscodeInput.REQUEST_CODE.
			if (isFormValid()) {
				PasscodeInput.start(Biodata.this);
			}
		}
	};

	private void setupToolbar(View view)
	{
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));

		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(backClickListener);
		}

		ViewUtils.setTextOrHide(view, R.id.txtTitle, getText(R.string.profile_biodata));
	}

	private boolean isFormValid()
	{
		boolean valid = true;

		ViewGroup content = ViewUtils.getContentView(this);
		// The non-short-circuit & makes every validator run, so each invalid field can show its
		// own error, not just the first. Name and phone need at least 5 characters; the email
		// check passes false as its second argument.
		valid = valid & InputValidator.validateMinLength(
				LITextInput.findEditText(content, R.id.itemName), 5);
		valid = valid & InputValidator.validateEmail(
				LITextInput.findEditText(content, R.id.itemEmail), false);
		valid = valid & InputValidator.validateMinLength(
				LITextInput.findEditText(content, R.id.itemPhone), 5);

		return valid;
	}

	private SingleResultCallback<ProfileGetJson.Response> profileCallback =
			new SingleResultCallback<ProfileGetJson.Response>() {
				@Override
				public void onResult(ProfileGetJson.Response value) {
					profileLoaded = true;
					loadProfileData();
				}
			};

	private void populateGenderDropdown()
	{
		LITextDropdown spinnerGender = (LITextDropdown) findViewById(R.id.itemGender);
		if (spinnerGender != null)
		{
			genderAdapter = new PairSpinnerAdapter<>(
					this, R.layout.d_varela_ddl_btn_right, R.layout.d_varela_ddl_item_right);
			// Order matters: index 0 is male and 1 is female, which loadProfileData relies on when
			// selecting from the stored gender.
			genderAdapter.add(new Pair<>("Pria", "MALE"));
			genderAdapter.add(new Pair<>("Wanita", "FEMALE"));
			spinnerGender.setAdapter(genderAdapter);
		}
	}

	private void loadProfileData()
	{
		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			ProfileGetJson.Response local = ProfileGetJson.Response.getLocal(this);
			if (local != null)
			{
				LITextInput.setTextById(content, R.id.itemName, local.fullname);
				LITextInput.setTextById(content, R.id.itemEmail, local.email);
				LITextInput.setTextById(content, R.id.itemPhone, local.phone);

				if (!TextUtils.isEmpty(local.gender))
				{
					// Matched case-insensitively, so MALE or Male selects index 0; any other
					// non-empty value, such as FEMALE, selects index 1, and an empty value leaves
					// the selection unchanged.
					boolean isMale = local.gender.toLowerCase(Locale.ENGLISH).equals("male");
					if (isMale) {
						LITextDropdown.setSelectionById(content, R.id.itemGender, 0);
					} else {
						LITextDropdown.setSelectionById(content, R.id.itemGender, 1);
					}
				}

				// A stored birth date replaces the pattern text that setupFormFields put in this
				// field, shown as, for example, 05 / 03 / 1990.
				if (!TextUtils.isEmpty(local.birth_date))
				{
					LITextDate.setDateText(content, R.id.itemDateOfBirth,
							DateUtils2.formatDate(local.birth_date, "dd / MM / yyyy"));
				}

				// Show photo, if available
				showProfilePhoto(local);
			}
		}
	}

	private void showProfilePhoto(ProfileGetJson.Response local)
	{
		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			String photo = local.photo;

			if (!TextUtils.isEmpty(photo))
			{
				String baseUrl = ServerConfig.getBaseUrlWithPort(this);

				if (!TextUtils.isEmpty(baseUrl))
				{
					ImageUtils.loadCircularImageUrlIntoViewId(
							this, UrlUtils.joinPath(baseUrl, photo), content,
							R.id.imgProfile, R.drawable.bg_profile_placeholder_round);
				}
			}
		}
	}

	private void handlePasscodeResult(Intent data)
	{
		PasscodeInput.PasscodeResult result = ActivityHelper.readExtra(
				data, PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
		// An empty or missing passcode ends the flow without posting anything.
		if (result != null && !TextUtils.isEmpty(result.passcode))
		{
			submitProfile(result.passcode);
		}
	}

	private void submitProfile(String passcode)
	{
		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			ProfileEditJson.Request req = new ProfileEditJson.Request();
			req.access_token = LoginJson.Response.getAccessToken(this);
			req.fullname = LITextInput.findText(content, R.id.itemName);

			// The date is read back with whatever format the date item reports and converted to
			// dd-M-yyyy; with dd / MM / yyyy, a shown 05 / 03 / 1990 becomes 05-3-1990.
			String date = LITextDate.findDateText(content, R.id.itemDateOfBirth);
			String dateFormat = LITextDate.findDateFormat(
					content, R.id.itemDateOfBirth);
			date = DateUtils2.convertDate(date, dateFormat, "dd-M-yyyy");
			req.birth_date = date;

			req.email = LITextInput.findText(content, R.id.itemEmail);
			req.passcode = passcode;

			Spinner spinnerGender = LITextDropdown.findSpinner(content, R.id.itemGender);
			// Gives the server value of the chosen pair, such as MALE, not the shown label.
			req.gender = genderAdapter.getSelectedValue(spinnerGender);

			profileEditRequester.post(
					"/api/user/profile/set",
					req.createParams(), null, saveCallback, "Menyimpan biodata", true);
		}
	}

	private DetailedCallback<ProfileEditJson.Response, Void> saveCallback =
			new DetailedCallback<ProfileEditJson.Response, Void>() {
				@Override
				public void onResult(@NonNull ResultStatus status,
									 ProfileEditJson.Response result,
									 Void details, String errorMessage) {
					// Same success rule as the photo upload: transport success, a body and status
					// OK. The refresh starts with no callback, so the form is not redrawn and the
					// success dialog appears at once.
					if (status == ResultStatus.Success && result != null &&
							"OK".equals(result.status))
					{
						loginSession.refreshProfile(Biodata.this, null);
						DialogHelper.showSuccessDialog(Biodata.this, ViewUtils.getContentView(Biodata.this), getString(R.string.change_saved));
					}
					else
					{
						String msg = (status == ResultStatus.Success) ?
								(result != null ? result.message : null) : errorMessage;

						DialogHelper.showErrorDialog(Biodata.this, ViewUtils.getContentView(Biodata.this), "Gagal menyimpan biodata. " + msg);

					}
				}
			};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PasscodeInput.REQUEST_CODE)
		{
			if (resultCode == RESULT_OK) {
				handlePasscodeResult(data);
			}
		}
		else if (requestCode == ProfilePhotoEdit.REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// The photo screen refreshes the local profile before returning RESULT_OK, so
				// rereading the cache here shows the new image.
				ProfileGetJson.Response userData =
						ProfileGetJson.Response.getLocal(this);
				if (userData != null) {
					showProfilePhoto(userData);
				}
			}
		}
	}

	private void setupFormFields(View view)
	{
		// Puts the format pattern in the date field as its first text, until a stored birth date
		// replaces it.
		LITextDate.setDateText(view, R.id.itemDateOfBirth, "dd / MM / yyyy");
		populateGenderDropdown();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_biodata_view);
		AppUtils.lockOrientation(this);

		// Built before the content check, so onPause can cancel it even when the view setup below
		// is skipped.
		profileEditRequester = new DialogRequest<>(this, ProfileEditJson.Response.class);

		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			ViewUtils.setClickListener(content, R.id.viewAppDimmer, dimmerClickListener);
			ViewUtils.setClickListener(content, R.id.btnMiddle, saveClickListener);
			ViewUtils.setClickListener(content, R.id.layoutProfileImage, photoClickListener);

			setupToolbar(content);
			setupFormFields(content);

			loginSession = new LoginHelper(this);
			loginSession.fetchProfile(this, profileCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		profileEditRequester.cancel();
		loginSession.release();
		// Records whether this pause cut off the first fetch, so onResume knows to restart it.
		profileCancelled = !profileLoaded;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches only after a pause that came before any profile loaded, and clears the flag
		// first so one resume starts one fetch.
		if (profileCancelled)
		{
			profileCancelled = false;
			loginSession.fetchProfile(this, profileCallback);
		}
	}
}
