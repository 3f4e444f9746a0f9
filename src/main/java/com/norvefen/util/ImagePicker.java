/*
 * Lets the user pick an image from the gallery or capture one with the camera, then sends that
 * file to CropImage for a square crop. Each step starts with startActivityForResult under one of
 * the request codes below, so the caller's onActivityResult passes gallery and camera results to
 * handleChooserResult, which starts the crop, and the cropped result comes back under requestCrop.
 */
package com.norvefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvefen.image.imagecrop.CropImage;
import com.norvefen.prefs.DefaultPrefs;

import java.io.File;

public class ImagePicker {

    /**
     * Each code comes from this class name plus its own suffix through classTagKey, giving fixed
     * values in 0..65535.
     */
    public static final int requestSelect = ActivityHelper.classTagKey(ImagePicker.class, "1");
    public static final int requestCrop = ActivityHelper.classTagKey(ImagePicker.class, "2");
    public static final int requestCamera = ActivityHelper.classTagKey(ImagePicker.class, "3");
    public static final int requestGallery = ActivityHelper.classTagKey(ImagePicker.class, "4");

    public static final void handleChooserResult(@NonNull final Activity activity,
                                                 @Nullable final Intent data, @Nullable final String requestUriKey) {
        // With intent data, the picked content uri is resolved to a file path; with no data, the
        // call is treated as a camera capture and the output uri is read from DefaultPrefs under
        // requestUriKey, so it has to be stored there before captureImage. The crop starts only
        // when a usable file was found; otherwise a toast is shown.
        boolean ok;
        Uri result = null;
        if (data != null) {
            String path = FileUtils.getFilePathFromUri(activity, data.getData());

            if (!TextUtils.isEmpty(path)) {
                ok = true;
                result = Uri.fromFile(new File(path));
            } else {
                ok = false;
            }
        } else {
            result = DefaultPrefs.get(activity, requestUriKey, Uri.class);
            ok = result != null && new File(result.getPath()).exists();
        }

        if (ok) {
            startCrop(activity, result, FileUtils.createTempImageUri());
        } else {
            Toast.makeText(activity, "Image chooser or camera capture error", Toast.LENGTH_SHORT).show();
        }
    }

    public static final void captureImage(@NonNull final Activity activity, @NonNull Uri imageUri) {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to imageUri; when the returned intent is null,
        // handleChooserResult looks for that uri in preferences.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(captureIntent, requestCamera);
    }

    public static final void startCrop(@NonNull final Activity activity, @NonNull final Uri source, @NonNull final Uri result) {
        final Intent cropIntent = new Intent(activity, CropImage.class);
        // CropImage receives only the path parts of the uris, as for file uris made by
        // Uri.fromFile; the 1:1 aspect and the 160 by 160 output fix the crop to a small square.
        cropIntent.putExtra("src_image_path", source.getPath());
        cropIntent.putExtra("result_image_path", result.getPath());
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 160);
        cropIntent.putExtra("outputY", 160);
        activity.startActivityForResult(cropIntent, requestCrop);
    }

    public static final void startCropWithSize(@NonNull final Activity activity, @NonNull final Uri source,
                                               @NonNull final Uri result, final int width, final int height) {

        final Intent cropIntent = new Intent(activity, CropImage.class);
        cropIntent.putExtra("src_image_path", source.getPath());
        cropIntent.putExtra("result_image_path", result.getPath());
        // The aspect stays 1:1 here too; only the output size follows width and height.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", width);
        cropIntent.putExtra("outputY", height);
        activity.startActivityForResult(cropIntent, requestCrop);
    }

    public static final boolean hasCameraFlash(@NonNull final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static final void pickImage(final Activity activity, final Uri resultImageUri) {
        final Intent chooserIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            chooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            chooserIntent = new Intent();
            chooserIntent.setType("image/*");
            chooserIntent.setAction(Intent.ACTION_GET_CONTENT);
        }
        activity.startActivityForResult(Intent.createChooser(chooserIntent, "Select Source"), ImagePicker.requestGallery);
    }
}
