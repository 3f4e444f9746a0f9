/*
 * Small stateless conversions: bytes to lowercase hex, dp and sp to pixels, checked casts and
 * integer parsing with a fallback value.
 */
package com.norvefen.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ConversionUtils {

    /**
     * Each byte becomes two characters, high nibble first, so {0x0A, (byte) 0xFF} gives "0aff" and
     * an empty array gives an empty string.
     */
    public static final String toHex(@NonNull final byte[] bytes) {
        final char [] result = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Get unsigned byte into int.
            final int value = bytes[j] & 0xff;
            result[j * 2] = hexDigits[value >>> 4];
            result[j * 2 + 1] = hexDigits[value & 0x0f];
        }
        return new String(result);
    }

    private final static char[] hexDigits = "0123456789abcdef".toCharArray();


    public static final int dpToPx(final Resources res, final int dp) {
        final float density = res.getDisplayMetrics().density;
        // The cast truncates: 3 dp at density 1.5 is 4.5 and becomes 4 px.
        return (int) (dp * density);
    }

    public static final int spToPx(final Resources res, final int sp) {
        final float scaledDensity = res.getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity);
    }

    public static final <T> T castOrNull(@NonNull final Class<T> type, @Nullable final Object as) {
        return type.isInstance(as) ? type.cast(as) : null;
    }

    /**
     * A null argument throws at once; a non-null object of another type also throws
     * ClassCastException, from Class.cast.
     */
    public static final <T> T castOrThrow(@NonNull final Class<T> type, @Nullable final Object as) {
        T result = null;
        if (as != null) {
            result = type.cast(as);
        } else {
            throw new ClassCastException();
        }
        return result;
    }

    /**
     * Null, empty or non-numeric text such as "12a" falls back to defaultValue after the exception
     * is logged.
     */
    public static final int parseIntOrDefault(final String value, final int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.logException(e);
        }
        return result;
    }
}
