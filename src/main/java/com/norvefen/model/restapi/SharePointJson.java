package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class SharePointJson {
    /**
     * This path has no /api prefix.
     */
    public static final transient String API = "/user/sharePoint";

    public SharePointJson() {
    }

    public static class Request {
        public String access_token;

        public Request() {
        }

        /**
         * Only the access token is sent.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            return params;
        }
    }

    /**
     * Adds no fields beyond RDefault.
     */
    public static class Response extends RDefault {
        public Response() {
        }
    }
}
