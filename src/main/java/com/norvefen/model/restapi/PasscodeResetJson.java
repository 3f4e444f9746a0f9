/*
 * Resets a passcode without an access token, identifying the user by app_code and phone plus a
 * security question and answer. Like the change call, its Response holds only status and message
 * and does not extend RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class PasscodeResetJson
{
    public static final transient String API = "/api/user/passcode/reset";

    public static class Request
    {
        public String app_code;
        public String phone;
        public String security_question;
        public String security_answer;

        /**
         * Adds four pairs in field order, and any null field still yields a pair.
         */
        public ArrayList<Pair<String, String>> createParams()
        {
            ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
            nvp.add(new Pair<String, String>("app_code", app_code));
            nvp.add(new Pair<String, String>("phone", phone));
            nvp.add(new Pair<String, String>("security_question", security_question));
            nvp.add(new Pair<String, String>("security_answer", security_answer));

            return nvp;
        }
    }

    public static class Response
    {
        public String status;
        public String message;
    }
}
