/*
 * Shows the unique code and amount from a top-up response passed in the launching Intent. It ends
 * with RESULT_OK however the user leaves: toolbar navigation, the confirm action or back. A
 * subclass must assign uniqueCodeText and amountText before calling loadTopUp, because
 * showPaymentInfo writes to them directly.
 */
package com.norvefen.topup.bankTransfer;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.restapi.TopUpJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class BankTransferBaseActivity extends Activity {
    /**
     * Intent extra key for the response, formed by adding "1" to the class name. requestCode is
     * built by ActivityHelper from the class and the same "1" suffix.
     */
    public static String requestKey = BankTransferBaseActivity.class.getName().concat("1");
    public static int requestCode = ActivityHelper.classTagKey(BankTransferBaseActivity.class, "1");

    /*
            Part: Views
     */
    TextView uniqueCodeText;
    TextView amountText;

    private TopUpJson.Response response;

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishWithResult();
        }
    };

    private void bindToolbar() {
        View root = getWindow().getDecorView();

        // The null check lets a layout without a Toolbar of this id skip the navigation handler.
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(navigationClickListener);
        }

        ViewUtils.setTextResourceById(root, R.id.txtTitle, R.string.buy);
    }

    private void showPaymentInfo (){
        // kode_topup fills the unique_code format string, and the amount is formatted with an "Rp
        // " prefix.
        uniqueCodeText.setText(String.format(getString(R.string.unique_code), response.kode_topup));
        amountText.setText(AmountFormatter.format(response.amount_topup, "Rp "));
    }

    /**
     * Get argument from Intent and update views from the response
     */
    void loadTopUp() {
        bindToolbar();
        // The response has to be read before showPaymentInfo, which dereferences it.
        response = ActivityHelper.getExtra(this, requestKey, TopUpJson.Response.class);

        showPaymentInfo();
    }

    void finishWithResult() {
        // No path in this class sets any result other than RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    void onConfirmClick() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
