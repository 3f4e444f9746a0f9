/*
 * Second top-up step: shows the amount and transfer code from the ticket that IsiSaldo1 passes in,
 * wrapped in TopUpHolder under responseKey. Transfer Done opens IsiSaldo3; a RESULT_OK from it,
 * like the cancel button, finishes this screen with RESULT_OK, which in turn makes IsiSaldo1
 * finish.
 */
package com.norvefen.topup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.model.restapi.TopUpJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

public class IsiSaldo2
        extends Activity
{

    public static class TopUpHolder {
        public TopUpJson.Response response;
    }

    /**
     * Keys are built from the class name plus a suffix, which keeps them apart from other screens'
     * keys.
     */
    public static final int requestCode = ActivityHelper.classTagKey(IsiSaldo2.class, "1");

    public static final String responseKey = IsiSaldo2.class.getName().concat("2");

    public static final String resultKey = IsiSaldo2.class.getName().concat("3");

    private TopUpHolder topUpHolder;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(RESULT_OK);
            finish();
        }
    };

    private View.OnClickListener transferDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.openActivityForResult(IsiSaldo2.this, IsiSaldo3.class, IsiSaldo3.requestCode);
        }
    };

    private final View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(IsiSaldo2.this)
                    .setMessage(getString(R.string.topup_2_help))
                    .show();
        }
    };


    private void bindAmounts() {
        // Without a holder the two labels keep their layout text.
        if (topUpHolder != null) {
            View root = getWindow().getDecorView();
            ViewUtils.setText(root, R.id.txtTopUpAmount,
                    AmountFormatter.format(topUpHolder.response.amount_topup, "Rp "));
            ViewUtils.setText(root, R.id.txtKodeTransfer,
                    topUpHolder.response.kode_topup);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IsiSaldo3.requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_topup_2_view);
        AppUtils.lockOrientation(this);

        View root = getWindow().getDecorView();
        ViewUtils.setClickListener(root, R.id.btnBack, backListener);
        // The cancel button uses okListener, so it ends the screen with RESULT_OK, the same result
        // as finishing through IsiSaldo3.
        ViewUtils.setClickListener(root, R.id.btnCancel, okListener);
        ViewUtils.setClickListener(root, R.id.btnTransferDone, transferDoneListener);
        ViewUtils.setClickListener(root, R.id.btnKodeTransferPopup, helpListener);

        // Read after the listeners are attached and just before bindAmounts, which needs it.
        topUpHolder = ActivityHelper.getExtra(this, responseKey, TopUpHolder.class);
        bindAmounts();
    }
}
