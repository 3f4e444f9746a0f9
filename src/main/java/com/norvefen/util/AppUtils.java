/*
 * Static helpers for app-wide Android tasks: building and posting notifications, forcing the
 * Indonesian locale, pinning the screen orientation, hiding the soft keyboard, checking
 * connectivity and hashing bytes with SHA-1. showNotification builds through buildNotification and
 * only adds the default sound, while CertChecker relies on sha1Digest for certificate
 * fingerprints. The locale, keyboard and digest helpers catch failures and log them through Logger
 * instead of throwing.
 */
package com.norvefen.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.arema.apps.R;
import com.norvefen.MainApp;

import java.security.MessageDigest;
import java.util.Locale;

public class AppUtils {
    @NonNull
    public static final Notification buildNotification(@NonNull Context context, @Nullable String title, @Nullable String content, @Nullable PendingIntent intent)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(title);
        builder.setContentText(content);
        // Auto-cancel removes the notification from the shade once the user taps it.
        builder.setAutoCancel(true);
        builder.setTicker(title + " " + content);
        builder.setContentIntent(intent);

        // BigTextStyle repeats the content so the expanded notification shows the full text, not
        // just the single truncated line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(content);

        builder.setStyle(style);

        return builder.build();
    }

    /**
     * Sets both the JVM default Locale and the system Resources configuration to "in", the
     * language code Java uses for Indonesian. The configuration is copied from the current system
     * one so that only the locale changes.
     */
    public static final void useIndonesianLocale()
    {
        try {
            final String locale = "in";
            Locale.setDefault(new Locale(locale));
            Configuration config = new Configuration(Resources.getSystem().getConfiguration());
            // setLocale exists only from API 17, so older versions assign the public locale field
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                config.setLocale(new Locale(locale));
            else
                config.locale = new Locale(locale);
            Resources.getSystem().updateConfiguration(config, null);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Pins the activity to the orientation it currently shows. The constant is chosen from the
     * display rotation, but only when the current width and height agree with it. Example: a phone
     * at ROTATION_90 reporting 1920x1080 has width > height, so LANDSCAPE is requested. If the
     * sizes disagree with the rotation, for instance on a device whose natural orientation is
     * landscape, nothing is requested and the activity can still rotate.
     */
    public static final void lockOrientation(@NonNull Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height;
        int width;
        final Point point = new Point();
        display.getSize(point);
        height = point.y;
        width = point.x;

        switch (rotation){
            case Surface.ROTATION_90:
                if (width > height) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_180:
                if (height > width) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_270:
                if (width > height) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_0:
                if (height > width) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    public static final void showNotification(@NonNull Context context, int id, @Nullable String title, @Nullable String content, @Nullable PendingIntent pendingIntent)
    {
        Notification notification = buildNotification(context, title, content, pendingIntent);
        // The defaults field is assigned after build and replaces its value, so the default sound
        // is the only default applied. Posting again with the same id replaces the notification
        // already shown.
        notification.defaults = Notification.DEFAULT_SOUND;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager means nothing is posted, and no error is raised.
        if (notificationManager != null)
            notificationManager.notify(id, notification);
    }

    public static final void hideKeyboard(@NonNull Context context, @NonNull View token)
    {
        // Any failure here is caught and logged, including a null InputMethodManager.
        try {
            InputMethodManager manager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token.getWindowToken(), 0);
        }
        catch (Exception e){
            Logger.logException(e);
        }
    }

    public static final boolean isNetworkAvailable(@NonNull Context context) {
        // With the local-server flag set, the method reports a network without checking.
        if (MainApp.useLocalServer)
            return true;

        ConnectivityManager connectivityManager
                = ConversionUtils.castOrNull(ConnectivityManager.class, context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null result from castOrNull counts as no network.
        if (connectivityManager == null)
            return false;

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The method is true only when an active network exists and reports that it is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the 20-byte SHA-1 hash of the whole array. If hashing fails it returns an empty
     * array, and that includes a null b, because b.length throws inside the try block.
     */
    public static final byte[] sha1Digest(byte[] b)
    {
        byte[] digest = new byte[0];

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            md.update(b, 0, b.length);
            digest = md.digest();
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        return digest;
    }
}
