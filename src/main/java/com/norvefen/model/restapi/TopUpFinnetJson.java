/*
 * Models a top-up ticket request whose response is generic. Data<T> carries the ticket details,
 * and a Form<T> carries an action, a method and an input of caller-chosen type T. Request's token,
 * issuer ids and amount become four pairs. It shares its API path with TopUpTokenJson, which types
 * the response differently.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class TopUpFinnetJson {
    public static final transient String API = "/topup/request/ticket_number/";

    public TopUpFinnetJson() {
    }

    /**
     * T is fixed by whoever reads the Response, so the shape of input depends on that choice.
     */
    public static class Form<T> {
        public String action;
        public String method;
        public T input;

        public Form() {
        }
    }

    public static class Data<T> {
        public String reffId;
        public String action;
        public String statusType;
        public String statusText;
        public String amount;
        public String merchantId;
        public String payAmount;
        /**
         * fee and startDate are numeric here, while TopUpTokenJson.Data keeps fields of the same
         * names as strings.
         */
        public long fee;
        public long startDate;
        public String requestId;
        public int payment;
        public TopUpFinnetJson.Form<T> form;

        public Data() {
        }
    }

    public static class Response<T> {
        public String status;
        public String message;
        public TopUpFinnetJson.Data<T> data;

        public Response() {
        }
    }

    public static class Request {
        public String access_token;
        public String target_issuer_id;
        public String source_issuer_id;
        public String amount;

        public Request() {
        }

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("target_issuer_id", this.target_issuer_id));
            params.add(new Pair("source_issuer_id", this.source_issuer_id));
            params.add(new Pair("amount", this.amount));
            return params;
        }
    }
}
