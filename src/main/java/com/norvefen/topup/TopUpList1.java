/*
 * Top-up menu built from three fixed layout sections instead of a list. onCreate sets the layout,
 * bindViews finds the back button and the three wrapper groups, and bindClickListeners attaches a
 * listener to each; the bank and merchant sections both open IsiSaldo1 and the third opens
 * BniTopUp2.
 */
package com.norvefen.topup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.topup.bni.BniTopUp2;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

@Deprecated
public class TopUpList1
    extends Activity
{

    /**
     * Assigned in bindViews and used in bindClickListeners, so bindViews must run first or those
     * calls meet null fields.
     */
    ViewGroup bankWrapper;
    ViewGroup merchantWrapper;
    ViewGroup bniWrapper;

    View.OnClickListener bankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityHelper.openActivity(TopUpList1.this, IsiSaldo1.class);
        }
    };

    private View.OnClickListener bniClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityHelper.openActivity(TopUpList1.this, BniTopUp2.class);
        }
    };

    View.OnClickListener merchantClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same destination as bankClickListener, so both sections lead into one flow.
            ActivityHelper.openActivity(TopUpList1.this, IsiSaldo1.class);
        }
    };

    View.OnClickListener backListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private void bindViews() {
        ViewUtils.setClickListener(getWindow().getDecorView(), R.id.btnBack, backListener);
        bankWrapper = ConversionUtils.castOrThrow(ViewGroup.class, findViewById(R.id.bank_trf_wrapper));
        bniWrapper = ConversionUtils.castOrThrow(ViewGroup.class, findViewById(R.id.bni_payment_wrapper));
        merchantWrapper = ConversionUtils.castOrThrow(ViewGroup.class, findViewById(R.id.merchant_payment_wrapper));
    }

    private void bindClickListeners() {
        bankWrapper.setOnClickListener(bankClickListener);
        bniWrapper.setOnClickListener(bniClickListener);
        merchantWrapper.setOnClickListener(merchantClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById searches the current
        // content view.
        setContentView(R.layout.d_topup_list1_view);
        bindViews();
        bindClickListeners();
    }
}
