/*
 * Models the paged product list call: Request.createParams sends the token, catalogType, paging
 * and search fields as six ordered pairs. Response wraps an Entry that holds the page markers and
 * an array of ProductGetJson.Product. Because the list reuses that type, its items have the same
 * isDiscount, getStockNames and getTotalStock helpers as the detail record.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

// 
// API /product/list
// 
@SuppressWarnings("unused")
public class ProductListJson {
    public static final transient String API = "/product/list";


     public static class Request
     {
         /**
          * currentpage and limit are strings, so callers convert numbers before setting them.
          */
         public String access_token, catalogType, currentpage, limit, search, search_by;
        

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("catalogType", catalogType));
             keys.add(new Pair<String, String>("currentpage", currentpage));
             keys.add(new Pair<String, String>("limit", limit));
             keys.add(new Pair<String, String>("search", search));
             keys.add(new Pair<String, String>("search_by", search_by));
             return keys;
         }

     }//request



    public static class Entry
    {
        public String currentpage, page;
        public ProductGetJson.Product [] productlist;
    }//item

    public static class Response extends RDefault
    {
        public Entry entry;
    }//Response


}
