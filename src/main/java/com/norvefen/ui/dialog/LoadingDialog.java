/*
 * Shows a title-less, transparent dialog with an animated loading image; the cancelable flag
 * decides whether the back key cancels it and whether the screen is kept on while it is up.
 * showLoading builds and shows one, and the caller keeps the returned dialog to dismiss it.
 */
package com.norvefen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.arema.apps.R;
import com.norvefen.util.ImageUtils;

public class LoadingDialog extends Dialog
{
    private boolean cancelable = true;

    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.cancelable = cancelable;
        // The content is set in the constructor, so it is ready before show is called.
        setupView();
    }

    private void setupView()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_loading_view);

        Window window = getWindow();
        if(window != null)
        {
            View container = window.getDecorView();
            ImageUtils.loadGifIntoViewId(getContext(), container, R.id.imgLoading, R.drawable.loading);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            if(!cancelable)
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // Touching outside never cancels, even when cancelable is true.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed()
    {
        final boolean cancelable = this.cancelable;
        if(cancelable)
        {
            cancel();
        }
    }

    @Override
    protected void onStop()
    {
        Window window = getWindow();
        if(window != null)
        {
            // Clearing the flag on stop lets the screen sleep again once the dialog is gone;
            // clearing a flag that was never added has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onStop();
    }

    public static LoadingDialog showLoading(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener)
    {
        LoadingDialog dialog = new LoadingDialog(context, cancelable, cancelListener);
        dialog.show();

        return dialog;
    }
}
