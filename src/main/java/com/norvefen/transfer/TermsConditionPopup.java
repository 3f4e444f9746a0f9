/*
 * Shows a terms-and-conditions panel inside a container that already exists in the activity, and
 * records acceptance in SecondaryPrefs. showPopup sets termsAccepted before it builds the views,
 * so this flag decides whether the checkbox is shown and how the accept button behaves. The
 * container becomes visible one second after setup, and acceptClickListener hides it again.
 */
package com.norvefen.transfer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.arema.apps.R;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.FileUtils;
import com.norvefen.util.ViewUtils;

public class TermsConditionPopup {

    private Activity activity;
    private FrameLayout popupContainer;
    private View rootView;
    private CheckBox termsCheckBox;
    private boolean termsAccepted = false;

    /**
     * Before acceptance, the button closes the panel only when the box is ticked, and then stores
     * true under "BOOL_POPUP_TERMS_COND"; with the box unticked the panel stays open. Once the
     * terms are accepted, the button just closes the panel.
     */
    View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!termsAccepted) {
                if (termsCheckBox.isChecked()) {
                    popupContainer.setVisibility(View.GONE);
                    SecondaryPrefs.put(activity, "BOOL_POPUP_TERMS_COND", true, Boolean.class);
                }
            } else
                popupContainer.setVisibility(View.GONE);
        }
    };

    public TermsConditionPopup(Activity act) {
        activity = act;
    }

    private void setupViews() {
        popupContainer = ConversionUtils.castOrThrow(FrameLayout.class, activity.findViewById(R.id.popup_terms_condition));
        // With a non-null root, inflate attaches the layout to popupContainer and returns that
        // container, so rootView is the container itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.d_popup_terms_condition, popupContainer);
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.cb_terms_condition);
        ViewUtils.setText(rootView, R.id.tv_terms_condition, loadTermsText());
        ViewUtils.setClickListener(rootView, R.id.btn_next_terms_condition, acceptClickListener);
        // Terms that were already accepted need no ticking, so the box is hidden.
        termsCheckBox.setVisibility(termsAccepted ? View.GONE : View.VISIBLE);

        popupContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupContainer.setVisibility(View.VISIBLE);
            }
        }, 1000);

    }

    public String loadTermsText() {
        return FileUtils.readTextFile(activity, "file/TermsCondition.txt");
    }

    /**
     * Call this only once the activity's content holds popup_terms_condition, because setupViews
     * looks up the container by that id in the activity.
     */
    public void showPopup(boolean accepted) {
        termsAccepted = accepted;
        setupViews();
    }
}
