/*
 * Gives callers one place to send exceptions and tagged debug, info, warning and error messages;
 * every argument is accepted and then dropped.
 */
package com.norvefen.util;

/**
 * Logging calls are no-ops.
 */
public class Logger {

    public static void logException(Exception e) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logErrorWithThrowable(String tag,
                                             String message,
                                             Throwable throwable) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }
}
