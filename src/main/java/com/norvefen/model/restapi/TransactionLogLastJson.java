/*
 * Models the last-transaction lookup. Response holds a status, a message and the latest
 * transaction's account, time, amount, merchant code and product code. Its static getLocal and
 * saveLocal cache one Response in preferences under a key built from this class's name.
 */
package com.norvefen.model.restapi;

import android.content.Context;

import com.norvefen.prefs.DefaultPrefs;

public class TransactionLogLastJson {
    public static final transient String API = "/user/transaction_log/last";
    /**
     * Differs from TransactionLogJson's key because the class name differs, though both keys end
     * in 1.
     */
    private static final transient String PrefKey = TransactionLogLastJson.class.getName().concat("1");

    public TransactionLogLastJson() {
    }

    public static class Response {
        public String status;
        public String message;
        public String app_issuer_user_account;
        public String transaction_time;
        public String amount;
        public String merchant_code;
        public String product_code;

        public Response() {
        }

        public static TransactionLogLastJson.Response getLocal(Context context) {
            return DefaultPrefs.get(context, TransactionLogLastJson.PrefKey, TransactionLogLastJson.Response.class);
        }

        public static void saveLocal(Context context, TransactionLogLastJson.Response data) {
            DefaultPrefs.put(context, TransactionLogLastJson.PrefKey, data, TransactionLogLastJson.Response.class);
        }
    }

    /**
     * Holds only the token and has no createParams method.
     */
    public static class Request {
        public String access_token;

        public Request() {
        }
    }
}
