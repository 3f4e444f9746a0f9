/*
 * Shows the member profile card from the locally stored profile: photo, full name and an
 * asynchronously loaded balance. It also wires buttons for top-up, the QR code and photo upload.
 * Binding runs in onActivityCreated and finds views through the host activity's content view. The
 * add and close buttons switch an upload mode that swaps the card for camera and gallery choices.
 * Each of those first creates a target image Uri and stores it in default prefs under
 * BiodataNewUI.imageUriKey before launching the picker. The camera path goes through a permission
 * check whose result arrives with request code 2.
 */
package com.norvefen.settings2;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.balance.AccountBalanceLoader;
import com.norvefen.balance.TopupBalance;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.FileUtils;
import com.norvefen.util.ImagePicker;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.PermissionUtil;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

public class ProfileFragment extends Fragment {


	private View.OnClickListener showUploadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setUploadMode(true);
		}
	};
	private View.OnClickListener hideUploadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setUploadMode(false);
		}
	};
	/**
	 * Casts the host to BiodataNewUI, so this fragment must live in that activity. The QR code is
	 * shown only when the host reports a non-empty phone.
	 */
	private View.OnClickListener myQrListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!((BiodataNewUI)(getActivity())).getPhone().equals(""))
				((BiodataNewUI)(getActivity())).showMyQr();

		}
	};

	private View.OnClickListener takePhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestCameraPermission();
		}
	};
	private View.OnClickListener takeGalleryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pickFromGallery();
		}
	};

	/**
	 * Camera capture needs both storage and camera permissions. If any is missing, a request with
	 * rationale is made under code 2 and no photo is taken now. Otherwise the camera opens at
	 * once.
	 */
	private void requestCameraPermission() {

		ViewGroup group = ViewUtils.getContentView(getActivity());
		if(group == null) return;

		if (!PermissionUtil.hasPermissions(getActivity(), PermissionUtil.STORAGE_AND_CAMERA_PERMISSIONS)) {
			PermissionUtil.requestPermissionsWithRationale(getActivity(), group, PermissionUtil.STORAGE_AND_CAMERA_PERMISSIONS, 2, "Membutuhkan izin camera");
		} else {
			takePhoto();
		}
	}

	/**
	 * Receives the balance from AccountBalanceLoader after bindProfile starts it. The result may
	 * arrive after the fragment is detached, when getActivity would be null, hence the isAdded
	 * check before touching views.
	 */
	private SingleResultCallback<String> balanceCallback = new SingleResultCallback<String>() {
		@Override
		public void onResult(@Nullable String balance) {
			if (!isAdded()) return;// fragment not active

			ViewGroup group = ViewUtils.getContentView(getActivity());
			if(group == null) return;// no content view

			ViewUtils.setText(group, R.id.itemSaldo, AmountFormatter.format(balance));
		}
	};


	/**
	 * Upload mode and the normal card are mutually exclusive. With true, the upload layout and
	 * close button become visible, while the profile card and add-photo button are gone; false
	 * does the reverse.
	 */
	public void setUploadMode(boolean uploadMode) {
		ViewGroup group = ViewUtils.getContentView(getActivity());
		if(group == null) return;
		ViewUtils.setVisibility(group, R.id.biodataUploadLayout,uploadMode ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(group, R.id.btnClosePhotoProfile,uploadMode ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(group, R.id.layoutProfileCard,uploadMode ? View.GONE : View.VISIBLE);
		ViewUtils.setVisibility(group, R.id.btnAddPhotoProfile, !uploadMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * The Uri is persisted before the picker starts, so the location the image is written to can
	 * be read back later under the same key. The camera path below follows the same order.
	 */
	public void pickFromGallery() {
		Uri imageUri = FileUtils.createImageUri();
		DefaultPrefs.put(getActivity(), BiodataNewUI.imageUriKey, imageUri, Uri.class);
		ImagePicker.pickImage(getActivity(), imageUri);
	}

	public void takePhoto() {
		Uri imageUri = FileUtils.createImageUri();
		DefaultPrefs.put(getActivity(), BiodataNewUI.imageUriKey, imageUri, Uri.class);
		ImagePicker.captureImage(getActivity(), imageUri);
	}

	/**
	 * Binds nothing at all, not even the click listeners, unless both the content view and a
	 * locally stored profile exist.
	 */
	private void bindProfile() {
		ViewGroup group = ViewUtils.getContentView(getActivity());
		ProfileGetJson.Response profile = ProfileGetJson.Response.getLocal(getActivity());
        		

		if(group != null && profile != null) {
			String photo = profile.photo;
			// The photo is stored as a relative path and joined onto the server base URL. With an
			// empty path or an empty joined URL, the image view is left unchanged.
			if(!TextUtils.isEmpty(photo)) {
				String baseUrl = ServerConfig.getBaseUrlWithPort(getActivity());
				// join path
				String photoUrl = UrlUtils.joinPath(baseUrl, photo);
				if(!TextUtils.isEmpty(photoUrl)) {
					ImageUtils.loadImageUrlIntoViewId(getActivity(), photoUrl, group, R.id.imgProfile);
				}
			}

			// Loading is asynchronous; the text is filled later by balanceCallback.
			new AccountBalanceLoader(getActivity(), group)
					.start(balanceCallback);

			ViewUtils.setText(group, R.id.itemName, profile.fullname);
			ViewUtils.setClickListener(group, R.id.btnAddPhotoProfile, showUploadListener);
			ViewUtils.setClickListener(group, R.id.btnClosePhotoProfile, hideUploadListener);
			ViewUtils.setClickListener(group, R.id.btnTakePhoto, takePhotoListener);
			ViewUtils.setClickListener(group, R.id.btnTakeGallery, takeGalleryListener);
			ViewUtils.setClickListener(group, R.id.btnProfileTopup, topupListener);
			ViewUtils.setClickListener(group, R.id.btnMyQR, myQrListener);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding runs here rather than in onCreateView because the lookups go through the
		// activity's content view.
		bindProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.d_biodata_digital_member, container, false);
	}

	private View.OnClickListener topupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityHelper.openActivity(getActivity(), TopupBalance.class);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Code 2 matches the request made in requestCameraPermission. A grant only logs, and a
		// denial shows an error dialog. Any other code goes to the default handling.
		if (requestCode == 2) {
			if (PermissionUtil.verifyPermissions(grantResults)) {
				Logger.logDebug("PermissionUtils", "Camera permissions were granted.");
			}
			else {
				DialogHelper.showError(getActivity(), getString(R.string.permission_camera_failed));
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
