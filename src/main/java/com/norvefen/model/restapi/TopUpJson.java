/*
 * Models getting a top-up code for an issuer account: Request's token, account id, amount and pin
 * become four pairs. Response adds the top-up code, amounts, display name, account type and
 * response code to RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class TopUpJson {
    public static final transient String API = "/user/issuer_account/topup_ticket/get";

    public TopUpJson() {
    }

    public static class Request {
        public String access_token;
        public String id;
        public String amount;
        public String pin;

        public Request() {
        }

        /**
         * Pairs follow field order, and each name matches its field name.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("id", this.id));
            params.add(new Pair("amount", this.amount));
            params.add(new Pair("pin", this.pin));
            return params;
        }
    }

    public static class Response extends RDefault {
        public String kode_topup;
        /**
         * amount and amount_topup are separate string fields, each filled from the key of its own
         * name.
         */
        public String amount;
        public String display_name;
        public String account_type;
        public String amount_topup;
        public String respcode;

        public Response() {
        }
    }
}
