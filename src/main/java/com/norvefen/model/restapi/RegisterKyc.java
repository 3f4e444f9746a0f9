/*
 * Describes the KYC registration call: a Request gathers a token, two photo files and an identity
 * card number, and createParams turns them into name/value pairs in a fixed order. Response holds
 * only a status and a message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.io.File;
import java.util.ArrayList;

public class RegisterKyc {
    public static final transient String API = "/user/register/kyc";

    public static class Response {
        public String status;
        public String message;

        public Response() {
        }
    }

    public static class Request {
        public String access_token;
        public File photo_face;
        public File photo_identity;
        public String identity_card;

        public Request() {
        }

        /**
         * Values mix String and File, hence the wildcard type, so whatever consumes this list must
         * handle both kinds. Null fields are still added as pairs with null values rather than
         * skipped.
         */
        public ArrayList<Pair<String, ?>> createParams() {
            ArrayList<Pair<String, ?>> params = new ArrayList();
            params.add(new Pair<String, String>("access_token", this.access_token));
            params.add(new Pair<String, File>("photo_face", this.photo_face));
            params.add(new Pair<String, File>("photo_identity", this.photo_identity));
            params.add(new Pair<String, String>("identity_card", this.identity_card));
            return params;
        }
    }
}
