/*
 * Models the wishlist listing: Request.createParams sends only the access token. Each Item pairs
 * string identifiers with a Product2, which is a ProductGetJson.Product plus submit_date, so the
 * product helpers also work on wishlist entries.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Get all product in the wishlist
 */
@SuppressWarnings("WeakerAccess")
public class ProductWishlistGetAllJson {
    public static final transient String API = "/product/wishlist/getall";

     public static class Request
     {
         public String access_token;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<>();
             keys.add(new Pair<>("access_token", access_token));
             return keys;
         }

     }//request


     public static class Product2 extends ProductGetJson.Product
     {
        public String submit_date;
     }//Product2

     public static class Item
     {
         public String id, app_user, product_code, merchant_code;
         public Product2 product_json;
     }//item


  /**
   * This evaluates to the class name with "1" appended; unlike ProfileGetJson's key, it is public.
   */
  public static final transient String PrefKey = ProductWishlistGetAllJson.class.getName().concat("1");



}
