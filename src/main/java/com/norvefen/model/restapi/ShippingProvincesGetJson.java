/*
 * Models fetching, per courier, the provinces and cities it serves, with a tariff per city, nested
 * as Response, Data, Province and City. Responses are cached in preferences with one key per
 * courier code. isExpired reflects only the time recorded by setTimeStamp, so a response must be
 * stamped before it is cached for the later age check to mean anything.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.util.Pair;

import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.DateUtils2;

import java.util.ArrayList;

public class ShippingProvincesGetJson {
    public static final transient String API = "/api/shipping/couriers/cities";
    private static final transient String PrefKey = ShippingProvincesGetJson.class.getName().concat("1");

    public ShippingProvincesGetJson() {
    }

    /**
     * The key is PrefKey with the courier code appended; for courier X it is
     * com.norvefen.model.restapi.ShippingProvincesGetJson1X. A null code becomes the text null in
     * the key, by Java string concatenation.
     */
    public static ShippingProvincesGetJson.Response getLocal(Context context, String courier_code) {
        return DefaultPrefs.get(context, PrefKey + courier_code, ShippingProvincesGetJson.Response.class);
    }

    /**
     * Must receive the same courier_code later passed to getLocal, or the entry is written under a
     * different key and is never read back.
     */
    public static void saveLocal(Context context, ShippingProvincesGetJson.Response data, String courier_code) {
        DefaultPrefs.put(context, PrefKey + courier_code, data, ShippingProvincesGetJson.Response.class);
    }

    public static class Response {
        public String status;
        public String message;
        public ShippingProvincesGetJson.Data data;
        /**
         * Epoch milliseconds set by setTimeStamp; it stays 0 until setTimeStamp is called.
         */
        private long _timestamp;

        public Response() {
        }

        public boolean isExpired() {
            // Passes the stored time and 7 to DateUtils2.isExpired; an unstamped response passes
            // 0.
            return DateUtils2.isExpired(this._timestamp, 7L);
        }

        public void setTimeStamp() {
            // Overwrites any earlier stamp with the current calendar time in milliseconds.
            this._timestamp = DateUtils2.getCalendar().getTimeInMillis();
        }
    }

    public static class City {
        public String name;
        /**
         * The tariff is kept as a string exactly as received.
         */
        public String tariff;

        public City() {
        }
    }

    public static class Province {
        public String name;
        public ShippingProvincesGetJson.City[] cities;

        public Province() {
        }
    }

    public static class Data {
        public String id;
        public String code;
        public String name;
        public ShippingProvincesGetJson.Province[] provinces;

        public Data() {
        }
    }

    public static class Request {
        public String access_token;
        public String courier_code;

        public Request() {
        }

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("courier_code", this.courier_code));
            return params;
        }
    }
}
