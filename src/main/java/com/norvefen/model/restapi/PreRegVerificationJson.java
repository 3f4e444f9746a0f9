/*
 * Models the code verification call: Request.createParams sends phone and verification_code as two
 * ordered pairs, with no access token or app_code. Response carries only the inherited status and
 * message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Verify the verification code of a phone number
 */
@SuppressWarnings("WeakerAccess")
public class PreRegVerificationJson {
    public static final transient String API = "/api/v2/verification/verify";
    


     public static class Request
     {
         /**
          * Both are Strings, so a code with leading zeros keeps them.
          */
         public String phone, verification_code;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<>();
             keys.add(new Pair<>("phone", phone));
             keys.add(new Pair<>("verification_code", verification_code));
             return keys;
         }

     }//request
    public static class Response extends RDefault {}

}
