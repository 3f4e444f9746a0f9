/*
 * Fetches the user's issuer accounts for an app_code and caches the Item array in DefaultPrefs
 * under a private key. Items carry string fields from the server plus int fields with
 * double-underscore names.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.util.Pair;

import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

public class IssuerAccountsGetJson {
	
	private static final transient String PrefKey = IssuerAccountsGetJson.class.getName().concat("1");
	public static final transient String API = "/api/user/issuers";
	
	public static class Request {
		public String access_token;
		public String app_code;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("app_code", app_code));
			return p;
		}
	}

	public static class Item {
		public String id;
		public String emoney_email;
		public String emoney_id_number;
		public String card_number;
		public String card_holder_name;
		public String expired_month;
		public String expired_year;
		public String type;
		public String card_issuer;
		public String cvv;
		public String display_name;
		/**
		 * Set by AccountTypeUtil.assignTypes and cached with the item
		 */
		public int __type;
		/**
		 * Like __type these are ints, so they read 0 on a freshly constructed Item until something
		 * assigns them.
		 */
		public int __localImageResId;
		public int __localImageResIdOld;

		/**
		 * Returns display_name unchanged, which may be null.
		 */
		public String name() {
			return display_name;
		}
	}
	
	public static Item[] getLocal(Context context) {
		return DefaultPrefs.get(context, PrefKey, Item[].class);
	}

	/**
	 * Replaces the whole cached array; nothing is merged with what was stored.
	 */
	public static void saveLocal(Context context, Item[] Items) {
		DefaultPrefs.put(context, PrefKey, Items, Item[].class);
	}

}
