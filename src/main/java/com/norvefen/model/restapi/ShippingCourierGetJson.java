/*
 * Models fetching the list of shipping couriers, and caches a whole Response in preferences under
 * a key built from the class name. saveLocal writes it through DefaultPrefs, and getLocal reads it
 * back as the same type.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.util.Pair;

import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

public class ShippingCourierGetJson {
    public static final transient String API = "/api/shipping/couriers";
    /**
     * The key is the class name plus 1, so renaming or moving the class orphans any stored copy.
     */
    private static final transient String PrefKey = ShippingCourierGetJson.class.getName().concat("1");

    public ShippingCourierGetJson() {
    }

    public static ShippingCourierGetJson.Response getLocal(Context context) {
        return DefaultPrefs.get(context, PrefKey, ShippingCourierGetJson.Response.class);
    }

    /**
     * Stores the full response, not just the Data array, so a cached copy still carries its status
     * and message.
     */
    public static void saveLocal(Context context, ShippingCourierGetJson.Response data) {
        DefaultPrefs.put(context, PrefKey, data, ShippingCourierGetJson.Response.class);
    }

    public static class Data {
        public String id;
        public String code;
        public String name;

        public Data() {
        }
    }

    public static class Request {
        public String access_token;

        public Request() {
        }

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            return params;
        }
    }

    public static class Response {
        public String status;
        public String message;
        /**
         * Each entry pairs an id with a code and a name, all strings.
         */
        public ShippingCourierGetJson.Data[] data;

        public Response() {
        }
    }
}
