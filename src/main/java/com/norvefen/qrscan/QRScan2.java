/*
 * Scans QR codes with the camera, or takes one typed into a dialog, and hands the text to
 * QRResultHandler before closing. onCreate asks for camera and storage permission, wires the back,
 * flash and manual input buttons, and adds a ZXingScannerView that uses ViewfinderView as its
 * frame. onResume registers this activity as the result handler and starts the camera, and onPause
 * stops it; a decoded code flows through handleResult to submitCode, the same path the manual
 * dialog uses.
 */
package com.norvefen.qrscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.arema.apps.R;
import com.google.zxing.Result;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImagePicker;
import com.norvefen.util.InputValidator;
import com.norvefen.util.Logger;
import com.norvefen.util.PermissionUtil;
import com.norvefen.util.ViewUtils;

public class QRScan2 extends Activity implements ZXingScannerView.ResultHandler {
    public static final int REQUEST_CODE_CAMERA = ActivityHelper.classTagKey(QRScan2.class, "1");
    public static final String EXTRA_SCAN_RESULT = QRScan2.class.getName() + '2';

    private ZXingScannerView cameraScanner;
    private QRResultHandler resultHandler;

    private ImageView flashButton;
    private AlertDialog inputDialog;
    /**
     * Tracks the torch state, since the scanner view is only told on or off; starts false.
     */
    private boolean flashOn;

    private void setupToolbar(View rootView) {
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(backClickListener);
        }
        ViewUtils.setText(rootView, R.id.txtTitle, "Scan QR");
    }

    private void updateFlashIcon(boolean is_on) {
        if (flashButton != null) {
            if (is_on) {
                flashButton.setImageResource(R.drawable.ic_flash2_active);
            } else {
                flashButton.setImageResource(R.drawable.ic_flash2_inactive);
            }
        }
    }

    private void requestCameraPermission() {
        final ViewGroup rootView = ViewUtils.getContentView(this);
        if (rootView != null) {
            // Request code 2 must match the check in onRequestPermissionsResult, which handles
            // only that code.
            PermissionUtil.requestPermissionsIfNeeded(this, rootView,
                    PermissionUtil.STORAGE_AND_CAMERA_PERMISSIONS, 2, "Membutuhkan izin camera");
        }
    }

    private void showManualInputDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.d_qr_input_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // The dialog is built on the first call and kept, so submitCode can dismiss it and later
        // calls show the same dialog.
        if (inputDialog == null) {
            inputDialog = builder.create();
        }

        Window window = inputDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputDialog.dismiss();
                }
            };

            ViewUtils.setClickListener(dialogView, R.id.btnRight, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is submitted only when InputValidator.validateLength accepts the
                    // field with a length of 5; otherwise the dialog stays open.
                    if (InputValidator.validateLength(dialogView, R.id.inputQR, 5)) {
                        String inputValue = ViewUtils.getEditTextValue(dialogView, R.id.inputQR);
                        submitCode(inputValue);
                    }
                }
            });
            ViewUtils.setClickListener(dialogView, R.id.btnLeft, closeListener);
            inputDialog.show();
        }
    }

    private void toggleFlash() {
        // On devices without a flash the tap does nothing, so flashOn and the icon stay unchanged.
        if (ImagePicker.hasCameraFlash(this)) {
            flashOn = !flashOn;
            cameraScanner.setFlash(flashOn);
            updateFlashIcon(flashOn);
        }
    }

    public void restartScanning() {
        // Scanning resumes 2000 ms after an empty result, giving a pause before the next read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraScanner.resumeCameraPreview(QRScan2.this);
            }
        }, 2000);
    }

    @Override
    public void handleResult(Result result) {
        String scanResult = result.getText();
        if (!TextUtils.isEmpty(scanResult)) {
            // A 100 ms vibration confirms a non-empty read before it is handled.
            Vibrator v = (Vibrator) QRScan2.this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
            submitCode(scanResult);
        } else {
            restartScanning();
        }
    }

    public void submitCode(String scanResult) {
        // The handler starts the next screen first; the dialog is then dismissed and this scanner
        // finishes either way, even when the code opened nothing.
        resultHandler.handleScanResult(this, scanResult);
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of RESULT_OK, whatever the request code, is passed up as RESULT_OK and
        // closes the scanner.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /* Activity Events */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_qr_scan2_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ViewGroup rootView = ViewUtils.getContentView(this);
        if (rootView != null) {
            setupToolbar(rootView);
            ViewUtils.setClickListener(rootView, R.id.btnClose, backClickListener);
            ViewUtils.setClickListener(rootView, R.id.btnQRInput, manualInputClickListener);
            ViewUtils.underline(rootView, R.id.txtQRInput);
            requestCameraPermission();
            flashButton = ConversionUtils.castOrNull(ImageView.class, findViewById(R.id.imgFlash));
            if (flashButton != null) {
                flashButton.setOnClickListener(flashClickListener);
            }

            // The scanner view is added into the preview container, and the result handler created
            // here serves both camera and manual input.
            ViewGroup scanView = (ViewGroup)findViewById(R.id.layoutScanPreview);
            // createViewFinderView is overridden so the scanner uses ViewfinderView as its IViewFinder.
            cameraScanner = new ZXingScannerView(this) {
                @Override
                protected IViewFinder createViewFinderView(Context context) {
                    return new ViewfinderView(context);
                }
            };
            scanView.addView(cameraScanner);
            resultHandler = new QRResultHandler();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera runs only between onResume and onPause.
        cameraScanner.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (PermissionUtil.verifyPermissions(grantResults)) {
            Logger.logDebug("PermissionUtils", "Camera permissions were granted.");
        } else {
            // A refused permission shows a message but leaves the screen open.
            DialogHelper.showMessage(this, getString(R.string.permission_camera_failed));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraScanner.setResultHandler(this);
        cameraScanner.startCamera();
    }

    /* View Listeners */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFlash();
        }
    };

    private View.OnClickListener manualInputClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showManualInputDialog();
        }
    };

}
