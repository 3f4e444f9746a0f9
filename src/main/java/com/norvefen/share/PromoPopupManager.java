/*
 * Drives a promotional popup flow tied to one activity. restoreState must run first: it creates
 * both requests and the share state, which every other method uses. fetchPopup asks the server for
 * a PROMO popup, and the callback shows the first item in a dialog. The dialog's image combines
 * two layers, the profile photo and the popup image, both loaded by Glide. Once both have loaded
 * they are merged, previewed in the dialog and saved as promo.png. The share button shares that
 * file with the description and sets a flag. A later resumeShare sees the flag, clears it and
 * reports the share to the server. saveState and restoreState carry the popup id, description and
 * flag through a Bundle as JSON.
 */
package com.norvefen.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.arema.apps.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PopupJson;
import com.norvefen.model.restapi.PopupShareJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.ui.dialog.ButtonDialog;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.FileUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.ShareUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PromoPopupManager {

    private DialogRequest<PopupJson.Response, Void> popupInfoRequest;
    private DialogRequest<PopupShareJson.Response, Void> shareRequest;
    /**
     * Held weakly so the manager does not keep the dialog's image view alive after the dialog goes
     * away.
     */
    private WeakReference<ImageView> _popupImageRef;

    /**
     * One slot per ImageLayer, indexed by ordinal; a slot stays null until its image arrives.
     */
    private Bitmap[] layers;
    private enum ImageLayer {
        Profile,
        Overlay
    }

    public PromoPopupManager(Activity activity) {
        this.activity = activity;
        this.layers = new Bitmap[ImageLayer.values().length];
    }

    private class PopupState {
        public boolean shared;
        public int popupId;
        public String popupDesc;
    }

    private PopupState state;
    /**
     * Prefixing the class name keeps the Bundle key distinct from other entries the host saves.
     */
    private static final String stateKey = PromoPopupManager.class.getName().concat("cStateKey");

    private final Activity activity;
    private final String promoFileName = "promo.png";

    private DetailedCallback<PopupJson.Response, Void> popupCallback = new DetailedCallback<PopupJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, PopupJson.Response resp, Void payload, String msg) {
            // Only the first item of a non-empty data array is shown. In the error text, a
            // successful transport with a bad body appends the server message, and a transport
            // failure appends msg. With a null body, string concatenation appends the word null.
            if(status == ResultStatus.Success && resp != null && "OK".equals(resp.status) && resp.data != null && resp.data.length > 0) {
               showPopup(resp.data[0]);
            }
            else {
                DialogHelper.showErrorInView(activity, ViewUtils.getContentView(activity), "Gagal mengambil info popup. " +
                        (status == ResultStatus.Success ? resp != null ? resp.message : null : msg));
            }
        }
    };

    private DetailedCallback<PopupShareJson.Response, Void> shareCallback = new DetailedCallback<PopupShareJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, PopupShareJson.Response resp, Void payload, String msg) {
            if(status == ResultStatus.Success && resp != null && "OK".equals(resp.status)) {
                DialogHelper.showMessage(activity, resp.message, 255);
            }
            else {
                DialogHelper.showErrorInView(activity, ViewUtils.getContentView(activity), "Gagal mengambil info popup. " +
                        (status == ResultStatus.Success ? resp != null ? resp.message : null : msg));
            }
        }
    };

    private void setPreview(final Bitmap bmp) {
        if(this._popupImageRef != null) {
            final ImageView view = this._popupImageRef.get();
            if(view != null) {
                // Posting makes the bitmap be set on the view's UI thread, whichever thread
                // produced the composed image.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bmp);
                    }
                });
            }
        }
    }

    /**
     * The photo is a server-relative path joined onto the base URL. Nothing loads when the content
     * view is null or the base URL is empty, so that layer's slot stays null.
     */
    private void loadLayer(View contentView, String photo, final ImageLayer layer) {
        if(contentView != null) {
            final String baseUrl = ServerConfig.getBaseUrlWithPort(activity);
            if (!TextUtils.isEmpty(baseUrl)) {
                // join path
                final String photoUrl = UrlUtils.joinPath(baseUrl, photo);
                loadLayerImage(photoUrl, layer);
            }
        }
    }

    private void loadLayerImage(String photoUrl, final ImageLayer layer) {
        // asBitmap means the untyped target receives a Bitmap, hence the cast in onResourceReady.
        // Each arrival stores its layer and retries the merge.
        Glide.with(activity).load(photoUrl).asBitmap().into(new SimpleTarget() {
            public void onBitmapReady(final Bitmap resource, GlideAnimation glideAnimation) {
                layers[layer.ordinal()] = resource;
                composeLayers();
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                onBitmapReady((Bitmap) resource, glideAnimation);
            }
        });
    }

    /**
     * Writes the merged image to promo.png, the same name sharePromo resolves to a Uri. If no file
     * can be obtained, nothing is written. Write and close failures are only logged.
     */
    private void savePromoImage(Bitmap bitmap) {
        File promo = FileUtils.getFile(activity, null, promoFileName);
        if(promo == null)
            return;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(promo);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            try {
                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Both layers are stretched to the largest width and height of the pair. For example, a
     * 200x300 profile and a 400x250 overlay give a 400x300 bitmap filled by each. The overlay is
     * drawn second, so it covers the profile, and the bitmap config is the overlay's.
     */
    private void composeLayers() {
        Bitmap profile = layers[ImageLayer.Profile.ordinal()];
        Bitmap overlay = layers[ImageLayer.Overlay.ordinal()];

        if(profile == null || overlay == null) {
            // don't do anything yet, some layers still not loaded done
            return;
        }

        int overallWidth = Math.max(profile.getWidth(), overlay.getWidth());
        int overallHeight = Math.max(profile.getHeight(), overlay.getHeight());
        Bitmap bmOverlay = Bitmap.createBitmap(overallWidth, overallHeight, overlay.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(profile, null, new Rect(0, 0, overallWidth, overallHeight), null);
        canvas.drawBitmap(overlay, null, new Rect(0, 0, overallWidth, overallHeight), null);

        setPreview(bmOverlay);
        savePromoImage(bmOverlay);
    }

    public void resumeShare() {
        // The flag is cleared before posting, so a repeated call does not report the same share
        // twice.
        if(state.shared) {
            // continue processing to notify the server
            state.shared = false;
            sharePopup();
        }
    }

    /**
     * Requests are recreated on every call. State comes from the Bundle JSON when present; a null
     * Bundle or missing key leaves a fresh state with shared false and id 0.
     */
    public void restoreState(Bundle b) {
        popupInfoRequest = new DialogRequest<>(activity, PopupJson.Response.class);
        shareRequest = new DialogRequest<>(activity, PopupShareJson.Response.class);

        if(b != null) {
            String stateStr = b.getString(stateKey);
            state = new Gson().fromJson(stateStr, PopupState.class);
        }

        if(state == null) {
            state = new PopupState();
        }
    }

    protected void showPopup(PopupJson.Item item) {
        if(item == null) return;

        ProfileGetJson.Response profile = ProfileGetJson.Response.getLocal(activity);
        String popupDesc = item.popup_desc;
        // The ${fullname} placeholder is replaced only when there is a description and a stored
        // profile. A null description becomes an empty string.
        if(!TextUtils.isEmpty(popupDesc) && profile != null) {
            popupDesc = popupDesc.replace("${fullname}", profile.fullname);
        }
        if(popupDesc == null)
            popupDesc = "";

        // State is updated before the dialog opens, so a saveState from here on keeps this popup's
        // id and text.
        state.popupId = item.id;
        state.popupDesc = popupDesc;

        ButtonDialog dialog = new ButtonDialog<Void>(activity, R.layout.d_dlg_popup_share, R.id.btnPopupShare,
                null, new SingleResultCallback<Void>() {
            @Override
            public void onResult(Void result) {
                sharePromo();
            }
        });
        dialog.setCloseButtonId(R.id.btnClose);

        dialog.show();

        ImageView imgPopup = ConversionUtils.castOrNull(ImageView.class, dialog.findViewById(R.id.imgPopupShare));
        if(imgPopup != null) {
            _popupImageRef = new WeakReference<ImageView>(imgPopup);
        }

        // The profile layer is requested only with a stored profile; without one, its slot stays
        // empty and no merge happens.
        View contentView = dialog.getWindow().getDecorView();
        if(profile != null) {
            loadLayer(contentView, profile.photo, ImageLayer.Profile);
        }
        ViewUtils.setText(contentView, R.id.txtPopupTitle, item.popup_title);
        ViewUtils.setText(contentView, R.id.txtPopupShare, popupDesc);
        loadLayer(contentView, item.popup_image, ImageLayer.Overlay);
    }

    public void cancelRequests() {
        popupInfoRequest.cancel();
        shareRequest.cancel();
    }

    public void saveState(Bundle outState) {
        String stateStr = new Gson().toJson(state);
        outState.putString(stateKey, stateStr);
    }

    public void fetchPopup() {
        PopupJson.Request req = new PopupJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(activity);
        req.popup_type = "PROMO";
        popupInfoRequest.post3("/api/popup", req.createParams(), null, popupCallback, "Mengambil info popup", true);
    }

    protected void sharePromo() {
        Uri promoImageUri = FileUtils.getFileUri(activity, null, promoFileName);
        // The share sends whatever promo.png holds at that moment, together with the description
        // and the appended resource text. shared is set so that resumeShare reports it afterwards.
        String shareText = state.popupDesc + activity.getString(R.string.share_promo_append);
        ShareUtils.shareToAllowedApps(activity, shareText, promoImageUri, null, null);
        state.shared = true;
    }

    protected void sharePopup() {
        PopupShareJson.Request req = new PopupShareJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(activity);
        // Uses the id saved by showPopup or restored from the Bundle; a fresh state sends 0.
        req.popup_id = String.valueOf(state.popupId);
        shareRequest.post3("/api/popup/share", req.createParams(), null, shareCallback, "Men-share dukungan", true);
    }
}
