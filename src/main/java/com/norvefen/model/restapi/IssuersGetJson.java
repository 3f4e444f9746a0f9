/*
 * Fetches the issuer catalogue, optionally filtered by type, and caches the Item array in
 * DefaultPrefs under a private key; the REQ_ constants are the values issuer_type takes here.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.util.Pair;

import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

public class IssuersGetJson {
	
	public static final transient String REQ_DEBIT = "DEBIT";
	public static final transient String REQ_CREDIT = "CREDIT";
	public static final transient String REQ_EMONEY = "EMONEY";
	public static final transient String REQ_ALL_ISSUER = "[]";
	private static final transient String PrefKey = IssuersGetJson.class.getName().concat("1");
	public static final transient String API = "/api/app_issuers";
	
	public static class Request {
		public String access_token;
		/**
		 * Defaults to REQ_ALL_ISSUER, the string "[]", so createParams sends that unless the
		 * caller sets DEBIT, CREDIT or EMONEY.
		 */
		public String issuer_type = REQ_ALL_ISSUER;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("issuer_type", issuer_type));
			return p;
		}
	}
	
	public static class Item {
		public String id;
		public String app;
		public String issuer_host;
		/**
		 * The port is a string like every other Item field, so it needs parsing before use as a
		 * number.
		 */
		public String issuer_port;
		public String name;
		public String issuer_key;
		public String issuer_secret;
		public String issuer_code;
		public String description;
		public String issuer_type;
		public String logo;
	}
	
	public static Item[] getLocal(Context context) {
		return DefaultPrefs.get(context, PrefKey, Item[].class);
	}

	public static void saveLocal(Context context, Item[] Items) {
		DefaultPrefs.put(context, PrefKey, Items, Item[].class);
	}

}
