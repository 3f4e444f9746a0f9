/*
 * Models a peer-to-peer transfer inquiry: Request names the target phone, amount, message and
 * source issuer account, and createParams emits five pairs with the token. Response adds a Data
 * with the balance, target name, fee and message on top of RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class TransferInquiryJson {
    public static final transient String API = "/api/p2ptransfer/inquiry";

    public TransferInquiryJson() {
    }

    public static class Data {
        public String balance;
        public String amount;
        public String target_phone;
        public String target_fullname;
        public String fee_amount;
        public String message;

        public Data() {
        }
    }

    public static class Response extends RDefault {
        public TransferInquiryJson.Data data;

        public Response() {
        }
    }

    public static class Request {
        public String access_token;
        /**
         * The recipient's phone goes out as phone, while TransferProcessJson sends it as
         * friend_phone.
         */
        public String phone;
        public String amount;
        public String message;
        public String issuer_account_id;

        public Request() {
        }

        /**
         * Carries no pin, unlike TransferProcessJson.Request. Pair names match field names in
         * declaration order.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("phone", this.phone));
            params.add(new Pair("amount", this.amount));
            params.add(new Pair("message", this.message));
            params.add(new Pair("issuer_account_id", this.issuer_account_id));
            return params;
        }
    }
}
