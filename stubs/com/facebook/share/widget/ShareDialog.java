// Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK 4.x). No Facebook app here:
// it can always show, and showing records the content without opening anything.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog {
    /** The content last handed to show (read by tests). */
    public static ShareContent lastShown;

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareContent content) {
        lastShown = content;
    }
}
