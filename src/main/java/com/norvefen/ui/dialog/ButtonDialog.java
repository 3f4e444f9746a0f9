/*
 * Wraps a single-layout dialog whose confirm button dismisses it and passes the stored item to the
 * callback, with an optional close button that only dismisses. The layout and button ids are fixed
 * at construction and wired in onCreate.
 */
package com.norvefen.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;

import com.norvefen.lib.SingleResultCallback;

/**
 * Sebagai helper untuk mendapatkan listener pada dialog dengan satu tombol (Informasi)
 *  saat tombol ditekan akan dismiss.
 */

public class ButtonDialog<T> extends AppCompatDialog
{
    private final SingleResultCallback<T> callback;

    private final T item;

    private final int contentLayoutId;

    private final int confirmButtonId;

    /**
     * A value of 0 means no close button; it must be set before the dialog is first shown, since
     * onCreate reads it once.
     */
    private int closeButtonId;

    public ButtonDialog(Context context, int contentLayoutId, int confirmButtonId, T item, SingleResultCallback<T> callback)
    {
        super(context);
        this.contentLayoutId = contentLayoutId;
        this.confirmButtonId = confirmButtonId;
        this.item = item;
        this.callback = callback;
    }

    public void setCloseButtonId(int closeButtonId)
    {
        this.closeButtonId = closeButtonId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentLayoutId);

        View confirmButton = findViewById(confirmButtonId);
        // A layout without the confirm id is tolerated; no confirm action is wired then.
        if(confirmButton != null)
        {
            confirmButton.setOnClickListener(confirmListener);
        }

        if(closeButtonId > 0)
        {
            View closeButton = findViewById(closeButtonId);
            if(closeButton != null)
            {
                closeButton.setOnClickListener(closeListener);
            }
        }
    }

    private View.OnClickListener confirmListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dismissing comes first, so the callback runs after the dialog starts closing; with a
            // null callback the click only closes.
            dismiss();
            if(callback != null)
            {
                callback.onResult(item);
            }
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };
}
