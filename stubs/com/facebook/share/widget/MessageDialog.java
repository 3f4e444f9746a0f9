// Stand-in for com.facebook.share.widget.MessageDialog (Facebook SDK 4.x, Messenger share). No
// Messenger here: it can always show, and showing records the content without opening anything.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class MessageDialog {
    /** The content last handed to show (read by tests). */
    public static ShareContent lastShown;

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // True here; the SDK answers false without Messenger installed.
        return true;
    }

    public static void show(Activity activity, ShareContent content) {
        lastShown = content;
    }
}
