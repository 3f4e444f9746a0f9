/*
 * Models a web payment call: Request sends the token, transaction id and type, issuer account,
 * amount, pin, product and description as eight pairs. Response returns the phone, status, message
 * and transaction id. Param holds a similar set of transaction values under camel-case names.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class WebToPayJson {
    public static final transient String API = "/api/webtopay";

    public WebToPayJson() {
    }

    public static class Param {
        public String trxType;
        public String trxID;
        public String product;
        public String amount;
        public String msg;

        public Param() {
        }
    }

    public static class Request {
        public String access_token;
        public String trx_id;
        public String trx_type;
        public String issuer_account_id;
        public String amount;
        public String product;
        public String description;
        public String pin;

        public Request() {
        }

        /**
         * Pairs follow field order except pin, which is placed after amount and before product.
         * Names match field names, and null values pass through as pairs.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("trx_id", this.trx_id));
            params.add(new Pair("trx_type", this.trx_type));
            params.add(new Pair("issuer_account_id", this.issuer_account_id));
            params.add(new Pair("amount", this.amount));
            params.add(new Pair("pin", this.pin));
            params.add(new Pair("product", this.product));
            params.add(new Pair("description", this.description));
            return params;
        }
    }

    public static class Response {
        public String phone;
        public String status;
        public String message;
        /**
         * Named trxID in camel case, like Param, while the request sends trx_id.
         */
        public String trxID;

        public Response() {
        }
    }
}
