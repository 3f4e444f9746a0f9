/*
 * Models the popup endpoint at API. A Request's createParams turns the access token and popup type
 * into an ordered list of name/value pairs. A Response adds an array of Item entries to the status
 * and message it inherits from RDefault. The POPUP_TYPE constants are the values a caller can put
 * in Request.popup_type.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class PopupJson {
    public static final transient String API = "/api/popup";

    /**
     * "FOOTER" - news list footer banner
     * "PROMO" - home reward share support bottom sheet banner
     * "FULLSCREEN" - home fullscreen banner
     */
    public static final transient String POPUP_TYPE_NEWS_LIST_FOOTER = "FOOTER";
    public static final transient String POPUP_TYPE_HOME_SHARE_SUPPORT = "PROMO";
    public static final transient String POPUP_TYPE_HOME_FULLSCREEN_PROMO = "FULLSCREEN";


    public static class Request
    {
        public String access_token;
        public String popup_type;

        /**
         * Nothing checks popup_type against the POPUP_TYPE constants, so the field goes into the
         * list exactly as set, null included.
         */
        public ArrayList<Pair<String,String>> createParams()
        {
            ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
            keys.add(new Pair<String, String>("access_token", access_token));
            keys.add(new Pair<String, String>("popup_type", popup_type));
            return keys;
        }

    }//request

    /**
     * id, popup_status and app_id are ints, unlike the all-string records used elsewhere in this
     * package.
     */
    public static class Item
    {
        public int id;
        public String popup_title;
        public String popup_desc;
        public String popup_image;
        public String popup_link;
        public String created_date;
        public String last_update;
        public int popup_status;
        public int app_id;
        public String popup_type;
        public String merchant_name;
    }//item

    public static class Response extends RDefault
    {
        public Item[] data;
    }//Response


}
