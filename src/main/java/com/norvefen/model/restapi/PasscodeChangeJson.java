/*
 * Changes the user's passcode, given the current and new values. Its Response declares status and
 * message itself instead of extending RDefault, so it has only these two fields.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class PasscodeChangeJson
{
    public static final transient String API = "/api/user/passcode/change";

    public static class Request
    {
        public String access_token;
        public String passcode;
        public String new_passcode;

        /**
         * The current passcode is sent before the new one, both as strings in the pair list.
         */
        public ArrayList<Pair<String, String>> createParams()
        {
            ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
            nvp.add(new Pair<String, String>("access_token", access_token));
            nvp.add(new Pair<String, String>("passcode", passcode));
            nvp.add(new Pair<String, String>("new_passcode", new_passcode));

            return nvp;
        }
    }

    public static class Response
    {
        public String status;
        public String message;
    }
}
