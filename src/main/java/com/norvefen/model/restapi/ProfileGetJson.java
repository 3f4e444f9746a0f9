/*
 * Models the profile fetch call and a local copy of its result. Request.createParams sends only
 * the access token. Response holds nested Address and Bank records plus string profile fields. Its
 * static getLocal and saveLocal read and write one Response through DefaultPrefs under PrefKey,
 * passing Response.class as the type.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.util.Pair;

import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

/*
 * Get profile information.
 */
@SuppressWarnings("unused")
public class ProfileGetJson {
    public static final transient String API = "/api/user/profile";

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

     public static class Address
     {
        public String address, district, zip, city;
     }

     public static class Bank
     {
         public String bank_account, bank_holder_name, bank_name,bank_code;
     }
    public static class Response extends RDefault
    {
		public Address address;
		public Bank bank;
        public String gender, fullname, phone, email, birth_date, id, app_code,justified, 
        photo, premium, referal_code, issuer_count;
        
        public static Response getLocal(Context context) {
            return DefaultPrefs.get(context, PrefKey, Response.class);
        }

        public static void saveLocal(Context context, Response response) {
            DefaultPrefs.put(context, PrefKey, response, Response.class);


        }
    }//Response

    /**
     * This is not a compile-time constant, so it is computed when ProfileGetJson is initialised,
     * at the latest on the first getLocal or saveLocal call. Its value is the class name followed
     * by "1".
     */
    private static final transient String PrefKey = ProfileGetJson.class.getName().concat("1");

}
