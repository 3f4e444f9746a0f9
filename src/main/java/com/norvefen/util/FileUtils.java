/*
 * Resolves app-private file locations and moves content into them. init stores the application
 * context in appContext, which the context-free members here and ErrorReporter read, so init must
 * run before createImageFile or its Uri aliases. getFile chooses the directory and createImageFile
 * names a new picture file in it. getFilePathFromUri and readAssetFile move bytes with the shared
 * copy loop.
 */
package com.norvefen.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files live in the app's external files dir, or in its internal files dir when external storage
 * is unavailable. The members without a Context use the one given to init by MainApp.
 */
public class FileUtils {
    /**
     * Package-private so that ErrorReporter in the same package can read it. It is set from
     * getApplicationContext, so no Activity is held in this static field.
     */
    static Context appContext;

    public static void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The file "name" in the subdirectory "dir" (or directly in the base dir when null). */
    @NonNull
    public static File getFile(@NonNull Context context, @Nullable String dir, @NonNull String name) {
        // getExternalFilesDir returns null when external storage is unavailable. The fallback then
        // rebuilds the same subdirectory under the internal files dir.
        File base = context.getExternalFilesDir(dir);
        if (base == null) {
            base = dir == null ? context.getFilesDir() : new File(context.getFilesDir(), dir);
        }
        // mkdirs creates any missing parents, and its false result for an existing directory is
        // ignored, so the returned File's parent normally exists.
        base.mkdirs();
        return new File(base, name);
    }

    @NonNull
    public static Uri getFileUri(@NonNull Context context, @Nullable String dir, @NonNull String name) {
        return Uri.fromFile(getFile(context, dir, name));
    }

    /** A new, not yet existing, JPEG file name under Pictures. */
    @NonNull
    public static File createImageFile() {
        // Only a name is made here; the file itself appears when something writes to it. The
        // millisecond timestamp keeps successive names apart.
        return getFile(appContext, Environment.DIRECTORY_PICTURES, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    @NonNull
    public static Uri createTempImageUri() {
        return Uri.fromFile(createImageFile());
    }

    @NonNull
    public static Uri createImageUri() {
        return createTempImageUri();
    }

    @NonNull
    public static Uri getTempCropUri() {
        return createTempImageUri();
    }

    /**
     * The path of a file: Uri, or else a copy of the Uri's content in a new image file. Null when
     * the content cannot be read.
     */
    @Nullable
    public static String getFilePathFromUri(@NonNull Activity activity, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: Uri already points at a local path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Content from any other scheme is copied into a new JPEG-named file under Pictures,
        // whatever its actual type.
        File copy = createImageFile();
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            // A null stream is treated like unreadable content and gives null.
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            return copy.getPath();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end and may fill only part of the buffer, so each pass writes
        // just the first n bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** The asset as UTF-8 text, or "" when it cannot be read. */
    @NonNull
    public static String readAssetFile(@NonNull Context context, @NonNull String assetPath) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The whole asset is buffered before decoding, so a multi-byte UTF-8 character is
            // never split across reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.logException(e);
            return "";
        }
    }

    @NonNull
    public static String readTextFile(@NonNull Context context, @NonNull String assetPath) {
        return readAssetFile(context, assetPath);
    }
}
