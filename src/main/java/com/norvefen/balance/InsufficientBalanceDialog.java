/*
 * Shows the insufficient-balance dialog, whose top-up button opens the TopupBalance screen, and
 * recognises server messages that report an insufficient balance.
 */
package com.norvefen.balance;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.ui.dialog.ButtonDialog;
import com.norvefen.util.ActivityHelper;

import java.util.Locale;

public class InsufficientBalanceDialog {

    public static final void show(Activity activity) {
        show(activity, false);
    }

    /**
     * With closeActivity set, any dismissal of the dialog also finishes the calling activity.
     */
    public static final void show(final Activity activity, boolean closeActivity) {
        ButtonDialog<Void> dialog = createDialog(activity);
        dialog.setCloseButtonId(R.id.btnClose);
        if (closeActivity) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });
        }
        dialog.show();
    }

    /**
     * Matches case-insensitively against both the misspelled and the correct phrase, so
     * "Insuficient Balance" and "insufficient balance" both return true; a null or empty message
     * returns false.
     */
    public static final boolean isInsufficientBalance(String message) {
        return !TextUtils.isEmpty(message) && (
                message.toLowerCase(Locale.ENGLISH).contains("insuficient balance") ||
                message.toLowerCase(Locale.ENGLISH).contains("insufficient balance"));
    }

    /**
     * Builds the dialog from the insufficient-balance layout and wires its top-up button to open
     * TopupBalance.
     */
    private static ButtonDialog<Void> createDialog(final Activity activity) {
        return new ButtonDialog<>(
                activity,
                R.layout.d_dlg_insufficient_balance,
                R.id.btnIsiSaldo,
                null,
                new SingleResultCallback<Void>() {
                    @Override
                    public void onResult(Void dummy) {
                        ActivityHelper.openActivity(activity, TopupBalance.class);
                    }
                });
    }
}
