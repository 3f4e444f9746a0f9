/*
 * Shows one image from a URL in a bottom sheet that opens fully expanded. Callers set the URL and
 * a value with the setters, attach an optional selectionCallback, then call showIn; once the
 * activity is ready, the image is loaded and made clickable. Tapping the image dismisses the sheet
 * and hands the stored value to the callback, while the close button or dragging the sheet hidden
 * only dismisses it.
 */
package com.norvefen.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.ViewUtils;

/**
 * Dialog Fragment
 * Menampilkan Image
 */
public class ImagePopupDialog extends BottomSheetDialogFragment
{
    public SingleResultCallback<String> selectionCallback;

    private String selectedValue;

    private String imageUrl;

    /**
     * Runs once the dialog is on screen, when the fragment view already sits inside the bottom
     * sheet container; the container's behavior gets the hide callback and is expanded so the
     * sheet does not stop at its peek height.
     */
    private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener()
    {
        @Override
        public void onShow(DialogInterface dialog)
        {
            View view = getView();

            if(view != null)
            {
                View parent = ConversionUtils.castOrThrow(View.class, view.getParent());
                BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
                if(behavior != null)
                {
                    behavior.setBottomSheetCallback(stateCallback);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        }
    };

    private BottomSheetBehavior.BottomSheetCallback stateCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState)
        {
            // Dismissing here means a sheet dragged fully away also closes the fragment.
            if(newState == BottomSheetBehavior.STATE_HIDDEN)
            {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset)
        {

        }
    };

    @NonNull
    private View.OnClickListener createCloseListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        };
    }

    @NonNull
    private View.OnClickListener createConfirmListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sheet is dismissed before the callback runs; the callback gets
                // selectedValue, which is null if setSelectedValue was never called.
                dismiss();
                if(selectionCallback != null)
                {
                    selectionCallback.onResult(selectedValue);
                }
            }
        };
    }

    /**
     * Adds the fragment through its own transaction; commitAllowingStateLoss lets this run even
     * after the activity saved its state, in which case the dialog may not come back after a
     * restore.
     */
    public void showIn(FragmentActivity parent, String tag)
    {
        FragmentManager fm = parent.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setSelectedValue(String value)
    {
        this.selectedValue = value;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if(view != null)
        {
            // setImageUrl must be called before the fragment reaches this point; without a URL the
            // sheet shows no image and has no confirm action.
            if(imageUrl != null)
            {
                ViewUtils.setClickListener(view, R.id.imgPopupFS, createConfirmListener());

                // GIF URLs use the separate GIF loader; any other URL uses the still-image loader.
                if(ImageUtils.isGifUrl(imageUrl))
                {
                    ImageUtils.loadGifUrlIntoViewId(getActivity(), view, R.id.imgPopupFS, imageUrl);
                }
                else
                {
                    ImageUtils.loadImageUrlIntoViewId(getActivity(), imageUrl, view, R.id.imgPopupFS);
                }
            }
        }

        // The window animation is set here, after the dialog exists, so the sheet enters and
        // leaves with the BottomSheetAnimation style.
        Window window = getDialog().getWindow();
        if (window != null)
        {
            window.getAttributes().windowAnimations = R.style.BottomSheetAnimation;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(showListener);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.d_dlg_full_popup, container, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        ViewUtils.setClickListener(view, R.id.btnClose, createCloseListener());
    }
}
