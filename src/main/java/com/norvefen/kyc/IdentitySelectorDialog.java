/*
 * Bottom sheet listing three card types. A tap on one reports the matching IdentityType to the
 * listener, and the close button dismisses the sheet. Picking a type does not close the sheet; the
 * listener has to.
 */
package com.norvefen.kyc;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.util.ViewUtils;

public class IdentitySelectorDialog extends BottomSheetDialogFragment implements  View.OnClickListener {

    /**
     * A plain field, so it is empty in a sheet restored after a rebuild until setListener is
     * called.
     */
    private IdentitySelectedListener selectedListener;

    public void showSelector(FragmentManager fragmentManager, IdentitySelectedListener selectedListener) {
        // Must be set before showing, because onClick calls it without a null check. After a
        // rebuild the activity hands it to the restored sheet through setListener.
        this.selectedListener = selectedListener;
        show(fragmentManager, "Select Identity Card");
    }

    public void setListener(IdentitySelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public interface IdentitySelectedListener {
        void onIdentitySelected(IdentityType identityCard);
    }

    @Override
    public void onClick(View v) {
        // Only the four ids given listeners in onViewCreated reach here, and any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.ktp_tv:
                selectedListener.onIdentitySelected(IdentityType.KTP);
                break;
            case R.id.sim_tv:
                selectedListener.onIdentitySelected(IdentityType.SIM);
                break;
            case R.id.paspor_tv:
                selectedListener.onIdentitySelected(IdentityType.PASSPORT);
                break;
            case R.id.btnClose:
                dismiss();
                break;
        }
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot true the layout is added to the container, and the container is what
        // gets returned when one is given.
        return inflater.inflate(R.layout.view_identity_selector, container, true);
    }

    /**
     * Sends taps on the three options and the close button to this fragment's onClick.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ViewUtils.setClickListener(view, R.id.ktp_tv, this);
        ViewUtils.setClickListener(view, R.id.sim_tv, this);
        ViewUtils.setClickListener(view, R.id.paspor_tv, this);
        ViewUtils.setClickListener(view, R.id.btnClose, this);
    }
}
