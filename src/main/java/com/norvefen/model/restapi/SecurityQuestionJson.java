/*
 * Models fetching security questions for an app code and phone, and caches a Data array in
 * preferences under one fixed key. getLocal and saveLocal read and write that cache through
 * DefaultPrefs. Response.data has the same array type that saveLocal stores.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.util.Pair;

import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

public class SecurityQuestionJson {
    public static final transient String API = "/api/security_questions";
    /**
     * The key is the fully qualified class name plus 1. Renaming or moving the class changes the
     * key, so values saved under the old name are no longer found.
     */
    private static final transient String PrefKey = SecurityQuestionJson.class.getName().concat("1");

    public SecurityQuestionJson() {
    }

    /**
     * Returns whatever DefaultPrefs yields for this key as a Data array; a value appears only
     * after saveLocal has stored one.
     */
    public static SecurityQuestionJson.Data[] getLocal(Context context) {
        return DefaultPrefs.get(context, PrefKey, SecurityQuestionJson.Data[].class);
    }

    public static void saveLocal(Context context, SecurityQuestionJson.Data[] data) {
        DefaultPrefs.put(context, PrefKey, data, SecurityQuestionJson.Data[].class);
    }

    public static class Data {
        public String id;
        public String app_id;
        public String question;

        public Data() {
        }
    }

    public static class Request {
        public String app_code;
        public String phone;

        public Request() {
        }

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("app_code", this.app_code));
            params.add(new Pair("phone", this.phone));
            return params;
        }
    }

    public static class Response extends RDefault {
        public SecurityQuestionJson.Data[] data;

        public Response() {
        }
    }
}
