/*
 * Fetches a full-screen promotional popup for the signed-in user and shows it once per server-side
 * update. checkPopup posts a FULLSCREEN request to /api/popup; outside the local-server setup it
 * does so only after the home intro flag is true. popupCallback looks only at the first returned
 * item and compares its last_update time with the time stored in SecondaryPrefs. When the item is
 * newer, it stores that time, downloads the image through Glide on an AsyncTask and shows an
 * ImagePopupDialog once the file arrives. Tapping the popup passes its link to routeCallback, and
 * cancel stops both the request and a pending download.
 */
package com.norvefen.home;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.facebook.FacebookSdk;
import com.norvefen.MainApp;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PopupJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.ui.ImagePopupDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.Logger;
import com.norvefen.util.UrlUtils;

import java.io.File;

public class FullscreenPopupPromo {
    private PostRequest<PopupJson.Response, Void> client;
    private FragmentActivity activity;
    /**
     * Holds only the most recent download so cancel can stop it; null until a popup is due.
     */
    private ImageDownloadTask downloadTask;

    /**
     * Relative image paths from the server are joined onto the configured base URL and port.
     */
    private String buildImageUrl(String intros) {
        return UrlUtils.joinPath(ServerConfig.getBaseUrlWithPort(activity), intros);
    }

    private class ImageDownloadTask extends AsyncTask<PopupJson.Item, Void, File> {
        /**
         * Kept from doInBackground so that onPostExecute can build the dialog from the same item.
         */
        private PopupJson.Item item;

        @Override
        protected File doInBackground(PopupJson.Item... params) {
            item = params[0];
            Logger.logDebug("PopupPromo", "doInBackground: " + buildImageUrl(item.popup_image));
            // Glide is bound to the application context, so the download is not tied to the
            // activity's lifecycle.
            FutureTarget<File> future = Glide.with(FacebookSdk.getApplicationContext())
                    .load(buildImageUrl(item.popup_image))
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
            File imageFile = null;
            try {
                // future.get blocks this background thread until the file is ready; any failure is
                // logged and yields null.
                imageFile = future.get();
            } catch (Exception ex) {
                Logger.logWarning("PopupPromo", ex.getMessage());
            }
            return imageFile;
        }

        @Override
        protected void onPostExecute(File imageFile) {
            onImageDownloaded(imageFile);
        }

        protected void onImageDownloaded(File imageFile) {
            if (imageFile != null) {
                Logger.logDebug("PopupPromo", "showFSPopup");
                // No dialog is shown if the download failed, the activity is null or the task was
                // cancelled.
                if (activity != null && !isCancelled()) {
                    showPopup(item);
                }
            }
        }
    }

    private void showPopup(PopupJson.Item item) {
        ImagePopupDialog dialog = new ImagePopupDialog();
        // The dialog is given the image URL again, not the downloaded file.
        dialog.setImageUrl(buildImageUrl(item.popup_image));
        dialog.selectionCallback = routeCallback;
        dialog.setSelectedValue(item.popup_link);
        dialog.showIn(activity, null);
    }

    private DetailedCallback<PopupJson.Response, Void> popupCallback =
            new DetailedCallback<PopupJson.Response, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status, @Nullable PopupJson.Response response,
                                     @Nullable Void output, @Nullable String runtimeMessage) {
                    if (status == ResultStatus.Success && response != null
                            && "OK".equals(response.status)
                            && response.data != null
                            && response.data.length > 0 && response.data[0] != null) {
                        // Only the first item is considered; any later items are ignored.
                        long lastUpdate = DateUtils2.toMillis(response.data[0].last_update);
                        if (response.data[0].popup_image != null) {
                            // Example: a stored time of 1000 and a lastUpdate of 2000 shows the
                            // popup; 2000 against a stored 2000 does not.
                            if (shouldShowPopup(lastUpdate)) {
                                // Saved before the download starts, so if the download or the
                                // display fails, the same popup is not offered again until
                                // last_update changes.
                                saveLastShown(lastUpdate);
                                downloadTask = new ImageDownloadTask();
                                downloadTask.execute(response.data[0]);
                            }
                        }
                    } else {
                        Logger.logDebug("FSPopupPromoCheck", "Failed getting full screen popup promo from server.");
                    }
                }
            };

    private SingleResultCallback<String> routeCallback = new SingleResultCallback<String>() {
        @Override
        public void onResult(@Nullable String value) {
            Logger.logDebug("FSPopupPromoCheck", "FS Popup promo route = " + value);
            if (!TextUtils.isEmpty(value)) {
                AppNavigation.setRoute(activity, value, AppToolbar.class);
                ActivityHelper.startActivityClearTop(activity, AppToolbar.class);
            }
        }
    };

    public FullscreenPopupPromo(FragmentActivity activity) {
        this.activity = activity;
        client = new PostRequest<>(activity, PopupJson.Response.class);
    }

    private boolean shouldShowPopup(long lastUpdate) {
        boolean shouldShow = true;
        Long lastShown = SecondaryPrefs.get(activity, "LONG_LAST_FS_POPUP_DISPLAYED", Long.class);
        if (lastShown != null) {
            // The comparison is strictly greater, so an unchanged last_update never shows twice;
            // with nothing stored, the popup always qualifies.
            shouldShow = lastUpdate > lastShown;
        }

        return shouldShow;
    }

    private void saveLastShown(long lastUpdate) {
        SecondaryPrefs.put(activity, "LONG_LAST_FS_POPUP_DISPLAYED",
                Long.valueOf(lastUpdate), Long.class);
    }

    public void cancel() {
        client.cancel();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    public void checkPopup() {
        // With the local server flag set, the intro check is skipped and the request is sent
        // whatever the intro state.
        if (!MainApp.useLocalServer) {
            Boolean done = SecondaryPrefs.get(activity, "BOOL_HOME_INTRO", Boolean.class);
            // A missing or false intro flag means the home intro has not finished, so no request
            // is sent.
            if (done == null || !done) {
                return;
            }
        }

        PopupJson.Request request = new PopupJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(activity);
        request.popup_type = "FULLSCREEN";

        client.post2("/api/popup", request.createParams(), null, popupCallback);
    }
}
