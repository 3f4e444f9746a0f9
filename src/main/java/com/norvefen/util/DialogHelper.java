/*
 * Routes many named entry points into three workers: the private showDialog builds an AlertDialog,
 * the private showSnackbar shows a Snackbar or falls back to a toast, and showDatePicker wraps
 * DatePickerDialog. Most public methods only forward, often through one another, so their names do
 * not change the result. For example, every error, success and message variant that takes a View
 * shows the same Snackbar. Callbacks run later on the dialog's UI events, after the showing call
 * has returned.
 */
package com.norvefen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.norvefen.api.BaseRequest;
import com.norvefen.lib.SingleResultCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The app's messages: dialogs with a title, messages shown in a screen's view (a Snackbar,
 * with a retry action for failed requests), yes/no confirmations, toasts and the date picker.
 * The trailing int of some calls is a display flag that these plain dialogs don't need.
 */
public class DialogHelper {

    // ---- dialogs with a title and an OK button ----

    public static void showDialog(Activity activity, String title, String message, int flags) {
        // With a null callback the cancel text stays null, so this is an OK-only dialog that the
        // user can also dismiss by cancelling. The flags argument is dropped at this point.
        showConfirmDialog(activity, title, message, null);
    }

    public static void showMessage(Activity activity, String title, String message, int flags) {
        showDialog(activity, title, message, flags);
    }

    public static void showMessageDialog(Activity activity, String title, String message, int flags) {
        showDialog(activity, title, message, flags);
    }

    public static void showDialogWithCode(Activity activity, String title, String message, int flags) {
        showDialog(activity, title, message, flags);
    }

    public static void showDialogForResult(Activity activity, String title, String message, int flags) {
        showDialog(activity, title, message, flags);
    }

    public static void showMessage(Activity activity, String title, String message) {
        showDialog(activity, title, message, 0);
    }

    public static void showAlert(Activity activity, String title, String message) {
        showDialog(activity, title, message, 0);
    }

    public static void showMessage(Context context, String message, int flags) {
        // No title and no callback, so this is a cancelable OK-only dialog that tells nobody when
        // it closes.
        showDialog(context, null, message, true, null, null, null);
    }

    public static void showNotice(Context context, String message, int flags) {
        showMessage(context, message, flags);
    }

    public static void showInfoDialog(Context context, String message, int flags) {
        showMessage(context, message, flags);
    }

    public static void showMessage(Activity activity, String message) {
        showMessage(activity, message, 0);
    }

    public static void showDialog(Activity activity, String message) {
        showMessage(activity, message, 0);
    }

    public static void showError(Activity activity, String message) {
        // An error here looks exactly like any other message: an untitled OK dialog with no extra
        // styling.
        showMessage(activity, message, 0);
    }

    // ---- confirmations: the callback gets true for yes, false for no or cancel ----

    public static void showConfirmDialog(Activity activity, String title, String message,
                                         @Nullable SingleResultCallback<Boolean> callback) {
        // The "Tidak" button is added only when there is a callback to receive its false. Without
        // one, the dialog has just OK.
        showDialog(activity, title, message, true, null, callback == null ? null : "Tidak", callback);
    }

    public static void showConfirmation(Activity activity, String title, String message,
                                        SingleResultCallback<Boolean> callback) {
        showConfirmDialog(activity, title, message, callback);
    }

    public static void showConfirmation(Activity activity, String title, String message, String okText,
                                        String cancelText, SingleResultCallback<Boolean> callback) {
        // A null okText falls back to "OK" and a null cancelText leaves out the negative button,
        // so this overload can also produce a one-button dialog.
        showDialog(activity, title, message, true, okText, cancelText, callback);
    }

    public static void showMessageWithCallback(Activity activity, String title, String message,
                                               SingleResultCallback<Boolean> callback) {
        // The dialog is not cancelable and has only OK, so back presses and outside touches do
        // nothing. The callback hears true once OK is tapped.
        showDialog(activity, title, message, false, null, null, callback);
    }

    public static void showDialog(Activity activity, String title, String message,
                                  @Nullable SingleResultCallback<Boolean> callback) {
        showDialog(activity, title, message, false, null, null, callback);
    }

    public static void showDialog(Activity activity, String title, String message, boolean cancelable,
                                  SingleResultCallback<Boolean> callback) {
        // Behaves like the overload above, except the caller chooses cancelable. When it is true,
        // a cancel reports false through the cancel listener.
        showDialog(activity, title, message, cancelable, null, null, callback);
    }

    private static void showDialog(Context context, String title, String message, boolean cancelable,
                                   String okText, String cancelText,
                                   @Nullable final SingleResultCallback<Boolean> callback) {
        // One listener serves both buttons. Only BUTTON_POSITIVE maps to true, so the negative
        // button reports false.
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onResult(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        // A null title leaves the dialog without a title bar text.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText != null ? okText : "OK", buttons);
        if (cancelText != null) builder.setNegativeButton(cancelText, buttons);
        // Cancelling, which is only possible when cancelable is true, also reports false, so a
        // confirmation callback still gets an answer when the user backs out.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) callback.onResult(false);
            }
        });
        builder.show();
    }

    // ---- messages in a screen's view ----

    public static void showMessage(Context context, View view, String message) {
        // There is no retry request, so the Snackbar gets the long duration and no action.
        showSnackbar(context, view, message, null);
    }

    public static void showDialog(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void show(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showMessageDialog(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showSnackbar(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showError(Context context, View view, String message) {
        // Errors and successes use the same plain Snackbar as ordinary messages; none of these
        // aliases adds a colour, icon or action.
        showMessage(context, view, message);
    }

    public static void showErrorDialog(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showErrorMessage(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showErrorView(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showErrorInView(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showSuccess(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showSuccessDialog(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    public static void showSuccessMessage(Context context, View view, String message) {
        showMessage(context, view, message);
    }

    /** An error whose action sends the failed request again. */
    public static void showRequestError(Context context, View view, String message, BaseRequest<?, ?> request) {
        // The action's listener keeps a reference to this request, and tapping "Coba Lagi" calls
        // retry on that same object.
        showSnackbar(context, view, message, request);
    }

    public static void showRetryError(Context context, View view, String message, BaseRequest<?, ?> request) {
        showSnackbar(context, view, message, request);
    }

    public static void showErrorWithRetry(Context context, View view, String message, BaseRequest<?, ?> request) {
        showSnackbar(context, view, message, request);
    }

    public static void showMessage(Activity activity, View view, String message, BaseRequest<?, ?> request) {
        showSnackbar(activity, view, message, request);
    }

    private static void showSnackbar(Context context, View view, String message,
                                     @Nullable final BaseRequest<?, ?> retryRequest) {
        // Without a view there is no anchor for a Snackbar, so the message falls back to a short
        // toast and any retry request is dropped.
        if (view == null) {
            showToast(context, message);
            return;
        }
        // String.valueOf turns a null message into the text "null" instead of failing. With a
        // retry request the bar stays up until dismissed, so its action does not time out.
        Snackbar snackbar = Snackbar.make(view, String.valueOf(message),
                retryRequest != null ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        if (retryRequest != null) {
            snackbar.setAction("Coba Lagi", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryRequest.retry();
                }
            });
        }
        snackbar.show();
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        // Toasts accept only LENGTH_SHORT (0) and LENGTH_LONG (1) as durations, so a larger value
        // such as 3500 is clamped to LENGTH_LONG.
        Toast.makeText(context, message, duration > Toast.LENGTH_LONG ? Toast.LENGTH_LONG : duration).show();
    }

    /**
     * Picks a date between minDate and maxDate (millis, 0 = no bound), starting at current parsed
     * with pattern, and hands it back formatted with the same pattern.
     */
    public static void showDatePicker(Context context, String current, final String pattern, long minDate,
                                      long maxDate, final SingleResultCallback<String> callback) {
        // The device default locale is used here, unlike DateUtils2, so month names in the pattern
        // follow the device language when parsing current and when formatting the result.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar start = Calendar.getInstance();
        try {
            // Catching Exception rather than only ParseException also covers a null current, whose
            // parse throws NullPointerException.
            start.setTime(format.parse(current));
        } catch (Exception e) {
            // not a date yet: start today
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Calendar months are zero-based like the picker's, so month passes straight
                // through. The time of day stays at the moment of picking, which shows in the
                // result if the pattern includes a time.
                picked.set(year, month, dayOfMonth);
                // The callback is called without a null check, so it must not be null.
                callback.onResult(format.format(picked.getTime()));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // A bound of 0 or below counts as absent, and the picker then keeps its own default range
        // on that side.
        if (minDate > 0) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate > 0) dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();
    }
}
