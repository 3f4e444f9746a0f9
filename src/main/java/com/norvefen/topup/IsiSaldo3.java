/*
 * Last top-up screen with a back button and an OK button; OK returns RESULT_OK, which IsiSaldo2
 * passes on. An optional StepHolder extra under responseKey picks which progress indicator image
 * is shown.
 */
package com.norvefen.topup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

public class IsiSaldo3
        extends Activity
{

    public static class StepHolder {
        public int step;
    }

    public static final int requestCode = ActivityHelper.classTagKey(IsiSaldo3.class, "1");

    public static final String responseKey = IsiSaldo3.class.getName().concat("2");

    public static final String resultKey = IsiSaldo3.class.getName().concat("3");

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    /**
     * Only OK sets a result; back finishes without one, so the calling screen stays open.
     */
    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_topup_3_view);
        AppUtils.lockOrientation(this);

        View root = getWindow().getDecorView();
        ViewUtils.setClickListener(root, R.id.btnBack, backListener);
        ViewUtils.setClickListener(root, R.id.btnOK, okListener);

        StepHolder step = ActivityHelper.getExtra(this, responseKey, StepHolder.class);
        if(step!=null){
            // Step 2 selects the two-of-two indicator and any other value the other indicator;
            // without a holder the layout's own image stays.
            if(step.step==2){
                ViewUtils.setImageResource(root, R.id.imgTopup3Indicator, R.drawable.topup_2of2_indicator);
            }
            else {
                ViewUtils.setImageResource(root, R.id.imgTopup3Indicator, R.drawable.topup3_indicator);
            }
        }
    }
}
