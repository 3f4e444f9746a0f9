/*
 * Models the call that resends a verification code: Request's app code and phone become two
 * name/value pairs, and Response reuses RDefault with no extra fields.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class RegistrationVerificationResendJson {
    public static final transient String API = "/api/user/verify/resend";

    public RegistrationVerificationResendJson() {
    }

    public static class Request {
        public String app_code;
        public String phone;

        public Request() {
        }

        /**
         * Same keys as RegistrationVerificationJson's request, minus verification_code.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("app_code", this.app_code));
            params.add(new Pair("phone", this.phone));
            return params;
        }
    }

    public static class Response extends RDefault {
        public Response() {
        }
    }
}
