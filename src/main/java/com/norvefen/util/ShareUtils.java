/*
 * Starts sharing of text, images and links in one of two ways: through the Facebook SDK's dialogs,
 * or through a system chooser limited to apps whose package names start with listed prefixes. Each
 * public chooser method first loads prefixes into the static allowedPackages list and then calls
 * startShare. startShare finds the matching activities, builds one explicit intent per match with
 * prepareShareIntent, may add entries for the in-app Facebook handlers, and launches the chooser.
 * Every entry point overwrites the shared allowedPackages list, so isAllowedPackage sees only the
 * prefixes set by the latest call.
 */
package com.norvefen.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arema.apps.R;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.norvefen.api.PostRequest;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.SharePointJson;
import com.norvefen.share.FbShareHandler;
import com.norvefen.share.FbShareMessengerHandler;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    /**
     * Package-name prefixes that startShare accepts. The public share methods fill this list right
     * before each share.
     */
    private static final ArrayList<String> allowedPackages = new ArrayList<>();

    private static Intent prepareShareIntent(Intent intent, String content, @Nullable Uri imageUri) {
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if(imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    private static void initAllowedPackages() {
        // Clearing first replaces any single prefix left by an earlier call and stops repeated
        // calls from adding duplicates.
        allowedPackages.clear();

        allowedPackages.add("com.whatsapp");
        allowedPackages.add("com.instagram");
        allowedPackages.add("com.skype");
        allowedPackages.add("com.twitter");

        allowedPackages.add("com.google.android.apps.photos");
        allowedPackages.add("com.google.android.apps.plus");
        allowedPackages.add("com.google.android.gm");

        allowedPackages.add("com.yahoo.mobile");

        // Other apps
        allowedPackages.add("org.telegram.messenger");
        allowedPackages.add("com.pinterest");
        allowedPackages.add("com.linkedin");
    }


    /**
     * Decodes the image behind the URI with ImageUtils.loadBitmap and wraps it as one-photo
     * SharePhotoContent for the Facebook dialogs.
     */
    public static final void shareImage(@NonNull Activity activity, @NonNull Uri imageUri, boolean attemptUsingMessenger) {
        Bitmap bitmap = ImageUtils.loadBitmap(activity, imageUri);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        showShareDialog(activity, attemptUsingMessenger, content);
    }

    public static final void shareLink(@NonNull Activity activity, String title, String description, @NonNull Uri sharedUrl, @Nullable Uri imageUrl, boolean attemptUsingMessenger) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setImageUrl(imageUrl)
                .setContentUrl(sharedUrl)
                .build();

        showShareDialog(activity, attemptUsingMessenger, content);
    }


    /**
     * Tries the preferred dialog first and falls back to the other one. If neither can show, the
     * call returns with nothing displayed.
     */
    private static void showShareDialog(Activity activity, boolean attemptUsingMessenger, final ShareContent content) {
        if (attemptUsingMessenger) {
            if (MessageDialog.canShow(ShareLinkContent.class)) {
                MessageDialog.show(activity, content);
            } else if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareDialog.show(activity, content);
            }
        } else {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareDialog.show(activity, content);
            } else if (MessageDialog.canShow(ShareLinkContent.class)) {
                MessageDialog.show(activity, content);
            }
        }
    }

    /**
     * Sends the stored access token to /user/sharePoint. No callbacks are passed, so the response
     * is not observed here.
     */
    public static final void reportSharePoint(Context context) {
        PostRequest<SharePointJson.Response, Void> shareRequest = new PostRequest<>(context, SharePointJson.Response.class);

        SharePointJson.Request shareRequestJson = new SharePointJson.Request();
        shareRequestJson.access_token = LoginJson.Response.getAccessToken(context);

        shareRequest.post2 ("/user/sharePoint",
                shareRequestJson.createParams(),
                null,
                null);
    }

    /**
     * A plain text chooser over every app that handles text/plain; no prefix filtering applies.
     */
    public static final void shareText(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(
                Intent.createChooser(shareIntent, "Share to.."));
    }

    /**
     * Opens the in-app FbShareHandler activity directly with the prepared share intent, without
     * any chooser.
     */
    private static void shareToFacebook(@NonNull Context context, String content, @Nullable Uri imageUri) {
        Intent shareIntent = new Intent(context, FbShareHandler.class);
        prepareShareIntent(shareIntent, content, imageUri);
        context.startActivity(shareIntent);
    }

    /**
     * Restores the default prefix list and shares with the Facebook entries allowed.
     */
    public static final void shareToAllowedApps(@NonNull Context context, @Nullable String content, @Nullable Uri imageUri, @Nullable Uri fileUri, @Nullable SingleResultCallback<Boolean> callback) {
        initAllowedPackages();
        startShare(context, content, imageUri, fileUri, callback, true);
    }

    private static void startShare(@NonNull Context context, @Nullable String content, @Nullable Uri imageUri, @Nullable Uri fileUri, @Nullable SingleResultCallback<Boolean> callback, boolean includeFacebook) {
        // This intent is used only for the activity query, so it carries just the MIME type. The
        // content goes into the per-app intents built below.
        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
        boolean shareViaFacebook = true;

        if(imageUri != null) {
            targetShareIntent.setType("image/*");
        } else {
            targetShareIntent.setType("text/plain");
        }

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(targetShareIntent, 0);
        ArrayList<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        String packageName;

        for(int i = 0; i < resInfos.size(); i++) {
            ResolveInfo resolveInfo = resInfos.get(i);
            packageName = resolveInfo.activityInfo.packageName;

            if(isAllowedPackage(packageName)) {
                Logger.logDebug("ShareUtils", "Included app: " + packageName);

                Intent intent = new Intent();
                prepareShareIntent(intent, content, imageUri);
                // Each entry targets one exact activity, so choosing it opens that app's share
                // screen with the prepared content.
                intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));

                intentList.add(
                        new LabeledIntent(
                                intent,
                                packageName,
                                resolveInfo.loadLabel(pm),
                                resolveInfo.getIconResource()));
            } else {
                Logger.logDebug("ShareUtils", "Excluded from share: " + packageName);
            }
        }

        int intentSize = intentList.size();

        Uri actualFileUri = fileUri;

        // An image without a separate file is shared without the Facebook entries
        if (imageUri != null && fileUri == null) {
            shareViaFacebook = false;
            // The image then also serves as the file URI for the Facebook fallback below.
            actualFileUri = imageUri;
        }

        if(intentSize > 0) {
            if(includeFacebook && shareViaFacebook) {
                addFacebookIntents(content, actualFileUri, intentList);
            }

            // The last entry becomes the chooser's main intent and the rest go into
            // EXTRA_INITIAL_INTENTS. With apps A, B, C and the Facebook entries, the list is
            // [Facebook, Facebook Messenger, A, B, C]; C becomes the target and the other four
            // appear as extra choices.
            Intent chooserIntent = Intent.createChooser(
                    intentList.remove(intentList.size() - 1),
                    "Send to..");

            // Add the rest of the extra intents
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toArray(new LabeledIntent[intentList.size()]));

            context.startActivity(chooserIntent);
        } else {
            // When no app matches, only callers that include Facebook get a fallback, which opens
            // the in-app handler directly. Otherwise nothing is launched.
            if(includeFacebook) {
                shareToFacebook(context, content, actualFileUri);
            }
        }

        // The callback receives true on every path, including when no activity was started.
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Limits the chooser to one package prefix and leaves out the Facebook entries and any
     * separate file URI.
     */
    public static final void shareToTwitter(@NonNull Context context, @Nullable String content, @Nullable Uri imageUri, @Nullable SingleResultCallback<Boolean> callback) {
        allowedPackages.clear();
        allowedPackages.add("com.twitter");

        startShare(context, content, imageUri, null, callback, false);
    }

    /**
     * Puts two entries at the front of the list. Each targets an activity class in the same
     * package as the R class imported here, and the Facebook entry ends up first. A null list is
     * ignored.
     */
    private static void addFacebookIntents(String content, @Nullable Uri fileUri, ArrayList<LabeledIntent> intentList){
        Intent intent;

        if(null != intentList) {
            intent = new Intent();
            prepareShareIntent(intent, content, fileUri);
            intent.setComponent(new ComponentName(
                    "com.arema.apps",
                    FbShareMessengerHandler.class.getName()));
            intentList.add(0, new LabeledIntent(
                    intent,
                    "com.arema.apps",
                    "Facebook Messenger",
                    R.drawable.ic_fb_logo_24dp));

            intent = new Intent();
            prepareShareIntent(intent, content, fileUri);
            intent.setComponent(new ComponentName(
                    "com.arema.apps",
                    FbShareHandler.class.getName()));
            intentList.add(0, new LabeledIntent(
                    intent,
                    "com.arema.apps",
                    "Facebook",
                    R.drawable.ic_fb_logo_24dp));
        }
    }

    /**
     * Matches by prefix against allowedPackages: with the prefix com.example.app, both
     * com.example.app and com.example.app.lite pass. A null name never does.
     */
    private static boolean isAllowedPackage(String name) {
        if(null != name ) {
            for (String item : allowedPackages) {
                if (name.startsWith(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final void shareToAllApps(@NonNull Context context, @Nullable String content, @Nullable Uri imageUri, @Nullable Uri fileUri, @Nullable SingleResultCallback<Boolean> callback) {
        // An empty prefix matches every package, so each app that handles the type gets a chooser
        // entry.
        allowedPackages.clear();
        allowedPackages.add("");

        startShare(context, content, imageUri, fileUri, callback, true);
    }

    /**
     * Follows the same single-prefix flow as the method above, with a different prefix: no
     * Facebook entries and no separate file URI.
     */
    public static final void shareToWhatsApp(@NonNull Context context, @Nullable String content, @Nullable Uri imageUri, @Nullable SingleResultCallback<Boolean> callback) {
        allowedPackages.clear();
        allowedPackages.add("com.whatsapp");

        startShare(context, content, imageUri, null, callback, false);
    }

}
