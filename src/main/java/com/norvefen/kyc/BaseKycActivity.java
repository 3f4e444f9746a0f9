/*
 * Collects two photos for an identity check, a photo of an identity card and a self portrait with
 * the card, and posts them with the chosen card type to the registration endpoint. A subclass
 * binds the protected views, wires their clicks, and then calls initialize. Each add or change
 * action first sets isSelfie, which decides which slot a later photo fills. The flow runs from the
 * intro dialog to the card type sheet, the permission check, the camera capture into a file, the
 * crop step and then applyPhoto. photoUri, isSelfie and selectedIdentity go into the saved
 * instance state so the flow can continue after the activity is rebuilt.
 */
package com.norvefen.kyc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.RegisterKyc;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.FileUtils;
import com.norvefen.util.ImagePicker;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.PermissionUtil;
import com.norvefen.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseKycActivity extends AppCompatActivity {

    /**
     * Set only by applyPhoto. When both are non-null, updateSubmitButton returns true, and they
     * are sent as photo_identity and photo_face.
     */
    private File identityPhotoFile;
    private File facePhotoFile;

    /**
     * Card type picked in the sheet. Its label is sent as identity_card, and a later pick replaces
     * it, so one type covers both photos.
     */
    private IdentityType selectedIdentity;

    /**
     * Assigned by the subclass before initialize runs. termsView, processButton and the photo
     * views are used without null checks, while toolbar is checked.
     */
    protected TextView termsView;
    protected TextView titleView;
    protected TextView changeIdentityView;
    protected TextView changeSelfView;
    protected TextView processButton;
    protected Toolbar toolbar;
    protected ImageView selfPortraitView;
    protected ImageView identityPhotoView;
    protected ImageView addPhotoView;
    protected ImageView addIdentityView;

    /**
     * Bottom sheet for picking the card type, created once in initialize.
     */
    private IdentitySelectorDialog identitySelector;
    private DialogRequest<RegisterKyc.Response, Void> registerApi;
    /**
     * Most recent intro or terms dialog shown. applyPhoto dismisses it once a photo is accepted.
     */
    private AlertDialog currentDialog;
    /**
     * Message from the starting intent's "status" extra, shown as a snackbar when present and not
     * empty.
     */
    private String status;

    /**
     * True while the self portrait slot is being filled and false for the card photo.
     * showIdentityIntro, the selection message and applyPhoto all read it.
     */
    private boolean isSelfie = false;

    static public int kycRequestCode = ActivityHelper.classTagKey(BaseKycActivity.class,"1");
    /**
     * The class name followed by "1".
     */
    public static final String KEY_TAG = BaseKycActivity.class.getName().concat("1");

    /**
     * file: URI of the file the camera writes into. createImageFile sets it and onActivityResult
     * reads it, which may happen after a rebuild, so it is saved with the instance state.
     */
    private String photoUri;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Must run after the views are bound. It reads the status extra, sets up the toolbar and terms
     * text, then gets the selector and the request object.
     */
    protected void initialize() {
        status = ActivityHelper.getExtra(this, "status", String.class);
        setupToolbar();
        bindTermsText();
        // A sheet still open before the activity was rebuilt is restored by the fragment manager
        identitySelector = (IdentitySelectorDialog) getSupportFragmentManager().findFragmentByTag("Select Identity Card");
        if (identitySelector == null) {
            identitySelector = new IdentitySelectorDialog();
        }
        // Runs on every initialize, for a new or a restored sheet alike, before any click can
        // reach the sheet.
        identitySelector.setListener(identitySelectedListener);
        // One request object, tied to this activity, serves every submit.
        registerApi = new DialogRequest<>(this, RegisterKyc.Response.class);
    }

    /**
     * Runs in two stages. The camera result, under the request code launchCamera uses, starts a
     * 500 by 500 crop of the file at photoUri into a temporary crop URI. The crop result then goes
     * to handleCaptureResult. A cancelled camera or crop result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x7b && resultCode ==RESULT_OK) {
            ImagePicker.startCropWithSize(this, Uri.parse(photoUri), FileUtils.getTempCropUri(), 500, 500);
        } else if (requestCode == ImagePicker.requestCrop) {
            if (resultCode == RESULT_OK) {
                handleCaptureResult(data);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoUri", photoUri);
        outState.putBoolean("isSelfie", isSelfie);
        outState.putSerializable("selectedIdentity", selectedIdentity);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUri = savedInstanceState.getString("photoUri", photoUri);
        isSelfie = savedInstanceState.getBoolean("isSelfie", isSelfie);
        selectedIdentity = (IdentityType) savedInstanceState.getSerializable("selectedIdentity");
    }



    /**
     * The toolbar's navigation icon finishes the activity. The action bar shows the up arrow but
     * hides its own title, and the title text goes on titleView instead.
     */
    private void setupToolbar() {
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(backClickListener);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ViewUtils.setTextResource(titleView, R.string.verifikasi_data);
    }

    private void bindTermsText() {
        termsView.setText(Html.fromHtml(getString(R.string.terms_condition_take_self_photo)));

        if (status != null && !status.isEmpty()) {
            DialogHelper.showSnackbar(this, getWindow().getDecorView(), status);
        }
    }

    /**  VIEW INTERACTION *************************/

    private void showIdentityIntro() {
        // Builds the intro for the current slot: card wording and image by default, and self
        // portrait wording and image when isSelfie is set. Its take photo button opens the card
        // type sheet. The dialog stays open until applyPhoto accepts a photo.
        View view = LayoutInflater.from(this).inflate(R.layout.view_kyc_intro, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);
        String title = getString(R.string.foto_kartu_identitas);
        String desc = getString(R.string.identity_card_wording);
        int noImage = R.drawable.ic_id_card;
        if (isSelfie) {
            title = getString(R.string.foto_diri_bersama_kartu_identitas);
            desc = getString(R.string.self_portrait_wording);
            noImage = R.drawable.ic_kyc_intro;
        }
        ViewUtils.setText(view, R.id.kyc_title_tv, title);
        ViewUtils.setText(view, R.id.kyc_desc_tv, desc);
        ViewUtils.setImageResource(view, R.id.kyc_image_iv, noImage);
        ViewUtils.setClickListener(view, R.id.take_photo_tv, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIdentitySelector();
            }
        });
        currentDialog = alertDialog.create();
        currentDialog.show();
    }

    /**
     * Shows the terms text from the assets file with its checkbox hidden. The next button
     * dismisses whatever currentDialog holds, which is this dialog unless another has been shown
     * since.
     */
    private void showTermsDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_terms_condition, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);
        ViewUtils.setText(view, R.id.tv_terms_condition, FileUtils.readAssetFile(this, "file/TermsCondition.txt"));
        ViewUtils.setVisibility(view, R.id.cb_terms_condition, View.GONE);
        ViewUtils.setClickListener(view, R.id.btn_next_terms_condition, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.dismiss();
            }
        });
        currentDialog = alertDialog.create();
        currentDialog.show();
    }

    /**
     * Closes the sheet, shows a message naming the type and the slot, stores the type and goes on
     * to the permission check, which leads to the camera.
     */
    private IdentitySelectorDialog.IdentitySelectedListener identitySelectedListener = new IdentitySelectorDialog.IdentitySelectedListener() {
        @Override
        public void onIdentitySelected(IdentityType type) {
            if (identitySelector != null) {
                identitySelector.dismiss();
            }
            DialogHelper.showMessage(BaseKycActivity.this, type.toString() + "from : " + (isSelfie ? "Selfie" : "ID Card"));
            selectedIdentity = type;
            checkCameraPermission();
        }
    };

    /**
     * Does nothing before initialize has created the selector.
     */
    private void showIdentitySelector() {
        if (identitySelector != null) {
            identitySelector.showSelector(getSupportFragmentManager(), identitySelectedListener);
        }
    }

    /**
     * Every entry point sets isSelfie before anything else, because the intro, the selection
     * message and applyPhoto read it later.
     */
    protected void onSelfPortraitAddClick() {
        isSelfie = true;
        showIdentityIntro();
    }

    /**
     * When the storage and camera permissions are already held, the camera starts at once.
     * Otherwise they are requested with code 2, and onRequestPermissionsResult starts the camera
     * on grant. Nothing happens if no content view is found.
     */
    private void checkCameraPermission() {
        ViewGroup contentView = ViewUtils.getContentView(this);
        if (contentView != null) {
            if (!PermissionUtil.hasPermissions(this, PermissionUtil.STORAGE_AND_CAMERA_PERMISSIONS)) {
                PermissionUtil.requestPermissionsWithRationale(this, contentView,
                        PermissionUtil.STORAGE_AND_CAMERA_PERMISSIONS,
                        2,
                        "Membutuhkan izin camera");
            } else {
                try {
                    launchCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the camera only when some app can handle the capture intent. The image is written to
     * a new file shared through FileProvider, and if the file can't be created nothing starts. The
     * result returns to onActivityResult under the same request code.
     */
    public void launchCamera() throws IOException {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                if (photoFile == null)
                    return;
            } catch (IOException ex) {
                // Error occurred while creating the File
                return;
            }
            // Continue only if the File was successfully created

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this,
                            "com.arema.apps.provider",
                            photoFile));
            startActivityForResult(cameraIntent, 0x7b);
        }
    }

    /**
     * Creates an empty .jpg in the public DCIM Camera folder, named JPEG_ plus the current time in
     * yyyyMMdd_HHmmss form plus the suffix createTempFile generates. It records the file's file:
     * URI in photoUri for the crop step.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
        photoUri = "file:" + imageF.getAbsolutePath();
        return imageF;
    }

    /**
     * Takes the cropped file's path from the "result_image_path" extra. A null intent is ignored.
     */
    public void handleCaptureResult(Intent data) {
        if (data != null) {
            String pickedPath = data.getStringExtra("result_image_path");
            File sourceFile = new File(pickedPath);
            applyPhoto(sourceFile);
        }
    }

    /**
     * Fills the slot chosen by isSelfie: it stores the file, shows a downsampled bitmap, swaps the
     * add icon for the change link, then recolours the submit button. A second photo for the same
     * slot replaces the first.
     */
    private void applyPhoto(File file) {
        try {
            // Opening the stream, closed at once, confirms the file exists. On
            // FileNotFoundException no state changes and the dialog stays open.
            new FileInputStream(file).close();
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(file);
            ImageUtils.getBitmapSize(bitmap);
            if (isSelfie) {
                facePhotoFile = file;
                selfPortraitView.setImageBitmap(bitmap);
                changeSelfView.setVisibility(View.VISIBLE);
                addPhotoView.setVisibility(View.GONE);
            } else {
                identityPhotoFile = file;
                identityPhotoView.setImageBitmap(bitmap);
                changeIdentityView.setVisibility(View.VISIBLE);
                addIdentityView.setVisibility(View.GONE);
            }
            updateSubmitButton();
        } catch (IOException e) {
            return;
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    protected void onIdentityAddClick() {
        isSelfie = false;
        showIdentityIntro();
    }

    /**
     * The change actions skip the intro and go straight to the card type sheet, so a type is
     * picked again with each new photo.
     */
    protected void onSelfPortraitChangeClick() {
        isSelfie = true;
        showIdentitySelector();
    }

    protected void onIdentityChangeClick() {
        isSelfie = false;
        showIdentitySelector();
    }

    /**
     * Sends nothing until both photos are set, and in that case only recolours the button. The
     * request carries the stored access token, the card type label and both files, and
     * registerCallback handles the reply.
     */
    protected void submitRegistration() {
        if (updateSubmitButton()) {
            RegisterKyc.Request request = new RegisterKyc.Request();
            request.access_token = LoginJson.Response.getAccessToken(this);
            request.identity_card = selectedIdentity.toString();
            request.photo_face = facePhotoFile;
            request.photo_identity = identityPhotoFile;
            registerApi.postRaw(
                    "/user/register/kyc",
                    request.createParams(),
                    null,
                    registerCallback,
                    "Registering identity",
                    true
            );
        }
    }

    protected void onTermsClick() {
        showTermsDialog();
    }
    /**
     * Reports whether both photos are present and colours the button blue if so, grey otherwise.
     * It is called after each accepted photo and on every submit.
     */
    private boolean updateSubmitButton() {
        boolean valid = identityPhotoFile != null && facePhotoFile != null;
        if (valid) {
            processButton.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            processButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey3));
        }
        return valid;
    }

    /**
     * On success with status "OK", the server message is shown and the activity finishes 4000 ms
     * later. Any other server status shows its message, and a failed call shows the error text.
     */
    private DetailedCallback<RegisterKyc.Response, Void> registerCallback = new DetailedCallback<RegisterKyc.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable RegisterKyc.Response result, @Nullable Void data, @Nullable String error) {
            if (status == ResultStatus.Success && result != null) {
                if ("OK".equals(result.status)) {
                    DialogHelper.showSuccess(BaseKycActivity.this, getWindow().getDecorView(), result.message);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 4000);
                } else {
                    DialogHelper.showSnackbar(BaseKycActivity.this, getWindow().getDecorView(), result.message);
                }
            } else {
                DialogHelper.showSnackbar(BaseKycActivity.this, getWindow().getDecorView(), error);
            }
        }
    };

    /**
     * Code 2 matches the request made in checkCameraPermission. The camera starts on grant and a
     * message is shown on refusal. Any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 2) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Logger.logDebug("PermissionUtils", "Camera permissions were granted.");
                try {
                    launchCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DialogHelper.showMessage(this, getString(R.string.permission_camera_failed));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
