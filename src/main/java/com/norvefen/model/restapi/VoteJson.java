/*
 * Models casting a poll vote on a news post: Request's token, post id and option id become three
 * pairs, and Response carries a field-less Data on top of RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class VoteJson {
    public static final transient String API = "/api/news/poll/vote";

    public VoteJson() {
    }

    public static class Request {
        public String access_token;
        public String post_id;
        public String poll_options_id;

        public Request() {
        }

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("post_id", this.post_id));
            // The field poll_options_id is sent under the name poll_option_id, without the s.
            params.add(new Pair("poll_option_id", this.poll_options_id));
            return params;
        }
    }

    /**
     * Declares no fields, so it exposes nothing from the response's data.
     */
    public static class Data {
        public Data() {
        }
    }

    public static class Response extends RDefault {
        public VoteJson.Data data;

        public Response() {
        }
    }
}
