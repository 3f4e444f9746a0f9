/*
 * Information screen: shows its layout, locks orientation and offers only a back button that
 * closes it, reading no extras and returning no result.
 */
package com.norvefen.topup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

public class SevenEleven
    extends Activity
{

    private View.OnClickListener backListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_sevel_view);
        AppUtils.lockOrientation(this);

        View root = getWindow().getDecorView();
        ViewUtils.setClickListener(root, R.id.btnBack, backListener);
    }

}
