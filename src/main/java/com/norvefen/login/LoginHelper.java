package com.norvefen.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProfileGetJson;

/**
 * Loads the profile of the logged-in user. The callback gets null when there is no session
 * (no stored token) or the server does not answer the profile with status OK.
 */
public class LoginHelper {

    private final PostRequest<ProfileGetJson.Response, SingleResultCallback<ProfileGetJson.Response>> profileRequest;

    private final DetailedCallback<ProfileGetJson.Response, SingleResultCallback<ProfileGetJson.Response>> profileCallback =
            new DetailedCallback<ProfileGetJson.Response, SingleResultCallback<ProfileGetJson.Response>>() {
                @Override
                public void onResult(@NonNull ResultStatus status, @Nullable ProfileGetJson.Response response,
                                     @Nullable SingleResultCallback<ProfileGetJson.Response> callback,
                                     @Nullable String message) {
                    boolean ok = status == ResultStatus.Success && response != null && "OK".equals(response.status);
                    if (ok) {
                        ProfileGetJson.Response.saveLocal(context, response);
                    }
                    if (callback != null) {
                        callback.onResult(ok ? response : null);
                    }
                }
            };

    @NonNull
    private final Context context;

    public LoginHelper(@NonNull Context context) {
        this.context = context;
        profileRequest = new PostRequest<>(context, ProfileGetJson.Response.class);
    }

    /**
     * The stored profile if there is one, else the one from the server
     */
    public void loadProfile(@NonNull Activity activity, @Nullable SingleResultCallback<ProfileGetJson.Response> callback) {
        load(activity, callback, false);
    }

    public void fetchProfile(@NonNull Activity activity, @Nullable SingleResultCallback<ProfileGetJson.Response> callback) {
        loadProfile(activity, callback);
    }

    /**
     * Always asks the server and stores the answer
     */
    public void refreshProfile(@NonNull Activity activity, @Nullable SingleResultCallback<ProfileGetJson.Response> callback) {
        load(activity, callback, true);
    }

    public void reloadProfile(@NonNull Activity activity, @Nullable SingleResultCallback<ProfileGetJson.Response> callback) {
        refreshProfile(activity, callback);
    }

    /**
     * As loadProfile: the callback gets null when no one is logged in
     */
    public void ensureLoggedIn(@NonNull Activity activity, @Nullable SingleResultCallback<ProfileGetJson.Response> callback) {
        loadProfile(activity, callback);
    }

    private void load(@NonNull Activity activity, @Nullable SingleResultCallback<ProfileGetJson.Response> callback,
                      boolean fromServer) {
        String token = LoginJson.Response.getAccessToken(activity);
        if (TextUtils.isEmpty(token)) {
            if (callback != null) callback.onResult(null);
            return;
        }
        ProfileGetJson.Response local = fromServer ? null : ProfileGetJson.Response.getLocal(activity);
        if (local != null) {
            if (callback != null) callback.onResult(local);
            return;
        }
        ProfileGetJson.Request request = new ProfileGetJson.Request();
        request.access_token = token;
        profileRequest.post2(ProfileGetJson.API, request.createParams(), callback, profileCallback);
    }

    /**
     * Stops the pending profile request; its callback is not called
     */
    public void cancel() {
        profileRequest.cancel();
    }

    public void release() {
        cancel();
    }
}
