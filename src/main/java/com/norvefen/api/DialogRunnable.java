/*
 * Shows a loading dialog when run on the UI thread, and lets the owning request's handler dismiss
 * it later. DialogRequest posts it with a delay and also passes it to the CallbackHandler, so run
 * and dismiss may happen in either order.
 */
package com.norvefen.api;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.ui.dialog.LoadingDialog;
import com.norvefen.util.Logger;

/**
 * Abstraction of custom runnable to be processed in the ui main thread,
 * to show and dismiss loading dialog
 */
public class DialogRunnable<R, T> implements Runnable{

    @NonNull
    private final BaseRequest<R,T> request;
    @NonNull
    private final String message;
    private final boolean cancelable;
    @Nullable
    private final DialogInterface.OnCancelListener cancelListener;

    /**
     * Stays null until run finds a live context, so calling dismiss before then does nothing.
     */
    @Nullable
    public LoadingDialog dialog;

    public DialogRunnable(@NonNull BaseRequest<R, T> request, @NonNull String message, boolean cancelable,
                          @Nullable DialogInterface.OnCancelListener cancelListener) {
        this.request = request;
        this.message = message;
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
    }

    public void dismiss(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void run() {
        // When no context is available, no dialog is created and the call goes on without one.
        Context context = request.contextRef.get();
        if (context == null){
            Logger.logDebug("RunnableDialog","Context is null");
        }else{
            dialog = LoadingDialog.showLoading(context, cancelable, cancelListener);
        }
    }
}
