/*
 * Models executing a peer-to-peer transfer: Request adds a pin to the inquiry fields and emits six
 * pairs. Response returns a Data describing the finished transaction, including ids, parties,
 * amounts, fees, the new balance and point values, all as strings.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class TransferProcessJson {
    public static final transient String API = "/api/p2ptransfer/process";

    public TransferProcessJson() {
    }

    public static class Data {
        public String trxid;
        public String requestId;
        public String trxtype;
        public String respcode;
        public String source;
        public String source_fullname;
        public String dest;
        public String dest_fullname;
        /**
         * wallet_amount, point_amount, discount and total_amount are separate strings; nothing
         * here checks that they add up.
         */
        public String wallet_amount;
        public String point_amount;
        public String total_amount;
        public String discount;
        public String fee_amount;
        public String new_point;
        public String new_balance;
        public String note;
        public String date_time;
        /**
         * messages and message are distinct fields, each filled from a key of that exact name.
         */
        public String messages;
        public String merchant_name;
        public String refno;
        public String merchant_code;
        public String message;

        public Data() {
        }
    }

    public static class Response extends RDefault {
        public TransferProcessJson.Data data;

        public Response() {
        }
    }

    public static class Request {
        public String access_token;
        public String friend_phone;
        public String amount;
        public String message;
        public String issuer_account_id;
        public String pin;

        public Request() {
        }

        /**
         * Pair names follow field names, with the recipient sent under friend_phone and the pin
         * last.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("friend_phone", this.friend_phone));
            params.add(new Pair("amount", this.amount));
            params.add(new Pair("message", this.message));
            params.add(new Pair("issuer_account_id", this.issuer_account_id));
            params.add(new Pair("pin", this.pin));
            return params;
        }
    }
}
