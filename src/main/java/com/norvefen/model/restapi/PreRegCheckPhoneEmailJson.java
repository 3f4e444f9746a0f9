/*
 * Models the pre-registration check: Request.createParams sends app_code, phone and email as three
 * ordered name/value pairs. Response adds nothing to RDefault, so the outcome is read from status
 * and message alone.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class PreRegCheckPhoneEmailJson {

    public static final transient String API = "/api/v2/verification/check";


     public static class Request
     {
         public String app_code;
         public String phone, email;

         /**
          * Both phone and email are always added, so an unset one is still added as a pair with a
          * null value rather than left out.
          */
         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("app_code", app_code));
             keys.add(new Pair<String, String>("phone", phone));
             keys.add(new Pair<String, String>("email", email));
             return keys;
         }

     }//request

    public static class Response extends RDefault
    {

    }//Response






}
