/*
 * Models the top-up ticket request with a concretely typed response: Request sends the token, the
 * target and source issuer ids and the amount, and Response wraps a Data of string fields on top
 * of RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class TopUpTokenJson {
    /**
     * The same path as TopUpFinnetJson.API; the two classes differ in how the response is typed.
     */
    public static final transient String API = "/topup/request/ticket_number/";

    public TopUpTokenJson() {
    }

    public static class Request {
        public String access_token;
        public String target_issuer_id;
        public String source_issuer_id;
        public String amount;

        public Request() {
        }

        /**
         * The four pair names and their order match TopUpFinnetJson's request exactly.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("target_issuer_id", this.target_issuer_id));
            params.add(new Pair("source_issuer_id", this.source_issuer_id));
            params.add(new Pair("amount", this.amount));
            return params;
        }
    }

    public static class Response extends RDefault {
        public TopUpTokenJson.Data data;

        public Response() {
        }
    }

    /**
     * Every field is a String, including fee, payment and startDate, which TopUpFinnetJson.Data
     * holds as numbers.
     */
    public static class Data {
        public String reffId;
        public String fee;
        public String payment;
        public String amount;
        public String action;
        public String merchantId;
        public String payAmount;
        public String startDate;
        public String requestId;
        public String statusText;
        public String statusType;

        public Data() {
        }
    }
}
