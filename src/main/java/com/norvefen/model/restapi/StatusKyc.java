/*
 * Models the KYC status check: the token given to the Request constructor becomes the single
 * access_token pair, and Response returns a status and a message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class StatusKyc {
    public static transient String API = "/user/status/kyc";

    public StatusKyc() {
    }

    public static class Response {
        public String status;
        public String message;

        public Response() {
        }
    }

    public static class Request {
        /**
         * The only constructor takes the token, so each Request has it assigned at creation,
         * though the value may be null.
         */
        public Request(String access_token) {
            this.access_token = access_token;
        }

        public String access_token;

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            return params;
        }
    }
}
