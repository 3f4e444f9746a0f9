/*
 * Models the update of the profile's basic details: Request.createParams sends the token,
 * fullname, birth_date, email, gender and passcode as six ordered pairs. Response declares its own
 * status and message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Set profile's first section's information.
 */

@SuppressWarnings({"unused","WeakerAccess"})
public class ProfileEditJson {
    public static final transient String API = "/api/user/profile/set";


     public static class Request
     {
         /**
          * Apart from access_token and passcode, these names match fields of
          * ProfileGetJson.Response, so current values can prefill the request.
          */
         public String access_token,fullname, birth_date, email,gender, passcode;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("fullname", fullname));
             keys.add(new Pair<String, String>("birth_date", birth_date));
             keys.add(new Pair<String, String>("email", email));
             keys.add(new Pair<String, String>("gender", gender));
             keys.add(new Pair<String, String>("passcode", passcode));
             return keys;
         }

     }//request

     public static class Response
     {
         public String status, message;
     }//Response





}
