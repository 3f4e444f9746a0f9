/*
 * Models the verification resend call: Request.createParams pairs app_code and phone in that
 * order, and Response carries only the inherited status and message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Resend verification code to SMS
 */
@SuppressWarnings("WeakerAccess")
public class PreRegResendVerificationJson {
    public static final transient String API = "/api/v2/verification/resend";

    public static class Request
    {
        /**
         * Unlike PreRegVerificationJson.Request, this request needs app_code alongside phone.
         */
        public String app_code, phone;

        public ArrayList<Pair<String,String>> createParams()
        {
            ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
            keys.add(new Pair<String, String>("app_code", app_code));
            keys.add(new Pair<String, String>("phone", phone));
            return keys;
        }

    }
    public static class Response extends RDefault {}
}
