/*
 * Turns a news id delivered through AppNavigation into an opened news detail screen. register
 * hands idCallback to AppNavigation.navigate. When an id arrives, handleNewsId accepts it only if
 * it is all digits, and fetchNews posts it with the stored access token through the NewsRequests
 * view's newsGet loader. newsCallback then opens NewsDetails for a successful response. The
 * fragment and the view are held only through weak references, so once either is collected each
 * step quietly does nothing.
 */
package com.norvefen.navigation;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.DualResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.news.cards.NewsRequests;
import com.norvefen.news.detail.NewsDetails;
import com.norvefen.util.ActivityHelper;

import java.lang.ref.WeakReference;

public class NewsRouter {
    // Callbacks
    private DualResultCallback<String, Uri> idCallback = new DualResultCallback<String, Uri>() {
        @Override
        public void onResult(String id, Uri uri) {
            // The fragment may have been collected by the time an id is reported; in that case the
            // id is dropped.
            Fragment f = fragment.get();
            if (f != null) {
                handleNewsId(f, id);
            }
        }
    };

    private DetailedCallback<NewsGetJson.Response, Void> newsCallback = new DetailedCallback<NewsGetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsGetJson.Response response, Void payload, String message) {
            // Only a Success status with an "OK" body and non-null data opens the detail; every
            // other outcome, failures included, is ignored without any message.
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status) && response.data != null) {
                openNewsDetail(response.data);
            }
        }
    };

    @NonNull
    private final WeakReference<Fragment> fragment;
    @NonNull
    private final WeakReference<NewsRequests> newsView;

    public NewsRouter(@NonNull Fragment fragment, @NonNull NewsRequests newsView) {
        this.newsView = new WeakReference<>(newsView);
        this.fragment = new WeakReference<>(fragment);
    }

    private void fetchNews(@NonNull Activity activity, String newsId) {
        NewsGetJson.Request req = new NewsGetJson.Request();
        // The token is read through the activity, which is why a fragment with no activity stops
        // the chain before this point.
        req.access_token = LoginJson.Response.getAccessToken(activity);
        req.post_id = newsId;

        NewsRequests nv = newsView.get();
        if (nv != null) {
            nv.newsGet.post2("/api/news/get", req.createParams(), null, newsCallback);
        }
    }

    private void handleNewsId(@NonNull Fragment f, @NonNull String newsId) {
        // The isEmpty check is needed because isDigitsOnly returns true for an empty string; a
        // value with any non-digit never reaches the server.
        if (!TextUtils.isEmpty(newsId) && TextUtils.isDigitsOnly(newsId)) {
            FragmentActivity activity = f.getActivity();
            if (activity != null) {
                this.fetchNews(activity, newsId);
            }
        }
    }

    private void openNewsDetail(NewsGetJson.Data data) {
        NewsDetails.NewsDetailsArgs args = new NewsDetails.NewsDetailsArgs();
        args.data = data;

        Fragment f = fragment.get();
        if (f != null) {
            // Opened for result with NewsDetails.requestCode, the same code the search screen uses
            // for news detail.
            ActivityHelper.openActivityFromFragmentWithExtraForResult(f, NewsDetails.class, NewsDetails.extraKey, args, NewsDetails.requestCode);
        }
    }

    public void register() {
        Fragment f = fragment.get();
        if (f != null) {
            AppNavigation.navigate(f.getActivity(), f, idCallback);
        }
    }
}
