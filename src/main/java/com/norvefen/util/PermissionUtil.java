/*
 * Groups runtime permissions into named sets and runs the request flow for them.
 * requestPermissionsIfNeeded checks the whole set with hasPermissions. When any permission is
 * missing, it hands off to requestPermissionsWithRationale, which either asks the system straight
 * away or first shows a dialog with the caller's enableInSettings text. The outcome comes back
 * through the activity's permission-result callback under requestCode, where verifyPermissions can
 * test the grant results.
 */
package com.norvefen.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.norvefen.lib.SingleResultCallback;

public class PermissionUtil {
    // Storage Permissions
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] STORAGE_AND_CAMERA_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};

    public static final String [] SMS_PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS
    };

    /**
     * Requests the permissions if they have not been granted
     */
    public static void requestPermissionsIfNeeded(@NonNull final Activity activity,
                                                  @NonNull final View targetView,
                                                  @NonNull final String[] permissions,
                                                  final int requestCode,
                                                  @NonNull final String enableInSettings) {
        // An empty array counts as not granted, so it still goes down the request path.
        boolean notGranted = !hasPermissions(activity, permissions);
        Logger.logDebug("PermissionUtil", "not granted is " + notGranted);

        if (notGranted) {
            requestPermissionsWithRationale(activity, targetView, permissions, requestCode, enableInSettings);
        } else {
            Logger.logDebug("PermissionUtil", "not granted is " + !hasPermissions(activity, permissions));
        }
    }

    /**
     * Checks if the permissions have been granted
     */
    public static boolean hasPermissions(@NonNull Activity activity,
                                         @NonNull String[] permissions) {
        // True only when the array is non-empty and every entry is PERMISSION_GRANTED for this
        // activity. The loop stops at the first permission that is missing.
        boolean granted = false;

        if (permissions.length >= 1) {
            granted = true;

            for (String perm : permissions) {
                int permissionState = ActivityCompat.checkSelfPermission(activity, perm);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }

        return granted;
    }

    /**
     * Applies the same rule to a result array: true only with at least one entry and all entries
     * PERMISSION_GRANTED, so an empty array reads as denied.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        boolean verified = false;

        if (grantResults.length >= 1) {
            verified = true;

            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    verified = false;
                    break;
                }
            }
        }

        return verified;
    }

    public static void requestPermissionsWithRationale(@NonNull final Activity activity,
                                                       @NonNull final View targetView,
                                                       @NonNull final String[] permissions,
                                                       final int requestCode,
                                                       @NonNull final String enableInSettings) {
        // shouldShowRationale is true when no permission asks for a rationale, as with permissions
        // never requested before, so the system prompt appears directly. As soon as any permission
        // reports that a rationale is due, the dialog comes first.
        if (shouldShowRationale(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            DialogHelper.showDialog(
                    activity,
                    "Alert",
                    enableInSettings,
                    false,
                    new SingleResultCallback<Boolean>() {
                        // The request is made whatever the dialog returns, null included.
                        @Override
                        public void onResult(@Nullable Boolean result) {

                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    });

        }

    }

    /**
     * Returns true if the array is not empty and none of the permissions needs its rationale shown
     */
    private static boolean shouldShowRationale(@NonNull Activity activity,
                                               @NonNull String[] permissions) {
        // An empty array gives false, which sends the caller down the dialog path.
        boolean show = false;

        if (permissions.length >= 1) {
            show = true;

            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    show = false;
                    break;
                }
            }
        }

        return show;
    }
}
