/*
 * Opens a chooser for the customer service SMS number from resources and then finishes. The
 * chooser is started from onResume, so it opens whenever this activity comes to the front.
 */
package com.norvefen.settings2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.arema.apps.R;

public class ContactUsHelper extends Activity{

    private void openSmsChooser() {
        // The number is turned into an sms: URI for an ACTION_VIEW intent, so the user's chosen
        // app opens with the number filled in.
        String messageLink = String.format("sms:%s", getString(R.string.customer_service_sms));
        Intent msgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageLink));
        Intent chooser = Intent.createChooser(msgIntent, "Send message via:");
        startActivity(chooser);
        // Finishing right after starting the chooser keeps this empty activity off the back stack.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openSmsChooser();
    }
}
