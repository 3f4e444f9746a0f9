/*
 * Models the profile photo upload: Request.createParams returns pairs typed Pair<String,?> so that
 * the File photo can sit beside the string token. Response declares its own status and message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.io.File;
import java.util.ArrayList;

/**
 * This will set the profile's photo image.
 */

@SuppressWarnings("WeakerAccess")
public class ProfileImageEditJson {
    public static final transient String API = "/api/user/profile/image/set";


     public static class Request
     {
         public String access_token;
         public File photo; //as binary

         /**
          * Callers reading this list must handle a File value and cannot assume every pair holds a
          * String.
          */
         public ArrayList<Pair<String,?>> createParams()
         {
             ArrayList<Pair<String,?>> keys = new ArrayList<>();
             keys.add(new Pair<>("access_token", access_token));
             keys.add(new Pair<>("photo", photo));
             return keys;
         }
     }//request

     public static class Response
     {
         public String status, message;
     }//Response

}
