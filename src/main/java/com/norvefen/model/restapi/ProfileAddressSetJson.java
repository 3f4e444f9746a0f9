/*
 * Models the profile address update: Request.createParams sends the token, the four address fields
 * and a passcode as six ordered pairs, and Response declares its own status and message. The names
 * address, district, zip and city match ProfileGetJson.Address, so values read from a profile can
 * be copied across field by field.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Set profile's address information.
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public class ProfileAddressSetJson {
    public static final transient String API = "/api/user/profile/address/set";


     public static class Request
     {
         public String access_token,address, district, zip,city,passcode;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("address", address));
             keys.add(new Pair<String, String>("district", district));
             keys.add(new Pair<String, String>("zip", zip));
             keys.add(new Pair<String, String>("city", city));
             keys.add(new Pair<String, String>("passcode", passcode));
             return keys;
         }

     }//request

     public static class Response
     {
         public String status, message;
     }//Response





}
