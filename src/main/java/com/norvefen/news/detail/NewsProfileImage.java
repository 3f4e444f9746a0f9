/*
 * Shows a profile image full-screen in a zoomable view, with an optional back button. onCreate
 * sets the layout, looks up the views, reads the image path from the intent, and then loads the
 * image through Glide after prefixing the server base URL. Unlike the news image screen it has no
 * download action. It also works with a layout that lacks the back button or the zoom view,
 * because both are checked for null before use.
 */
package com.norvefen.news.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.arema.apps.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.norvefen.ServerConfig;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.UrlUtils;

public class NewsProfileImage extends Activity {
    /**
     * Raw path from the intent, replaced by the joined absolute URL once loadImage runs.
     */
    private String imageUrl;

    @Nullable
    private SubsamplingScaleImageView photoView;

    @Nullable
    private View backButton;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsProfileImage.this.onBackPressed();
        }
    };

    private void initViews() {
        // The back button is looked up without a cast, so any View type with that id works.
        photoView = ConversionUtils.castOrThrow(SubsamplingScaleImageView.class, findViewById(R.id.subSSImgView));
        backButton = findViewById(R.id.btnBack);
    }

    private void readImageUrl() {
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("image_url");
    }

    private void bindListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
    }

    private void loadImage() {
        // Nothing is loaded when the zoom view, the base URL or the path is missing, and the
        // screen then stays empty.
        if (photoView == null) {
            return;
        }
        String baseUrl = ServerConfig.getBaseUrlWithPort(this);
        if (baseUrl == null || TextUtils.isEmpty(baseUrl)) {
            return;
        }
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        imageUrl = UrlUtils.joinPath(baseUrl, imageUrl);
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        // The cast holds because asBitmap makes Glide deliver a Bitmap.
                        showBitmap((Bitmap) resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation glideAnimation) {
                        photoView.setImage(ImageSource.bitmap(bitmap));
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_image_profile_activity_view);
        initViews();
        readImageUrl();
        bindListeners();
        loadImage();
    }
}
