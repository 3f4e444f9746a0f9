package com.norvefen.model.restapi;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

/**
 * Login with phone and passcode. The access token of the session is kept in DefaultPrefs under
 * PrefKey, so DefaultPrefs.clear on logout also ends the session.
 */
public class LoginJson {
	public static final transient String API = "/api/user/login";

	/**
	 * The class name plus "1", as the other cached models use.
	 */
	private static final transient String PrefKey = LoginJson.class.getName().concat("1");

	public static class Request {
		public String app_code;
		public String phone;
		public String passcode;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("app_code", app_code));
			p.add(new Pair<String, String>("phone", phone));
			p.add(new Pair<String, String>("passcode", passcode));
			return p;
		}
	}

	public static class Response extends RDefault {
		public String access_token;

		/**
		 * The stored token, or null when no one is logged in.
		 */
		@Nullable
		public static String getAccessToken(Context context) {
			return DefaultPrefs.get(context, PrefKey, String.class);
		}

		public static void saveAccessToken(Context context, Response response) {
			DefaultPrefs.put(context, PrefKey, response.access_token, String.class);
		}

		public static void clearAccessToken(Context context) {
			DefaultPrefs.put(context, PrefKey, null, String.class);
		}
	}
}
