/*
 * Fetches a form definition by form_name and caches one FGFormJson in DefaultPrefs under a private
 * key.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.util.Pair;

import com.norvefen.model.formgen.FGFormJson;
import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

public class FormBuilderJson {

	public static final transient String API = "/api/form_builders";
	private static final transient String PrefKey = FormBuilderJson.class.getName().concat("1");

	public static class Request {
		public String access_token;
		public String form_name;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("form_name", form_name));
			return p;
		}
	}

	/**
	 * Declares its own status and message rather than extending RDefault; its data is the form
	 * itself, the same type the cache stores.
	 */
	public static class Response {
		public String status;
		public String message;
		public FGFormJson data;
	}
	
	public static FGFormJson getLocalMenu(Context context) {
		return DefaultPrefs.get(context, PrefKey, FGFormJson.class);
	}
	
	/**
	 * Every form shares the one key, so saving a form fetched for another form_name replaces the
	 * cached one.
	 */
	public static void saveLocalMenu(Context context, FGFormJson menu) {
		DefaultPrefs.put(context, PrefKey, menu, FGFormJson.class);
	}
}
