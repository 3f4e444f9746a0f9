/*
 * Shows one news image full-screen in a zoomable view and lets the user save it to the public
 * Downloads folder. onCreate reads the image path from the launching intent, prefixes it with the
 * server base URL, and passes the decoded bitmap from Glide to the zoom view. The download uses
 * the same field, so it starts only once loading has turned the path into an absolute http or
 * https address. The completion broadcast is heard only between onResume and onPause, and it is
 * matched against the id of the last download this screen enqueued.
 */
package com.norvefen.news.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.arema.apps.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.norvefen.ServerConfig;
import com.norvefen.util.UrlUtils;

public class NewsImageDetails extends Activity {

    /**
     * Holds the raw path from the intent until loadImage replaces it with the full URL used for
     * both display and download.
     */
    private String imageUrl;
    private SubsamplingScaleImageView photoView;
    private ImageView backButton;
    private ImageView moreButton;

    /**
     * Id of the most recently enqueued download; a later download overwrites it, so only that one
     * can produce the completion toast.
     */
    private long downloadId;

    /**
     * Takes the text after the last slash, e.g. "img/news/a.jpg" gives "a.jpg"; with no slash
     * lastIndexOf gives -1, so the whole string is returned, and a URL ending in a slash yields an
     * empty name.
     */
    public static String getFileName(String url) {
        if (url == null || TextUtils.isEmpty(url)) {
            return "";
        }

        return url.substring(url.lastIndexOf('/') + 1);
    }

    private void initViews() {
        photoView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        backButton = (ImageView) findViewById(R.id.buttonBack);
        moreButton = (ImageView) findViewById(R.id.buttonMore);
    }

    private void readImageUrl() {
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("image_url");
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        moreButton.setOnClickListener(moreClickListener);
    }

    /**
     * If either the base URL or the path is missing, nothing is shown and imageUrl stays as the
     * intent gave it.
     */
    private void loadImage() {
        String baseUrl = ServerConfig.getBaseUrlWithPort(this);
        if (baseUrl == null || TextUtils.isEmpty(baseUrl)) {
            return;
        }
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Overwrites the field, so startDownload later sees the absolute URL rather than the
        // relative path.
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

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDownloadDialog();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsImageDetails.this.onBackPressed();
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDownloadDialog();
        }
    };

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewsImageDetails.this);
        builder.setTitle("Download");
        builder.setMessage("Simpan gambar?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns without downloading for a URL with no http or https scheme, which includes a path
     * left relative because loadImage found no base URL.
     */
    private void startDownload() {
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Uri uri = Uri.parse(imageUrl);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return;
        }
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName(imageUrl));
        request.setVisibleInDownloadsUi(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        // Enqueuing only schedules the transfer; the finish is reported later through
        // downloadReceiver.
        downloadId = dm .enqueue(request);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the toast only for the download this screen enqueued last; broadcasts for any
            // other download are ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                Toast.makeText(NewsImageDetails.this, "simpan selesai", Toast.LENGTH_LONG) .show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come before bindListeners, and readImageUrl before loadImage, since each
        // later step reads fields the earlier one sets.
        setContentView(R.layout.d_image_activity_view);

        initViews();
        readImageUrl();
        bindListeners();
        loadImage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; a download that finishes while the screen is
        // paused produces no toast.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }
}
