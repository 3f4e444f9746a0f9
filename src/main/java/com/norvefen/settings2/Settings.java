/*
 * Settings menu that opens the passcode change, biodata, address and payment account screens on
 * top of itself. The toolbar's back button and a tap on the dimmer view both close it. Listeners
 * are wired only when the content view is found.
 */
package com.norvefen.settings2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.paymentaccount.PaymentAccount;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

/**
 * Each menu button opens its screen through ActivityHelper.openActivity, so Settings stays
 * underneath and shows again when that screen closes.
 */
public class Settings extends Activity{
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener changePasscodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                ActivityHelper.openActivity(Settings.this, ChangePasscode.class);
        }
    };
    private View.OnClickListener biodataListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.openActivity(Settings.this, BiodataNewUI.class);
        }
    };
    private View.OnClickListener addressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.openActivity(Settings.this, AddressList.class);
        }
    };
    private View.OnClickListener paymentAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.openActivity(Settings.this, PaymentAccount.class);
        }
    };
    private void initToolbar(View rootView) {
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(finishListener);
        }

        ViewUtils.setTextResourceById(rootView, R.id.txtTitle, R.string.settings);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_settings_view);
        // lock the orientation
        AppUtils.lockOrientation(this);
        // get the root layout of the activity
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            // Unlike the other screens here, a tap on the dimmer simply finishes this one rather
            // than replacing it with AppToolbar.
            ViewUtils.setClickListener(root, R.id.viewAppDimmer, finishListener);
            ViewUtils.setClickListener(root, R.id.btnChangePasscode, changePasscodeListener);
            ViewUtils.setClickListener(root, R.id.btnBiodata, biodataListener);
            ViewUtils.setClickListener(root, R.id.btnAddress, addressListener);
            ViewUtils.setClickListener(root, R.id.btnAddAccount, paymentAccountListener);

            initToolbar(root);
        }
    }
}
