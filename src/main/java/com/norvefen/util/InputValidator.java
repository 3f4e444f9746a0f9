/*
 * Checks form inputs against a minimum length, an email pattern, equality with another input, or
 * non-emptiness across a whole view tree. Every public check works out a verdict and passes it to
 * mark, which writes or clears the error text and returns the verdict unchanged, so the error
 * shown and the value returned always agree. The many same-bodied overloads only forward to
 * validateMinLength, validateLength or validateEmail.
 */
package com.norvefen.util;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvefen.ui.listitem.LITextInput;

import java.util.Locale;

/**
 * Each check sets the error text of the input (of its TextInputLayout when one is given), clears
 * it when the input is valid, and returns whether it is valid. A missing input is invalid.
 */
public class InputValidator {

    /**
     * The layout takes precedence: when one is given, the EditText's own error is left alone. When
     * both are null, nothing is shown, but the verdict is still returned.
     */
    private static boolean mark(@Nullable TextInputLayout layout, @Nullable EditText input, boolean valid, String error) {
        if (layout != null) {
            layout.setError(valid ? null : error);
        } else if (input != null) {
            input.setError(valid ? null : error);
        }
        return valid;
    }

    private static String text(@Nullable EditText input) {
        return input == null ? "" : input.getText().toString().trim();
    }

    /** At least min characters, not counting leading and trailing spaces. */
    public static boolean validateMinLength(@Nullable TextInputLayout layout, @Nullable EditText input, int min) {
        // Spaces at either end don't count: with min 3, the text "  ab  " trims to "ab", length 2,
        // and fails. A null input fails for any min, even 0.
        return mark(layout, input, input != null && text(input).length() >= min,
                String.format(Locale.US, "Minimal %d karakter", min));
    }

    public static boolean validateMinLength(@Nullable EditText input, int min) {
        return validateMinLength(null, input, min);
    }

    public static boolean validateLength(@Nullable EditText input, int min) {
        return validateMinLength(input, min);
    }

    public static boolean validate(@Nullable EditText input, int min) {
        return validateMinLength(input, min);
    }

    /**
     * The min-length check on the input at id in the container: an EditText, an LITextInput or a
     * TextInputLayout.
     */
    public static boolean validateLength(@Nullable View container, @IdRes int id, int min) {
        View view = container == null ? null : container.findViewById(id);
        if (view instanceof TextInputLayout) {
            // The layout may hold no EditText; then getEditText is null, the check fails and the
            // error goes on the layout.
            return validateMinLength((TextInputLayout) view, ((TextInputLayout) view).getEditText(), min);
        }
        if (view instanceof LITextInput) {
            view = ((LITextInput) view).getEditText();
        }
        // Any other kind of view, or no view at that id, ends up as a null input, so the check
        // fails and, with nothing to mark, shows no error.
        return validateMinLength(view instanceof EditText ? (EditText) view : null, min);
    }

    public static boolean isValid(@Nullable View container, @IdRes int id, int min) {
        return validateLength(container, id, min);
    }

    public static boolean validateField(@Nullable View container, @IdRes int id, int min) {
        return validateLength(container, id, min);
    }

    public static boolean checkMinLength(@Nullable View container, @IdRes int id, int min) {
        return validateLength(container, id, min);
    }

    public static boolean hasMinLength(@Nullable View container, @IdRes int id, int min) {
        return validateLength(container, id, min);
    }

    /** A well-formed email address; an empty input passes only when allowEmpty is set. */
    public static boolean validateEmail(@Nullable TextInputLayout layout, @Nullable EditText input, boolean allowEmpty) {
        String email = text(input);
        // An empty input never reaches the pattern: it passes or fails on allowEmpty alone, while
        // a null input fails even when allowEmpty is set.
        boolean valid = input != null
                && (email.isEmpty() ? allowEmpty : Patterns.EMAIL_ADDRESS.matcher(email).matches());
        return mark(layout, input, valid, "Email tidak valid");
    }

    public static boolean validateEmail(@Nullable EditText input, boolean allowEmpty) {
        return validateEmail(null, input, allowEmpty);
    }

    public static boolean validate(@Nullable EditText input, boolean allowEmpty) {
        return validateEmail(input, allowEmpty);
    }

    /** The input holds exactly the text of other; the error reads "&lt;name&gt; tidak sama". */
    public static boolean validateMatch(@Nullable EditText input, @Nullable EditText other, String name) {
        // The texts are compared untrimmed and case-sensitively, so "abc" and "abc " differ; the
        // error only ever goes on input, never on other.
        boolean valid = input != null && other != null
                && input.getText().toString().equals(other.getText().toString());
        return mark(null, input, valid, name + " tidak sama");
    }

    /** Every visible, enabled EditText in the form must be filled. */
    public static boolean validateForm(@Nullable ViewGroup form) {
        if (form == null) {
            return false;
        }
        boolean valid = true;
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            // A hidden child is skipped together with its whole subtree; a disabled EditText is
            // skipped, but a disabled ViewGroup is still searched.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof EditText) {
                if (child.isEnabled()) {
                    // The &= does not short-circuit, so after a first empty field every later one
                    // is still checked and marked rather than skipped.
                    valid &= mark(null, (EditText) child, text((EditText) child).length() > 0, "Wajib diisi");
                }
            } else if (child instanceof ViewGroup) {
                valid &= validateForm((ViewGroup) child);
            }
        }
        return valid;
    }
}
