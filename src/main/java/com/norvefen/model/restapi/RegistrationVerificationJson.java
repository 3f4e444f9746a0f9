/*
 * Models the verification step after registration: Request holds the app code, phone and
 * verification code, createParams emits them as three pairs in that order, and Response adds
 * nothing beyond RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class RegistrationVerificationJson {
    public static final transient String API = "/api/user/verify";

    public RegistrationVerificationJson() {
    }

    public static class Request {
        public String app_code;
        public String phone;
        public String verification_code;

        public Request() {
        }

        /**
         * Names match field names, and null values are passed through as pairs.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("app_code", this.app_code));
            params.add(new Pair("phone", this.phone));
            params.add(new Pair("verification_code", this.verification_code));
            return params;
        }
    }

    public static class Response extends RDefault {
        public Response() {
        }
    }
}
