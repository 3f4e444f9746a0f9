package com.norvefen.share;

import android.net.Uri;

import com.arema.apps.R;
import com.norvefen.util.ShareUtils;

/**
 * Same as FbShareHandler, but shares the link through Facebook Messenger.
 */
public class FbShareMessengerHandler extends FbShareHandler {
    /**
     * Identical to the parent except that the final shareLink flag is true.
     */
    @Override
    protected void shareContent(String sharedText, Uri streamUri) {
        Uri playStoreLink = Uri.parse(getString(R.string.playstore_link));
        ShareUtils.shareLink(this, getString(R.string.app_nickname), sharedText, playStoreLink, streamUri, true);
    }
}
