/*
 * Models push registration: Request.createParams sends platform, access_token and device_token as
 * three ordered pairs, and Response declares its own status and message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

// 
// API - Register PushJson Item
// 
@SuppressWarnings("unused")
public class PushRegisterJson {
    public static final transient String API = "/push/register";

     public static class Request
     {
         /**
          * platform starts as "ANDROID" on each new Request and is sent as set, while access_token
          * and device_token start null until assigned.
          */
         public String platform = "ANDROID", access_token, device_token;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("platform", platform));
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("device_token", device_token));
             return keys;
         }

     }//request

     public static class Response
     {
         public String status, message;
     }//Response


}
