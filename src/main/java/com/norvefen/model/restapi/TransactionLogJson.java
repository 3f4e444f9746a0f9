/*
 * Models a paged transaction log fetch: Request's token, page and limit become pairs, and Response
 * returns an Item array with a status. The outer getLocal and saveLocal cache an Item array in
 * preferences under a key derived from this class's name. Response's own getLocal and saveLocal
 * reuse that same key with the type TransactionLogLastJson.Response.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.util.Pair;

import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

public class TransactionLogJson {
    public static final transient String API = "/api/transaction/logs";
    /**
     * The key is the class name plus 1, so renaming or moving the class orphans stored logs.
     */
    private static final transient String PrefKey = TransactionLogJson.class.getName().concat("1");

    public TransactionLogJson() {
    }

    public static TransactionLogJson.Item[] getLocal(Context context) {
        return DefaultPrefs.get(context, PrefKey, TransactionLogJson.Item[].class);
    }

    public static void saveLocal(Context context, TransactionLogJson.Item[] data) {
        DefaultPrefs.put(context, PrefKey, data, TransactionLogJson.Item[].class);
    }

    public static class Response {
        public String status;
        public TransactionLogJson.Item[] data;

        public Response() {
        }

        /**
         * Reads TransactionLogJson.PrefKey, not TransactionLogLastJson's own key, and asks
         * DefaultPrefs for a TransactionLogLastJson.Response.
         */
        public static TransactionLogLastJson.Response getLocal(Context context) {
            return DefaultPrefs.get(context, TransactionLogJson.PrefKey, TransactionLogLastJson.Response.class);
        }

        /**
         * Writes under the same key the outer saveLocal uses for an Item array.
         */
        public static void saveLocal(Context context, TransactionLogLastJson.Response data) {
            DefaultPrefs.put(context, TransactionLogJson.PrefKey, data, TransactionLogLastJson.Response.class);
        }
    }

    /**
     * Every field, including amount and transaction_time, is kept as a String exactly as received.
     */
    public static class Item {
        public String id;
        public String user_id;
        public String trx_id;
        public String transaction_type;
        public String app_id;
        public String issuer_account_id;
        public String merchant_code;
        public String amount;
        public String description;
        public String transaction_time;
        public String product_code;
        public String status;

        public Item() {
        }
    }

    public static class Request {
        public String access_token;
        /**
         * page and limit are strings passed through unchanged.
         */
        public String page;
        public String limit;

        public Request() {
        }

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("page", this.page));
            params.add(new Pair("limit", this.limit));
            return params;
        }
    }
}
