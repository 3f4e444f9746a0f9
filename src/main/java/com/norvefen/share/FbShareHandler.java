/*
 * A share-target activity that initializes the Facebook SDK and handles ACTION_SEND intents. A
 * stream with a local or missing scheme is shared as an image; otherwise the text is shared as a
 * link to the store page. The activity then finishes.
 */
package com.norvefen.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.arema.apps.R;
import com.facebook.FacebookSdk;
import com.norvefen.util.ShareUtils;

public class FbShareHandler extends Activity {

    protected void handleShareIntent(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        String scheme = null;
        if(streamUri != null) {
            scheme = streamUri.getScheme();
        }

        if (streamUri != null && (scheme == null || scheme.contains("content") || scheme.contains("file"))) {
            ShareUtils.shareImage(this, streamUri, true);
        }
        else {
            shareContent(sharedText, streamUri);
        }
        finish();
    }


    /**
     * Subclasses override this to change only the final flag passed to shareLink. The link title
     * and target come from app resources.
     */
    protected void shareContent(String sharedText, Uri streamUri) {
        Uri playStoreLink = Uri.parse(getString(R.string.playstore_link));
        ShareUtils.shareLink(this, getString(R.string.app_nickname), sharedText, playStoreLink, streamUri, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            handleShareIntent(intent);
        }
    }
}
