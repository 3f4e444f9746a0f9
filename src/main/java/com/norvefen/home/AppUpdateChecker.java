/*
 * Asks the server at most once per day whether a newer app build exists and keeps the answer in
 * memory. checkForUpdate reads the time of the last successful check from DefaultPrefs and posts
 * to /api/app_update only when no time is stored or a day has passed. updateCallback then stores a
 * new check time and compares the returned version fields with the version fixed in checkVersion.
 * The result arrives asynchronously, so isUpdateAvailable reads false until that callback has run.
 */
package com.norvefen.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.AppUpdateGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.Logger;
import com.norvefen.util.VersionNumber;

/**
 * Cek update aplikasi dari server
 */
public class AppUpdateChecker {
    private Context context;
    private PostRequest<AppUpdateGetJson.Response, Void> client;
    /**
     * Only ever set to true, by checkVersion; nothing in this class clears it for the life of the
     * object.
     */
    private boolean updateAvailable;

    public AppUpdateChecker(Context context) {
        this.context = context;
        client = new PostRequest<>(context, AppUpdateGetJson.Response.class);
    }

    private void checkVersion(AppUpdateGetJson.Data data) {
        VersionNumber remoteVersion = new VersionNumber(data.major_version, data.minor_version,
                data.patch_number, data.build_number);
        VersionNumber thisVersion = new VersionNumber("1.5.0-131");

        // A negative result is treated as the running build being older, as the debug message
        // states; an equal or newer build leaves the flag unchanged.
        int result = thisVersion.compareVersions(remoteVersion);
        if (result < 0) {
            Logger.logDebug("Versioning", thisVersion + " is older than " + remoteVersion);
            updateAvailable = true;
        }
    }

    private void saveLastCheckTime() {
        // Stored only after an OK response that carries data, so a failed or rejected request
        // keeps the old time and the next checkForUpdate call asks again.
        DefaultPrefs.put(context, "LONG_LAST_UPDATE_CHECK", Long.valueOf(DateUtils2.now()), Long.class);
    }

    private DetailedCallback<AppUpdateGetJson.Response, Void> updateCallback = new DetailedCallback<AppUpdateGetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable AppUpdateGetJson.Response response,
                             @Nullable Void output, @Nullable String runtimeMessage) {
            if (status == ResultStatus.Success && response != null
                    && "OK".equals(response.status)
                    && response.data != null) {
                // simpan waktu pengecekan terakhir untuk memastikan sudah di cek dalam 1 hari ini.
                saveLastCheckTime();

                // cek versi
                checkVersion(response.data);
            }
        }
    };

    public void cancel() {
        client.cancel();
    }

    public void checkForUpdate() {
        Long lastCheck = DefaultPrefs.get(context, "LONG_LAST_UPDATE_CHECK", Long.class);
        // A null value means no check has succeeded yet on this device.
        if (lastCheck == null || DateUtils2.hasDaysPassed(lastCheck.longValue(), 1L)) {
            AppUpdateGetJson.Request request = new AppUpdateGetJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(context);
            client.post2("/api/app_update", request.createParams(), null, updateCallback);
        }
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
