/*
 * Models the popup share call: Request.createParams sends the access token and popup_id as ordered
 * name/value pairs, and Response carries only the status and message inherited from RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Proccessing sharing a popup.
 */
@SuppressWarnings("WeakerAccess")
public class PopupShareJson {
    public static final transient String API = "/api/popup/share";

    public static class Request
    {
        public String access_token;
        /**
         * This is a String, while PopupJson.Item.id is an int, so callers convert the id before
         * setting it.
         */
        public String popup_id;

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> keys = new ArrayList<>();
            keys.add(new Pair<>("access_token", access_token));
            keys.add(new Pair<>("popup_id", popup_id));
            return keys;
        }

    }
    public static class Response extends RDefault {}
}
