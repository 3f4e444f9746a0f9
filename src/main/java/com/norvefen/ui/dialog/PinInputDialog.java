/*
 * Asks for a password, or in credit mode a credit code, inside a bottom sheet and hands a
 * validated value to the PinListener. The sheet stays open after a value is passed on, so the
 * caller reports a failure with showError, which shows the message and clears the field, or
 * dismisses the sheet. Credit mode must be enabled, and the code set, before the view is created,
 * because onViewCreated reads both once to relabel the field, widen its length and hide the forgot
 * link.
 */
package com.norvefen.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.login.ForgotPasscode;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class PinInputDialog extends BottomSheetDialogFragment
{
    public interface PinListener
    {
        void onPinEntered(@NonNull String pin);
    }

    /**
     * Held only in this instance's field and set through showPinInput.
     */
    private PinListener listener;

    private TextView errorView;

    private LITextInput pinInput;

    private boolean creditMode = false;
    private String creditCode = "";

    public void showPinInput(FragmentManager fragmentManager, PinListener listener)
    {
        // The listener is stored before show so confirm clicks can reach it; the tag names the
        // fragment in the manager.
        this.listener = listener;
        this.show(fragmentManager, "PIN Input");
    }

    /**
     * Ignored unless enableCreditMode was called first; the code is put into the field when the
     * view is created.
     */
    public void setCreditCode(String code)
    {
        if(creditMode)
        {
            this.creditCode = code;
        }
    }

    /**
     * Relies on errorView and pinInput, which are set in onViewCreated, so call it only after the
     * view exists.
     */
    public void showError(String message)
    {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);

        pinInput.getEditText().setText("");
    }

    public void enableCreditMode()
    {
        this.creditMode = true;
    }

    /**
     * Only the hide-to-dismiss callback is attached; the sheet's state is left as the behavior
     * sets it.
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
                }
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

    private BottomSheetBehavior.BottomSheetCallback stateCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onSlide(@NonNull View view, float v)
        {

        }

        @Override
        public void onStateChanged(@NonNull View view, int i)
        {
            if(i == BottomSheetBehavior.STATE_HIDDEN)
            {
                dismiss();
            }
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Without a listener a click does nothing, not even validation.
            if(listener != null)
            {
                String pin = pinInput.getEditText().getText().toString();
                // Example in normal mode: "12345" shows the wrong-password error and "123456"
                // reaches the listener. In credit mode the length check is skipped, so any
                // non-empty code passes; the empty-input message differs by mode.
                if(pin.isEmpty())
                {
                    String message = creditMode ? "Masukkan Kode Kredit" : "Masukkan Password Anda";
                    showError(message);
                }
                else if(pin.length() < 6 && !creditMode)
                {
                    showError("Password Salah");
                }
                else
                {
                    listener.onPinEntered(pin);
                }
            }
        }
    };

    private View.OnClickListener forgotListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The stored profile supplies the phone number for the reset screen; with no stored
            // profile the click does nothing.
            ProfileGetJson.Response response = ProfileGetJson.Response.getLocal(getActivity());
            if(response != null)
            {
                ActivityHelper.openActivityWithExtra(getActivity(), ForgotPasscode.class, ForgotPasscode.EXTRA_PHONE_KEY, response.phone);
                // The host activity is finished after the reset screen is launched.
                getActivity().finish();
            }
        }
    };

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
        return inflater.inflate(R.layout.d_dlg_pin_popup, container, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        ViewUtils.setClickListener(view, R.id.forgot_password_tv, forgotListener);
        ViewUtils.setClickListener(view, R.id.btnClose, closeListener);
        ViewUtils.setClickListener(view, R.id.btnProceed, confirmListener);

        errorView = (TextView) view.findViewById(R.id.errorText);
        TextView forgotPasswordView = (TextView) view.findViewById(R.id.forgot_password_tv);

        pinInput = (LITextInput) view.findViewById(R.id.itemPinInput);
        ViewUtils.setMaxLength(pinInput.getEditText(), 6);

        if(creditMode)
        {
            // Credit mode switches the field to plain text input with the credit code label and
            // hint.
            pinInput.getTextView().setText(R.string.input_credit_code);
            pinInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            pinInput.getEditText().setHint(R.string.credit_code);
            // Untuk credit, panjang karakter lebih dari 6 (normal pin login)
            ViewUtils.setMaxLength(pinInput.getEditText(), 16);
            pinInput.getEditText().setText(creditCode);

            // Hilangkan password lupa untuk creditcode
            forgotPasswordView.setVisibility(View.INVISIBLE);
        }
    }
}
