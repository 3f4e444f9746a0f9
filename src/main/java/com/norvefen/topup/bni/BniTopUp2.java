/*
 * Runs the second BNI top-up screen. On start it resolves issuer ids and asks the server for a
 * top-up ticket, then lets the user continue to the IsiSaldo3 screen. Issuers come from the local
 * cache through IssuersGetJson.getLocal or, when none are cached, from /api/app_issuers; either
 * way requestTopUpToken posts both ids to /topup/request/ticket_number/. Only a response whose
 * status is OK sets ticketReady and wires the transfer-done button. onPause cancels both requests
 * and, while no ticket has arrived, marks the screen so that onResume starts the load again.
 */
package com.norvefen.topup.bni;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.TopUpTokenJson;
import com.norvefen.topup.IsiSaldo3;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

import java.util.Locale;

public class BniTopUp2 extends Activity {
	private DialogRequest<IssuersGetJson.Item[], Void> issuersClient;
	private DialogRequest<TopUpTokenJson.Response, Void> tokenClient;
	/**
	 * Set once a ticket response with status OK arrives; onPause reads it to decide whether a
	 * reload is still needed.
	 */
	private boolean ticketReady;
	/**
	 * Set in onPause and cleared in onResume, so each pause taken before a ticket arrives triggers
	 * exactly one reload.
	 */
	private boolean reloadOnResume;
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Cancel finishes with RESULT_OK, while back leaves the default result untouched.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Opens IsiSaldo3 for a result with a StepHolder whose step is 2; its RESULT_OK is handled in
     * onActivityResult, which then closes this screen too.
     */
    private View.OnClickListener topUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IsiSaldo3.StepHolder holder = new IsiSaldo3.StepHolder();
            holder.step = 2;
            ActivityHelper.openActivityWithExtraForResult(
                    BniTopUp2.this, IsiSaldo3.class, IsiSaldo3.responseKey, holder, IsiSaldo3.requestCode);
        }
    };

    private DetailedCallback<IssuersGetJson.Item[], Void> issuersCallback = new DetailedCallback<IssuersGetJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus type, IssuersGetJson.Item[] issuers, Void aVoid, String message) {
            // A failed call and a null body are handled alike; message is appended as given, so a
            // null message shows as the text null.
            if (type != ResultStatus.Success || issuers == null) {
                DialogHelper.showDialog(BniTopUp2.this, ViewUtils.getContentView(BniTopUp2.this),
                        "Gagal mengambil issuer.  " + message
                );
            } else {
                requestTopUpToken(issuers);
            }
        }
    };
    
    /**
     * amount is left null here, so the request carries only the token and the two issuer ids;
     * either id is null when no issuer name matched.
     */
    private void requestTopUpToken(@NonNull IssuersGetJson.Item[] issuers) {
    	TopUpTokenJson.Request request = new TopUpTokenJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.target_issuer_id = findTargetIssuerId(issuers);
        request.source_issuer_id = findSourceIssuerId(issuers);
        request.amount = null;
        tokenClient.post3("/topup/request/ticket_number/", request.createParams(), null, tokenCallback, "Memproses Token Top Up", true);
	}
    
    /**
     * Returns the id of the first issuer whose lower-cased name contains arema, e.g. a name AREMA
     * Card matches; null or empty names are skipped, and no match gives null.
     */
    private String findTargetIssuerId(@NonNull IssuersGetJson.Item[] issuers) {
        for (IssuersGetJson.Item issuer : issuers) {
            if (!TextUtils.isEmpty(issuer.name) && issuer.name.toLowerCase(Locale.ENGLISH).contains("arema")) {
                return issuer.id;
            }
        }
        return null;
    }
    
    /**
     * Same scan as findTargetIssuerId but for names containing bni; Locale.ENGLISH keeps the
     * lower-casing independent of the device language.
     */
    private String findSourceIssuerId(@NonNull IssuersGetJson.Item[] issuers) {
        for (IssuersGetJson.Item issuer : issuers) {
            if (!TextUtils.isEmpty(issuer.name) && issuer.name.toLowerCase(Locale.ENGLISH).contains("bni")) {
            	return issuer.id;
            }
        }
        return null;
	}

    private DetailedCallback<TopUpTokenJson.Response, Void> tokenCallback = new DetailedCallback<TopUpTokenJson.Response, Void>() {
        // Only the response body decides success; type is not checked. On failure the dialog text
        // is the fixed prefix plus the server's message when a body exists, otherwise the
        // transport message.
        @Override
        public void onResult(@NonNull ResultStatus type, TopUpTokenJson.Response response, Void aVoid, String message) {
            String failMessage = "Gagal mengambil Token Top Up. ";
            if (response != null) {
                if ("OK".equalsIgnoreCase(response.status)) {
                    ticketReady = true;
                    // The transfer-done button gets its listener only here, so before an OK ticket
                    // this class has set none on it.
                    View contentView = BniTopUp2.this.getWindow().getDecorView();
                    ViewUtils.setClickListener(contentView, R.id.btnTransferDone, topUpListener);
                    return;
                }
                if (response.message != null)
                    failMessage += response.message;
            } else if (message != null) {
                failMessage += message;
            }
            DialogHelper.showDialog(BniTopUp2.this, ViewUtils.getContentView(BniTopUp2.this), failMessage);
        }
    };

    /**
     * Cached issuers skip the network call; this class does not save a fetched list, so every load
     * without a cache goes to the server.
     */
    public void loadIssuers() {
        IssuersGetJson.Item[] localIssuers = IssuersGetJson.getLocal(this);
        if (localIssuers == null) {
            IssuersGetJson.Request request = new IssuersGetJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(this);
            issuersClient.post3("/api/app_issuers", request.createParams(), null, issuersCallback, "Mengambil issuers", true);
        } else {
        	requestTopUpToken(localIssuers);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK return from IsiSaldo3 closes this screen, passing RESULT_OK on; other results
        // leave it open.
        if (requestCode == IsiSaldo3.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_bni_topup_2_view);
        AppUtils.lockOrientation(this);
        // Both clients must exist before loadIssuers, called at the end of onCreate, and before
        // onPause cancels them.
        tokenClient = new DialogRequest<>(this, TopUpTokenJson.Response.class);
        issuersClient = new DialogRequest<>(this, IssuersGetJson.Item[].class);

        View contentView = getWindow().getDecorView();
        ViewUtils.setClickListener(contentView, R.id.btnBack, backListener);
        ViewUtils.setClickListener(contentView, R.id.btnCancel, cancelListener);
        loadIssuers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending requests are dropped on pause. Until a ticket has been received, loadIssuers runs
        // again on resume.
        reloadOnResume = !ticketReady;
        tokenClient.cancel();
        issuersClient.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            loadIssuers();
        }
    }
}
