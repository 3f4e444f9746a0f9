/*
 * Shows and edits the signed-in user's profile: name, date of birth, gender and email are filled
 * in from the locally stored profile and sent back to the server. Saving needs a passcode: the
 * save button opens the passcode screen, and its result arrives in onActivityResult, which passes
 * it to saveBiodata. A new photo is picked and cropped through ImagePicker, kept under imageUriKey
 * in DefaultPrefs, then uploaded by uploadPhoto. After either request succeeds, the profile is
 * reloaded through the LoginHelper and the screen is redrawn from local data. The profileLoaded
 * and profileCancelled flags let onResume restart a profile load that onPause cancelled.
 */
package com.norvefen.settings2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.arema.apps.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
import com.norvefen.model.restapi.ProfileImageEditJson;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.settings.ProfilePhotoEdit;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImagePicker;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

import java.io.File;
import java.util.Locale;

public class BiodataNewUI extends AppCompatActivity {
    /**
     * Preference key built from this class's name plus "1". handleImageResult and
     * ImagePicker.handleChooserResult write the picked image URI under it, and uploadPhoto reads
     * it and then clears it.
     */
    public static final String imageUriKey = BiodataNewUI.class.getName().concat("1");
    private DialogRequest<ProfileEditJson.Response, Void> profileEditRequest;
    private DialogRequest<ProfileImageEditJson.Response, Void> profileImageRequest;
    private MemberPager memberPager;
    private BiodataPagerAdapter pagerAdapter;
    private LoginHelper sessionHelper;
    /**
     * Phone number taken from the local profile in showLocalProfile, and encoded by
     * createQrBitmap; it stays null until a profile has been shown.
     */
    private String phone;
    /**
     * Set once the first profile load reports back and never cleared, so only a load cancelled
     * before its first result is retried.
     */
    private boolean profileLoaded;
    /**
     * True when onPause cancelled a load that had not yet finished; onResume clears it and loads
     * again.
     */
    private boolean profileCancelled;

    /**
     * Bound to the dimmer view; it replaces this activity with AppToolbar instead of stacking a
     * new one.
     */
    private View.OnClickListener appToolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.replaceActivity(BiodataNewUI.this, AppToolbar.class);
        }
    };

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Opens a date picker seeded with the date now shown, in the same "dd MMMM yyyy" pattern that
     * saveBiodata parses, with bounds 0L and DateUtils2.now(); nothing happens if the content view
     * is missing.
     */
    private View.OnClickListener dateOfBirthListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup root = ViewUtils.getContentView(BiodataNewUI.this);
            if (root != null) {
                String curDateOfBirth = ViewUtils.getTextString(root, R.id.itemDateOfBirth);
                DialogHelper.showDatePicker(
                        BiodataNewUI.this,
                        curDateOfBirth,
                        "dd MMMM yyyy",
                        0L,
                        DateUtils2.now(),
                        dateOfBirthCallback);
            }
        }
    };

    /**
     * Writes the picked date string back into the date field; it is only sent to the server on the
     * next save.
     */
    private SingleResultCallback<String> dateOfBirthCallback = new SingleResultCallback<String>() {
        @Override
        public void onResult(String dateOfBirth) {
            ViewGroup root = ViewUtils.getContentView(BiodataNewUI.this);
            if (root != null) {
                ViewUtils.setText(root, R.id.itemDateOfBirth, dateOfBirth);
            }
        }
    };

    private View.OnClickListener editNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setNameEditing(true);
        }
    };

    private View.OnClickListener closeEditNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setNameEditing(false);
        }
    };

    /**
     * Offers two fixed labels and writes the chosen one into the gender field; saveBiodata maps
     * "Pria" to "MALE" and any other text to "FEMALE".
     */
    private View.OnClickListener genderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CharSequence[] items = {"Pria","Wanita"};
            AlertDialog.Builder builder = new AlertDialog.Builder(BiodataNewUI.this);
            builder.setTitle("Pilih Jenis Kelamin :");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ViewGroup root = ViewUtils.getContentView(BiodataNewUI.this);
                    if (root !=null) {
                      ViewUtils.setText(root, R.id.itemGender, items[which]);
                    }
                }
                });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Starts the passcode screen; the save itself waits for its result, which onActivityResult
     * hands to handlePasscodeResult.
     */
    private View.OnClickListener passcodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PasscodeInput.start(BiodataNewUI.this);
        }
    };

    private SingleResultCallback<ProfileGetJson.Response> profileLoadedCallback =
            new SingleResultCallback<ProfileGetJson.Response>() {
                @Override
                public void onResult(ProfileGetJson.Response result) {
                    // Marked loaded before redrawing so a later onPause does not flag this load
                    // for retry.
                    profileLoaded = true;
                    // ignore result, just show the local data
                    showLocalProfile();
                }
            };

    /**
     * Handling Profile edit (fullname, birth_date, email) and process response
     */
    private DetailedCallback<ProfileEditJson.Response, Void> profileEditCallback =
            new DetailedCallback<ProfileEditJson.Response, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status, ProfileEditJson.Response result, Void data, String error) {
                    if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                        // reload profile
                        sessionHelper.reloadProfile(BiodataNewUI.this, profileLoadedCallback);
                        // and just set result success
                        setNameEditing(false);
                        DialogHelper.showSuccess(BiodataNewUI.this,ViewUtils.getContentView(BiodataNewUI.this),getString(R.string.change_saved));
                    } else {
                        // When the call worked but the server did not answer "OK", the server's
                        // message replaces the transport error; with no response body it becomes
                        // null, which string concatenation prints as the text null.
                        if (status == ResultStatus.Success) {
                            error = result != null ? result.message : null;
                        }

                        DialogHelper.showError(BiodataNewUI.this,ViewUtils.getContentView(BiodataNewUI.this),"Gagal menyimpan biodata. " + error);
                    }
                }
            };

    /**
     * Handling Profile Image edit (photo) and process response
     */
    private DetailedCallback<ProfileImageEditJson.Response, Void> photoEditCallback =
            new DetailedCallback<ProfileImageEditJson.Response, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status, ProfileImageEditJson.Response result, Void data, String error) {
                    // Success does not update the view here; photoLoadedCallback does that once
                    // the reloaded profile is stored locally.
                    if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                        // reload profile
                        sessionHelper.reloadProfile(BiodataNewUI.this, photoLoadedCallback);
                    } else {
                        if (status == ResultStatus.Success) {
                            error = result != null ? result.message : null;
                        }
                        DialogHelper.showError(BiodataNewUI.this,ViewUtils.getContentView(BiodataNewUI.this),"Gagal merubah foto profil. " + error);
                        // Restores the profile card and hides the upload panel so the user can try
                        // again.
                        resetPhotoUploadView();
                    }
                }
            };

    /**
     * Runs after a successful photo upload and reload: it marks the activity result OK so the
     * caller can refresh, shows the success notice, redraws from local data and closes the upload
     * panel.
     */
    private SingleResultCallback<ProfileGetJson.Response> photoLoadedCallback =
            new SingleResultCallback<ProfileGetJson.Response>() {
                @Override
                public void onResult(ProfileGetJson.Response result) {
                    // ignore result, just show the local data
                    setResult(Activity.RESULT_OK);
                    DialogHelper.showSuccess(BiodataNewUI.this,ViewUtils.getContentView(BiodataNewUI.this),getString(R.string.change_saved));
                    showLocalProfile();
                    resetPhotoUploadView();
                }
            };

    /**
     * Sends the profile edit request
     * @param passcode user passcode sent with the edit
     */
    private void saveBiodata(String passcode) {
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            // Builds the request from what the screen shows, not from the stored profile, so
            // unsaved picker and name edits are what get sent.
            ProfileEditJson.Request request = new ProfileEditJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(this);
            request.fullname = ViewUtils.getEditTextValue(root, R.id.itemNameEdited);
            // Turns the displayed date back into the server's pattern; for example "05 March 1990"
            // in "dd MMMM yyyy" becomes "05-3-1990" in "dd-M-yyyy".
            request.birth_date = DateUtils2.convertFormat(
                    ViewUtils.getTextString(root, R.id.itemDateOfBirth), "dd MMMM yyyy", "dd-M-yyyy");
            request.email = ViewUtils.getTextString(root, R.id.itemEmail);
            request.passcode = passcode;
            String gender = ViewUtils.getTextString(root, R.id.itemGender);
            // Gender is always sent: "Pria" becomes "MALE", and anything else, including null or
            // empty text, becomes "FEMALE".
            if (gender!=null && gender.equals("Pria")){
                request.gender = "MALE";
            }else {
                request.gender = "FEMALE";
            }
            // The last two arguments give the dialog text and a flag; the result goes to
            // profileEditCallback.
            profileEditRequest.post3(
                    "/api/user/profile/set", request.createParams(), null, profileEditCallback, "Menyimpan biodata", true);
        }
    }

    /**
     * Swaps the name label and its edit icon for the name input and its close icon. INVISIBLE
     * rather than GONE keeps the layout from shifting.
     */
    private void setNameEditing(boolean edit) {
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            ViewUtils.setVisibility(root, R.id.itemNameEdited, edit ? View.VISIBLE : View.INVISIBLE);
            ViewUtils.setVisibility(root, R.id.tvName, edit ? View.INVISIBLE : View.VISIBLE);
            ViewUtils.setVisibility(root, R.id.img_edit_name, edit ? View.INVISIBLE : View.VISIBLE);
            ViewUtils.setVisibility(root, R.id.img_edit_name_close, edit ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void initToolbar() {
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(finishListener);
            }
            ViewUtils.setTextResourceById(root, R.id.txtTitle, R.string.profile_biodata);
        }
    }

    /**
     * Does nothing when no local profile is stored. Gender and date of birth are only written when
     * present, so empty server values leave the current field text as it is.
     */
    private void showLocalProfile() {
        ProfileGetJson.Response local = ProfileGetJson.Response.getLocal(this);
        if (local != null) {
            ViewGroup root = ViewUtils.getContentView(this);
            if (root != null) {
                ViewUtils.setText(root, R.id.itemName, local.fullname);
                ViewUtils.setText(root, R.id.itemEmail, local.email);
                ViewUtils.setText(root, R.id.itemPhone, local.phone);
                ViewUtils.setEditText(root, R.id.itemNameEdited, local.fullname);
                ViewUtils.setText(root, R.id.tvName, local.fullname);
                if (!TextUtils.isEmpty(local.gender)){
                   // Compared in lower case with Locale.ENGLISH so "MALE" and "male" both match,
                   // whatever the device locale; any other non-empty value shows as the second
                   // label.
                   if  (local.gender.toLowerCase(Locale.ENGLISH).equals("male")){
                       ViewUtils.setText(root, R.id.itemGender, "Pria");
                   }else {
                       ViewUtils.setText(root, R.id.itemGender, "Wanita");
                   }
                }
                if (!TextUtils.isEmpty(local.birth_date)) {
                    ViewUtils.setText(root, R.id.itemDateOfBirth,
                            DateUtils2.formatDate(local.birth_date, "dd MMMM yyyy"));
                }
                // Stored before the pager is rebuilt, so whatever reads getPhone during the
                // rebuild sees the new number.
                phone = local.phone;
                // update the view
                pagerAdapter = new BiodataPagerAdapter(getSupportFragmentManager());
                memberPager.setAdapter(pagerAdapter);
            }
        }
    }
    /**
     * Encodes the phone as a 512 by 512 QR matrix and copies it pixel by pixel into an RGB_565
     * bitmap, set cells black and the rest white; 262,144 setPixel calls in all. Returns null if
     * encoding throws a WriterException.
     */
    private Bitmap createQrBitmap() {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            // Locale.US keeps the text the same whatever the device locale; with phone still null,
            // %s writes the word null.
            String encodeVal = String.format(Locale.US, "#p2p:%s", phone);
            BitMatrix bitMatrix = writer.encode(encodeVal, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Requires a non-null response; it loads the image only when both the photo path and the
     * configured base URL are non-empty, joining them into one URL for imgProfile.
     */
    public void loadProfilePhoto(ProfileGetJson.Response response) {
        if (!TextUtils.isEmpty(response.photo)) {
            String baseUrl = ServerConfig.getBaseUrlWithPort(this);
            if (!TextUtils.isEmpty(baseUrl)) {
                ViewGroup root = ViewUtils.getContentView(this);
                ImageUtils.loadImageUrlIntoViewId(
                        this, UrlUtils.joinPath(baseUrl, response.photo),  root, R.id.imgProfile);
            }
        }
    }
    /**
     * The stored URI is read and then cleared before the upload starts, so a later call cannot
     * send the same image again; with no stored URI nothing is sent.
     */
    private void uploadPhoto() {
        Uri photoUri = DefaultPrefs.get(this, imageUriKey, Uri.class);
        // remove the stored image URI
        DefaultPrefs.put(this, imageUriKey, null, Uri.class);

        if (photoUri != null) {
            ProfileImageEditJson.Request request = new ProfileImageEditJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(this);
            request.photo = new File(photoUri.getPath());
            profileImageRequest.postRaw(
                    "/api/user/profile/image/set", request.createParams(), null, photoEditCallback, "Merubah foto profil", true);
        }
    }
    /**
     * Puts the photo views back in their resting state: card and add button shown, upload panel
     * and close button hidden.
     */
    private void resetPhotoUploadView() {
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            ViewUtils.setVisibility(root, R.id.layoutProfileCard, View.VISIBLE);
            ViewUtils.setVisibility(root, R.id.btnAddPhotoProfile, View.VISIBLE);
            ViewUtils.setVisibility(root, R.id.biodataUploadLayout, View.INVISIBLE);
            ViewUtils.setVisibility(root, R.id.btnClosePhotoProfile, View.INVISIBLE);
        }
    }

    /**
     * Saves only when the result holds a non-empty passcode; a missing or empty one leaves the
     * form unsent.
     */
    public void handlePasscodeResult(Intent data) {
        PasscodeInput.PasscodeResult result =
                ActivityHelper.readExtra(data, PasscodeInput.EXTRA_PASSCODE, PasscodeInput.PasscodeResult.class);
        if (result != null && !TextUtils.isEmpty(result.passcode)) {
            saveBiodata(result.passcode);
        }
    }
    /**
     * Takes the cropped image path from the "result_image_path" extra, stores it as a file URI
     * under imageUriKey and uploads it right away.
     */
    public void handleImageResult(Intent data) {
        if (data != null) {
            String path = data.getStringExtra("result_image_path");
            File file = new File(path);
            // save the target
          DefaultPrefs.put(this, imageUriKey, Uri.fromFile(file), Uri.class);
            uploadPhoto();
        }
    }

    /**
     * Gives an empty string in place of null, so callers never receive null.
     */
    public String getPhone() {
        return phone == null ? "" : phone;
    }

    /**
     * Shows the QR for the current phone in a dialog whose close button dismisses it; if
     * createQrBitmap returns null the image view is left with no bitmap.
     */
    public void showMyQr() {
        View view  = LayoutInflater.from(this).inflate(R.layout.d_my_qr_show_view,null);
        ImageView myQr  = (ImageView) view.findViewById(R.id.img_my_qr);
        Bitmap bmp = createQrBitmap();
        myQr.setImageBitmap(bmp);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        ViewUtils.setClickListener(view, R.id.btnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * Two separate checks run on each result: the first handles the passcode and photo-edit
     * screens, the second the image picker flow. Picker results store the chosen image under
     * imageUriKey, and a crop result then starts the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PasscodeInput.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                handlePasscodeResult(data);
            }
        }else if (requestCode ==  ProfilePhotoEdit.REQUEST_CODE){
            if (resultCode == RESULT_OK){
                ProfileGetJson.Response local = ProfileGetJson.Response.getLocal(this);
                // After the photo edit screen reports success, the photo is reloaded from the
                // local profile, which that screen is expected to have updated.
                if (local !=null)loadProfilePhoto(local);
            }
        }
        if (requestCode == ImagePicker.requestSelect ||
                requestCode == ImagePicker.requestGallery ||
                requestCode == ImagePicker.requestCamera) {
            if (resultCode == Activity.RESULT_OK){
                ImagePicker.handleChooserResult(this,data,imageUriKey);
            }else {
                Logger.logDebug("CAMERA","ERORR HERE");
            }
        }else if (requestCode == ImagePicker.requestCrop){
            if (resultCode == RESULT_OK){
                handleImageResult(data);
            }
        }
    }

    /**
     * Both request helpers are created before any listener can fire, since onPause cancels them
     * unconditionally. The profile load starts last, after the pager and toolbar are ready for
     * showLocalProfile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_biodata_view2);
        AppUtils.lockOrientation(this);

        profileEditRequest = new DialogRequest<>(this, ProfileEditJson.Response.class);

        // request for photo profile edit
        profileImageRequest = new DialogRequest<>(this, ProfileImageEditJson.Response.class);
        // get the root layout of the activity
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {

            ViewUtils.setClickListener(root, R.id.viewAppDimmer, appToolbarListener);
            ViewUtils.setClickListener(root, R.id.btnMiddle, passcodeListener);
            ViewUtils.setClickListener(root, R.id.LayoutEdit_dob, dateOfBirthListener);
            ViewUtils.setClickListener(root, R.id.LayoutEdit_gender, genderListener);
            ViewUtils.setClickListener(root, R.id.img_edit_name, editNameListener);
            ViewUtils.setClickListener(root, R.id.img_edit_name_close, closeEditNameListener);

            // Becomes null if the view is missing or of another type.
            memberPager = ConversionUtils.castOrNull(MemberPager.class, root.findViewById(R.id.memberPager));

            // set the toolbar
            initToolbar();
            // get local profile object
            sessionHelper = new LoginHelper(this);
            sessionHelper.loadProfile(this, profileLoadedCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        profileEditRequest.cancel();
        profileImageRequest.cancel();
        sessionHelper.cancel();
        // Cancelling all three requests can drop the profile load; the flag records that so
        // onResume can restart it.
        profileCancelled = !profileLoaded;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before reloading so a second resume does not start a duplicate load.
        if (profileCancelled) {
            profileCancelled = false;
            sessionHelper.loadProfile(this, profileLoadedCallback);
        }
    }
}
