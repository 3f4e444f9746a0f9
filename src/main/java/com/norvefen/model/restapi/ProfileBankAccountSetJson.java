/*
 * Models the bank account update: Request.createParams sends the token, four bank fields and a
 * passcode as six ordered pairs. Response declares its own status and message instead of extending
 * RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Set profile's bank account information.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ProfileBankAccountSetJson {
    public static final transient String API = "/api/user/profile/bank_account/set";

     public static class Request
     {
         public String access_token;
         /**
          * These four names match ProfileGetJson.Bank field for field, so a stored profile's bank
          * values can be copied straight into a request.
          */
         public String bank_name, bank_account, bank_holder_name, bank_code, passcode;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("bank_name", bank_name));
             keys.add(new Pair<String, String>("bank_account", bank_account));
             keys.add(new Pair<String, String>("bank_holder_name", bank_holder_name));
             keys.add(new Pair<String, String>("bank_code", bank_code));
             keys.add(new Pair<String, String>("passcode", passcode));
             return keys;
         }

     }//request

     public static class Response
     {
         public String status, message;
     }//Response





}
