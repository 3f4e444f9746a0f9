package com.norvefen.login;

import android.os.Bundle;

import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.PreRegResendVerificationJson;
import com.norvefen.model.restapi.PreRegVerificationJson;
import com.norvefen.model.restapi.RegistrationVerificationJson;
import com.norvefen.model.restapi.RegistrationVerificationResendJson;
import com.norvefen.registration2.PhoneVerification;
import com.norvefen.util.ActivityHelper;

/**
 * Verifies the phone of an account whose login answered UNVERIFIED. It is the SMS code screen of
 * PhoneVerification on the account calls: a code is asked for with /api/user/verify/resend on
 * opening and checked with /api/user/verify. RESULT_OK once the server accepts it.
 */
public class RegistrationVerification extends PhoneVerification {
    // PhoneVerification reads its data under this key; a VerificationExtra parses as its data.
    public static final String EXTRA_KEY = registrationDataKey;
    public static final int REQUEST_CODE = ActivityHelper.classTagKey(RegistrationVerification.class, "1");

    public static class VerificationExtra {
        public String phone;
    }

    @Override
    protected void postVerify(PreRegVerificationJson.Request code) {
        RegistrationVerificationJson.Request request = new RegistrationVerificationJson.Request();
        request.app_code = ServerConfig.getAppCode(this);
        request.phone = code.phone;
        request.verification_code = code.verification_code;
        verifyRequest.post3("/api/user/verify", request.createParams(), null, verifyCallback, "Memverifikasi..", true);
    }

    @Override
    protected void postResend(PreRegResendVerificationJson.Request resend) {
        sendCode(resend.phone);
    }

    private void sendCode(String phone) {
        RegistrationVerificationResendJson.Request request = new RegistrationVerificationResendJson.Request();
        request.app_code = ServerConfig.getAppCode(this);
        request.phone = phone;
        resendRequest.post3("/api/user/verify/resend", request.createParams(), null, resendCallback, "Menghubungi server.. ", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login only reported the account as unverified, so the code is sent on opening.
        VerificationExtra extra = ActivityHelper.getExtra(this, EXTRA_KEY, VerificationExtra.class);
        if (savedInstanceState == null && !isFinishing() && extra != null) {
            sendCode(extra.phone);
        }
    }
}
