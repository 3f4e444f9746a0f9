/*
 * Models the add-to-wishlist call: Request.createParams sends the token, product_code,
 * merchant_code and product_json as four ordered pairs. Response declares its own status and
 * message instead of extending RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Add product to wishlist
 */
@SuppressWarnings("WeakerAccess")
public class ProductWishlistAddJson {
    public static final transient String API = "/product/wishlist/add";

     public static class Request
     {
         /**
          * product_json is a String here, while ProductWishlistGetAllJson.Item declares
          * product_json as a Product2 object.
          */
         public String access_token, merchant_code, product_code, product_json;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<>();
             keys.add(new Pair<>("access_token", access_token));
             keys.add(new Pair<>("product_code", product_code));
             keys.add(new Pair<>("merchant_code", merchant_code));
             keys.add(new Pair<>("product_json", product_json));
             return keys;
         }

     }//request

     public static class Response
     {
         public String status, message;
     }//Response





}
