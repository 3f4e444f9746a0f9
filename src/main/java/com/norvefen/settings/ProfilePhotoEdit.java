/*
 * Lets the user replace their profile picture. It shows the current photo from the cached profile,
 * lets them pick or capture a new image, previews the cropped result and uploads it on save. The
 * pending image's uri lives in a preference under TEMP_URI_KEY, which the click listeners, the
 * picker result handling and uploadPhoto all share. Each picker launch first keeps the old pending
 * uri in previousUri and stores a fresh temp uri; a cancelled picker or crop puts the old one
 * back. On save the uri is read and cleared, the file is posted, and a successful reply refreshes
 * the profile before RESULT_OK is set.
 */
package com.norvefen.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.login.LoginHelper;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.model.restapi.ProfileImageEditJson;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.FileUtils;
import com.norvefen.util.ImagePicker;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.PermissionUtil;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

import java.io.File;

public class ProfilePhotoEdit extends Activity {

	/**
	 * Request code a caller uses to open this screen for a result; Biodata matches it in its
	 * onActivityResult to redraw the photo after RESULT_OK.
	 */
	public static final int REQUEST_CODE =
			ActivityHelper.classTagKey(ProfilePhotoEdit.class, "1");

	// Preference key holding the uri of the image pending upload
	private static final String TEMP_URI_KEY =
			ProfilePhotoEdit.class.getName().concat("2");

	/**
	 * Created in onCreate only when the content view exists, and used after a successful upload to
	 * reload the profile.
	 */
	private LoginHelper loginSession;

	// Pending uri from before the picker opened, put back if the picker is cancelled
	private Uri previousUri;

	/**
	 * Created in onCreate and cancelled in onPause, so an upload still running is stopped when the
	 * screen leaves the foreground.
	 */
	private DialogRequest<ProfileImageEditJson.Response, Void> uploader;

	private View.OnClickListener uploadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The temp uri goes into the preference before the picker opens because the result
			// arrives later in onActivityResult, which works from the key rather than a field; the
			// old value is kept so a cancel can restore it.
			final Uri tempUri = FileUtils.createTempImageUri();
			previousUri = DefaultPrefs.get(ProfilePhotoEdit.this, TEMP_URI_KEY, Uri.class);
			DefaultPrefs.put(ProfilePhotoEdit.this, TEMP_URI_KEY, tempUri, Uri.class);

			ImagePicker.pickImage(ProfilePhotoEdit.this, tempUri);
		}
	};

	private View.OnClickListener cameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Same bookkeeping as the upload button, but it starts the camera instead of the image
			// picker.
			final Uri tempUri = FileUtils.createTempImageUri();
			previousUri = DefaultPrefs.get(ProfilePhotoEdit.this, TEMP_URI_KEY, Uri.class);
			DefaultPrefs.put(ProfilePhotoEdit.this, TEMP_URI_KEY, tempUri, Uri.class);

			ImagePicker.captureImage(ProfilePhotoEdit.this, tempUri);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Save runs uploadPhoto, which does nothing unless a pending uri is stored.
			uploadPhoto();
		}
	};

	private void setupToolbar(View view)
	{
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));

		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(backClickListener);
		}

		ViewUtils.setTextOrHide(view, R.id.txtTitle, getText(R.string.profile_edit_profile_picture));
	}

	private void showRemotePhoto(ProfileGetJson.Response data)
	{
		String photo = data.photo;

		// The url is the configured server base url joined with the relative photo path from the
		// profile; if either is empty or the content view is missing, nothing loads and the
		// placeholder stays.
		if (!TextUtils.isEmpty(photo))
		{
			String baseUrl = ServerConfig.getBaseUrlWithPort(this);

			if (!TextUtils.isEmpty(baseUrl))
			{
				ViewGroup viewGroup = ViewUtils.getContentView(this);

				if (viewGroup != null)
				{
					String url = UrlUtils.joinPath(baseUrl, photo);
					ImageUtils.loadCircularImageUrlIntoViewId(this, url, viewGroup, R.id.imgUserPhoto, R.drawable.bg_profile_placeholder_round);
				}
			}
		}
	}

	private void showLocalPhoto(File imageFile)
	{
		ViewGroup viewGroup = ViewUtils.getContentView(this);

		if (viewGroup != null)
		{
			ImageUtils.loadCircularBitmapFileIntoViewId(this, imageFile, viewGroup, R.id.imgUserPhoto, R.drawable.bg_profile_placeholder_round);
		}
	}

	private void handlePickedImage(Intent data)
	{
		// Called for a successful crop. The final file path comes in the result_image_path extra;
		// it replaces the pending uri so uploadPhoto sends the cropped file, and it is previewed
		// at once. A null intent leaves the pending uri unchanged.
		if (data != null)
		{
			String imagePath = data.getStringExtra("result_image_path");
			File imageFile = new File(imagePath);

			DefaultPrefs.put(this, TEMP_URI_KEY, Uri.fromFile(imageFile), Uri.class);
			showLocalPhoto(imageFile);
		}
	}

	private void requestCameraPermission() {
		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			// Asks for storage and camera access as soon as the screen opens, using request code
			// 2, which onRequestPermissionsResult checks for.
			PermissionUtil.requestPermissionsWithRationale(
					this, content,
					PermissionUtil.STORAGE_AND_CAMERA_PERMISSIONS, 2,
					"Membutuhkan izin camera");
		}
	}

	private void loadLocalProfile()
	{
		ProfileGetJson.Response userData = ProfileGetJson.Response.getLocal(this);
		if (userData != null)
		{
			showRemotePhoto(userData);
		}
	}

	private void uploadPhoto()
	{
		Uri tempUri = DefaultPrefs.get(this, TEMP_URI_KEY, Uri.class);
		// The uri is read and then cleared before posting, so an image is sent at most once and a
		// second tap on save does nothing until a new image is picked. Only the uri's path is
		// used, so it has to be a file uri like the one handlePickedImage stores.
		DefaultPrefs.put(this, TEMP_URI_KEY, null, Uri.class);

		if (tempUri != null)
		{
			ProfileImageEditJson.Request req = new ProfileImageEditJson.Request();
			req.access_token = LoginJson.Response.getAccessToken(this);

			File imageFile = new File(tempUri.getPath());
			req.photo = imageFile;
			uploader.postRaw("/api/user/profile/image/set", req.createParams(), null,
					uploadCallback, "Merubah foto profil", true);
		}
	}

	private DetailedCallback<ProfileImageEditJson.Response, Void> uploadCallback =
			new DetailedCallback<ProfileImageEditJson.Response, Void>() {
				@Override
				public void onResult(@NonNull ResultStatus status,
									 ProfileImageEditJson.Response result,
									 Void details, String errorMessage) {
					// Success needs a transport success, a non-null body and a status of OK.
					// Otherwise the dialog text is the server's message when the call went through
					// but was rejected, or the transport error message when it failed; with no
					// message the text ends in null.
					if (status == ResultStatus.Success && result != null &&
							"OK".equals(result.status))
					{
						// The profile is refreshed before success is reported so the cached
						// profile, which Biodata rereads, holds the new photo path.
						loginSession.refreshProfile(ProfilePhotoEdit.this, saveSuccessCallback);
					}
					else
					{
						String msg = (status == ResultStatus.Success) ?
								(result != null ? result.message : null) : errorMessage;

						DialogHelper.showErrorDialog(ProfilePhotoEdit.this, ViewUtils.getContentView(ProfilePhotoEdit.this), "Gagal merubah foto profil. " + msg);
					}
				}
			};

	private SingleResultCallback<ProfileGetJson.Response> saveSuccessCallback =
			new SingleResultCallback<ProfileGetJson.Response>() {
				@Override
				public void onResult(ProfileGetJson.Response value) {
					// RESULT_OK tells the opener to redraw its photo from the refreshed local
					// profile.
					setResult(RESULT_OK);
					DialogHelper.showSuccessDialog(ProfilePhotoEdit.this, ViewUtils.getContentView(ProfilePhotoEdit.this), getString(R.string.change_saved));
				}
			};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Select, gallery and camera results go to ImagePicker with the pref key, and crop results
		// are handled here. Cancelled picker or crop results put back the earlier pending uri.
		if (requestCode == ImagePicker.requestSelect ||
				requestCode == ImagePicker.requestGallery ||
				requestCode == ImagePicker.requestCamera)
		{
			if (resultCode == RESULT_OK) {
				ImagePicker.handleChooserResult(this, data, TEMP_URI_KEY);
			} else {
				// previousUri exists only in memory, so if the activity was recreated while the
				// picker was open it is null and a cancel clears the pending uri.
				DefaultPrefs.put(this, TEMP_URI_KEY, previousUri, Uri.class);
			}
		}
		else if (requestCode == ImagePicker.requestCrop)
		{
			if (resultCode == RESULT_OK) {
				// A completed crop is the only path that stores a file uri and shows the preview.
				handlePickedImage(data);
			} else {
				DefaultPrefs.put(this, TEMP_URI_KEY, previousUri, Uri.class);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_profile_photo_edit_view);
		AppUtils.lockOrientation(this);

		// Built before the content check, so onPause can cancel it even when the view setup below
		// is skipped.
		uploader = new DialogRequest<>(this, ProfileImageEditJson.Response.class);

		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			ViewUtils.setClickListener(content, R.id.btnUploadPhoto, uploadClickListener);
			ViewUtils.setClickListener(content, R.id.btnCamera, cameraClickListener);
			ViewUtils.setClickListener(content, R.id.btnLeft, closeClickListener);
			ViewUtils.setClickListener(content, R.id.btnRight, saveClickListener);

			// loginSession is only set inside this branch, so uploadCallback relies on the content
			// view having been found.
			loginSession = new LoginHelper(this);

			setupToolbar(content);
			loadLocalProfile();
			requestCameraPermission();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		uploader.cancel();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Only request code 2 from requestCameraPermission is handled here; a denial shows a
		// message but leaves the buttons active.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {

			if (PermissionUtil.verifyPermissions(grantResults)) {
				Logger.logDebug("PermissionUtils", "Camera permissions were granted.");
			} else {
				DialogHelper.showMessage(this, getString(R.string.permission_camera_failed));
			}
		}
	}
}
