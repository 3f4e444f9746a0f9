/*
 * Shows the ticket returned by TopUpFinnetActivity: the formatted amount and the transfer code
 * taken from the status text. Buttons let the user cancel, go back, open help or continue to
 * IsiSaldo3. The ticket arrives as a ResponseHolder extra under argsExtraKey and is read in
 * onCreate before the views are filled. An OK return from IsiSaldo3, or a tap on cancel, ends this
 * screen with RESULT_OK.
 */
package com.norvefen.topup.finnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.topup.IsiSaldo3;
import com.norvefen.topup.finnet.help.MainHelpActivity;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class TopUpFinnet2Activity extends Activity {
	/**
	 * Request code derived from this class through ActivityHelper.classTagKey; TopUpFinnetActivity
	 * matches it in onActivityResult to close itself when this screen returns RESULT_OK.
	 */
	public static final int requestCode = ActivityHelper.classTagKey(TopUpFinnet2Activity.class, "1");
    /**
     * Extra keys are built from the fully qualified class name plus a one-character suffix.
     */
    public static final String argsExtraKey = TopUpFinnet2Activity.class.getName() + "2";
    public static final String otherExtraKey = TopUpFinnet2Activity.class.getName() + "3";
    
	ResponseHolder response;
	TextView amountView, transferCodeView;
	 
    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Unlike BniTopUp2, this opens IsiSaldo3 without a StepHolder extra.
     */
    View.OnClickListener topUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	ActivityHelper.openActivityForResult(TopUpFinnet2Activity.this, IsiSaldo3.class, IsiSaldo3.requestCode);
        }
    };

    View.OnClickListener helpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityHelper.openActivity(TopUpFinnet2Activity.this, MainHelpActivity.class);
		}
	};

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_finnet_topup_2);
		// The holder, its response and the response's data must all be present, since showDetails
		// dereferences them without checks.
		response = ActivityHelper.getExtra(this, argsExtraKey, ResponseHolder.class);
		bindViews();
		showDetails();
	}

	private void bindViews() {
        ViewGroup contentView = ViewUtils.getContentView(this);
        if(contentView == null) return;
        amountView = ConversionUtils.castOrThrow(TextView.class, this.findViewById(R.id.txtTopUpAmount));
        transferCodeView = ConversionUtils.castOrThrow(TextView.class, this.findViewById(R.id.txtKodeTransfer));

        ViewUtils.setClickListener(contentView, R.id.btnCancel, okListener);
        ViewUtils.setClickListener(contentView, R.id.btnTransferDone, topUpListener);
        ViewUtils.setClickListener(contentView, R.id.help_tv, helpListener);
        ViewUtils.setClickListener(contentView, R.id.btnBack, backListener);
    }
    
    private void showDetails() {
    	amountView.setText(AmountFormatter.format(response.response.data.amount, "Rp "));
    	// The transfer code is the text between the first and second colon, e.g. "Kode: 12345"
    	// gives " 12345", or the whole text when it has no colon.
    	String[] parts = response.response.data.statusText.split(":", -1);
    	transferCodeView.setText(parts.length > 1 ? parts[1] : response.response.data.statusText);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes an OK result from IsiSaldo3 up to the caller; any other result keeps this screen
        // open.
        if (requestCode == IsiSaldo3.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    public static class ResponseHolder {
		public TopUpFinnetJson.Response response;
	}
}
