/*
 * Models the wishlist delete call: Request.createParams sends the token and an id. Response
 * declares its own status and message rather than extending RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Delete a product from wishlist
 */
@SuppressWarnings("WeakerAccess")
public class ProductWishlistDeleteJson {
    public static final transient String API = "/product/wishlist/delete";

     public static class Request
     {
         /**
          * Only the id identifies what to delete; no product or merchant code is sent.
          */
         public String access_token, id;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("id", id));
             return keys;
         }

     }//request

     public static class Response
     {
         public String status, message;
     }







}
