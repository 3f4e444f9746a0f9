/*
 * Turns amount text or BigDecimal values into grouped display strings. The String overloads reject
 * empty input, then trim and parse the text into a BigDecimal. Every successful path ends in
 * group, which applies the separators and the prefix, while formatAmount and formatDecimal only
 * forward to format.
 */
package com.norvefen.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Rupiah amounts with Indonesian grouping, e.g. "15000" becomes "Rp 15.000" and "1500.5" becomes
 * "Rp 1.500,5". Null or empty input gives "", and text that is not a number is returned as it is.
 */
public class AmountFormatter {
    private static final String CURRENCY = "Rp ";

    @NonNull
    public static String format(@Nullable String value) {
        return format(value, CURRENCY);
    }

    @NonNull
    public static String format(@Nullable String value, @Nullable String prefix) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Trimming lets padded text such as " 15000 " parse. When parsing fails, the untrimmed
            // original comes back unchanged.
            return group(new BigDecimal(value.trim()), prefix);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    @NonNull
    public static String format(@Nullable BigDecimal value) {
        return value == null ? "" : group(value, CURRENCY);
    }

    private static String group(@NonNull BigDecimal value, @Nullable String prefix) {
        // Starting from fixed US symbols and overriding both separators keeps the output the same
        // whatever the device locale is.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        // The pattern keeps at least one integer digit and at most two fraction digits, without
        // trailing zeros: 0.5 gives "0,5" and 1500.50 gives "1.500,5".
        String number = new DecimalFormat("#,##0.##", symbols).format(value);
        // A null prefix yields the bare number, for example "15.000".
        return prefix != null ? prefix + number : number;
    }

    @NonNull
    public static String formatAmount(@Nullable String value) {
        return format(value);
    }

    @NonNull
    public static String formatAmount(@Nullable String value, @Nullable String prefix) {
        return format(value, prefix);
    }

    @NonNull
    public static String formatDecimal(@Nullable BigDecimal value) {
        return format(value);
    }

    /** The value unchanged, or the fallback when it is null or empty. */
    public static String formatOrDefault(@Nullable String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
