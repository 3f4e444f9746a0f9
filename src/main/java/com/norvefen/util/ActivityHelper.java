/*
 * Static helpers that start activities, pass typed data between them, finish or restart the task,
 * and send in-process broadcasts. Objects travel as Gson JSON strings under a caller-chosen key:
 * the open*WithExtra methods and setResultAndFinish write them, and getExtra, readExtra and
 * parseExtra turn them back into the requested class, so writer and reader must agree on both key
 * and type. Broadcasts go through LocalBroadcastManager and reach only receivers added with
 * registerReceiver2. logout and replaceActivity build on startActivityClearTop and then finish the
 * caller.
 */
package com.norvefen.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.norvefen.Main;
import com.norvefen.MainApp;
import com.norvefen.login.Login;
import com.norvefen.model.restapi.LoginJson;

public class ActivityHelper {

    /**
     * Reports the fragment's class name as a screen to MainApp; any failure, such as a detached
     * fragment with no activity or an application that is not a MainApp, is logged instead of
     * thrown.
     */
    public static final void trackFragment(Fragment fragment) {
        try {
            ((MainApp) fragment.getActivity().getApplication()).trackScreen(fragment.getClass().getName());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Derives a stable 16-bit key (used e.g. as a request code) from the class name and the given key.
     */
    public static final int classTagKey(@NonNull final Class<?> context, @NonNull final String key) {
        // Masking with 0xFFFF keeps the hash in the range 0..65535, so the value also fits where
        // request codes are limited to 16 bits; the same class and key give the same number on
        // every call.
        return Math.abs((context.getName().concat(key).hashCode() & 0xFFFF));
    }

    /**
     * Clears the stored access token first, then, unless the caller is the Login screen itself,
     * brings Main forward through replaceActivity, which also finishes the caller.
     */
    public static final void logout(@NonNull final Activity activity) {
        LoginJson.Response.clearAccessToken(activity);
        if (!(activity instanceof Login)) {
            replaceActivity(activity, Main.class);
        }
    }

    @Nullable
    public static final Activity getActivityFromView(@NonNull final View view) {
        Context context = view.getContext();
        // Walks the wrapper chain, for example a themed wrapper around the activity, until an
        // Activity is found; returns null once a context that is not a wrapper is reached without
        // meeting one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static final void exitToMain(@NonNull final Activity activity) {
        // Clear backstack on API 16+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // finishAffinity finishes this activity and those below it in the task with the same
            // affinity; on this path Main is not started.
            activity.finishAffinity();
        } else {
            final Intent intent = new Intent(activity, Main.class);
            // Before API 16 the task is instead relaunched with Main as its only activity.
            activity.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        }
    }

    //region Intents section

    public static final void openActivity(@NonNull final Activity activity, @NonNull final Class<? extends Activity> target) {
        final Intent intent = new Intent(activity, target);
        activity.startActivity(intent);
    }

    public static final void openActivityForResult(@NonNull final Activity activity, @NonNull final Class<? extends Activity> target,
                                                   final int requestCode) {
        final Intent intent = new Intent(activity, target);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final void openActivityFromFragment(@NonNull final Fragment fragment, @NonNull final Class<? extends Activity> target) {
        final Intent intent = new Intent(fragment.getActivity(), target);
        fragment.startActivity(intent);
    }

    public static final void openActivityFromFragmentForResult(@NonNull final Fragment fragment, @NonNull final Class<? extends Activity> target,
                                                              final int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), target);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static final <T> void openActivityWithExtra(@NonNull final Activity activity, @NonNull final Class<? extends Activity> target,
                                                       final String key, final T extra) {

        final Intent intent = new Intent(activity, target);
        // The extra is stored as a Gson JSON string, so getExtra or readExtra with the same key
        // and class are needed to read it back.
        intent.putExtra(key, new Gson().toJson(extra));
        activity.startActivity(intent);
    }

    public static final <T> void openActivityFromFragmentWithExtra(@NonNull final Fragment fragment, @NonNull final Class<? extends Activity> target,
                                                                   @Nullable final String key, @Nullable final T extra) {

        final Intent intent = new Intent(fragment.getActivity(), target);
        intent.putExtra(key, new Gson().toJson(extra));
        fragment.startActivity(intent);
    }

    /**
     * Reads from the intent that started the activity; readExtra does the same for any intent,
     * such as the data passed to onActivityResult.
     */
    public static final <T> T getExtra(@NonNull final Activity activity, @Nullable final String key, @NonNull final Class<T> type) {
        return parseExtra(activity.getIntent(), key, type);
    }

    public static final <T> T readExtra(@NonNull final Intent intent, @Nullable final String key, @NonNull final Class<T> type) {
        return parseExtra(intent, key, type);
    }

    @Nullable
    public static final <T> T parseExtra(
                @Nullable final Intent intent, @Nullable final String key, @NonNull final Class<T> type) {

        // Stays null when the intent is null, the key has no string extra or an empty one, or the
        // JSON does not parse into type, in which case the error is only logged. For example the
        // extra {"id":5} read as a class with an int id field yields an object whose id is 5.
        T extra = null;
        if (intent != null) {
            final String data = intent.getStringExtra(key);
            if (!TextUtils.isEmpty(data)) {
                try {
                    extra = new Gson().fromJson(data, type);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return extra;
    }

    public static final <T> void openActivityWithExtraForResult(@NonNull final Activity activity, @NonNull final Class<? extends Activity> target,
                                                                @Nullable final String key, @Nullable final T extra, int requestCode) {
        final Intent intent = new Intent(activity, target);
        intent.putExtra(key, new Gson().toJson(extra));
        activity.startActivityForResult(intent, requestCode);
    }

    public static final <T> void openActivityFromFragmentWithExtraForResult(@NonNull final Fragment fragment, @NonNull final Class<? extends Activity> target,
                                                                           @Nullable final String key, @Nullable final T extra, int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), target);
        intent.putExtra(key, new Gson().toJson(extra));
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The caller reads the value with readExtra on the intent it receives in onActivityResult;
     * setResult has to come before finish for the result to be delivered.
     */
    public static final <T> void setResultAndFinish(@NonNull final Activity activity, @Nullable final String key, @Nullable final T data) {
        final Intent intent = new Intent();
        intent.putExtra(key, new Gson().toJson(data));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
    //endregion

    public static final void sendBroadcastFromActivity(@NonNull final Activity activity, @Nullable final String action) {
        broadcastWithExtra(activity, action, null, null);
    }

    public static final <T> void sendBroadcastAndFinish(@NonNull final Activity activity, @Nullable final String action,
                                                        @Nullable final String key, @Nullable final T data) {
        // Sends first and finishes afterwards; the extra follows the broadcastWithExtra rule and
        // is attached only when key and data are both non-null.
        broadcastWithExtra(activity, action, key, data);
        activity.finish();
    }

    public static final void replaceActivity(@NonNull final Activity activity, @NonNull final Class<? extends Activity> target) {
        // FLAG_ACTIVITY_CLEAR_TOP reuses target if it is already in the task and finishes the
        // activities above it; finishing the caller afterwards removes it as well when target was
        // not below it.
        startActivityClearTop(activity, target);
        activity.finish();
    }

    public static final void registerReceiver2(@NonNull final Context context, @NonNull final BroadcastReceiver receiver,
                                               @NonNull final String action) {

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static final void unregisterReceiver2(@NonNull final Context context, @NonNull final BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static final void startActivityClearTop(@NonNull final Context context, @NonNull final Class<? extends Activity> target) {
        final Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static final <T> void broadcastWithExtra(@NonNull final Context context, @Nullable final String action,
                                                    @Nullable final String key, @Nullable final T data) {

        final Intent intent = new Intent(action);
        // Unlike the open* methods, the extra is attached only when both key and data are
        // non-null, so a receiver reading the key gets nothing otherwise.
        if (key != null && data != null) {
            intent.putExtra(key, new Gson().toJson(data));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
