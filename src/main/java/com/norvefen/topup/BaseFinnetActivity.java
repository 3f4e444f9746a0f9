/*
 * Shared base for a screen that shows a top-up response passed in as an intent extra. A subclass
 * binds amountText and statusText to views and then calls populateViews, which reads the extra
 * under responseKey and fills both views. Cancel, confirm and back all end the screen with the
 * same RESULT_OK.
 */
package com.norvefen.topup;

import android.app.Activity;
import android.widget.TextView;

import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;

public class BaseFinnetActivity
    extends Activity
{

    public static final int requestCode = ActivityHelper.classTagKey(BaseFinnetActivity.class, "1");
    public static final String responseKey = BaseFinnetActivity.class.getName().concat("2");
    private TopUpFinnetJson.Response response;

    /**
     * Not assigned here; a subclass such as ConfirmationActivity_ must set both before
     * populateViews runs, since showDetails writes to them directly.
     */
    TextView amountText;
    TextView statusText;

    private void loadResponse() {
        response = ActivityHelper.getExtra(this, responseKey, TopUpFinnetJson.Response.class);
    }

    private void showDetails() {
        amountText.setText(AmountFormatter.format(response.data.payAmount));
        // Shows the text between the first and second colon, e.g. "Status:Paid:X" shows "Paid",
        // or the whole text when it has no colon.
        String[] parts = response.data.statusText.split(":", -1);
        statusText.setText(parts.length > 1 ? parts[1] : response.data.statusText);
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    void populateViews() {
        loadResponse();
        showDetails();
    }

    void cancel() {
        finishWithResult();
    }

    void confirm() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
