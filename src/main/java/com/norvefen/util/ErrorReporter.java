/*
 * Writes one stack trace per call to its own timestamped file. It finds the files dir through the
 * application context that FileUtils.init stored in the package-visible FileUtils.appContext.
 */
package com.norvefen.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps crash reports as files "crash-&lt;time in ms&gt;.txt" in the app's files dir.
 */
public class ErrorReporter {

    /** Does nothing before FileUtils.init or when the file cannot be written. */
    public static void report(String stackTrace) {
        Context context = FileUtils.appContext;
        if (context == null || stackTrace == null) {
            return;
        }
        // The millisecond timestamp gives each report its own file name, and the text is written
        // as UTF-8 bytes.
        File file = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".txt");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(stackTrace.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            // A failed write is logged through Logger and a failed close is ignored, so report
            // never throws IOException.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
