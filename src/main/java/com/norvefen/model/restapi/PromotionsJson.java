/*
 * Models the paged promotions list: Request.createParams sends the token, page and limit as three
 * ordered pairs. Response wraps an array of Item records beside the inherited status and message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

// 
// API - Promos List Item
// 
@SuppressWarnings("unused")
public class PromotionsJson {
    public static final transient String API = "/api/promotions";

     public static class Request
     {
         public String access_token, page, limit;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("page", page));
             keys.add(new Pair<String, String>("limit", limit));
             return keys;
         }

     }//request

     public static class Item
     {
        /**
         * Every field is a String, including the coordinates, enable and position, so callers
         * parse them before any numeric or boolean use.
         */
        public String id, promo_title, promo_desc, promo_discount, promo_duedate,
            promo_image, promo_link,merchant_name, merchant_latitude, merchant_longitude,
            merchant_address, merchant_city, merchant_district, created_date, last_update,
            enable, app_id, position;

     }//item

    public static class Response extends RDefault
    {
      public Item [] data;
    }//Response


}
