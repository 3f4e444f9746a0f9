/*
 * Fetches one issuer group for a trx_type; the group's issuers array reuses IssuersGetJson.Item,
 * so its entries share the catalogue's shape.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class IssuersGroupJson {

	private static final transient String PrefKey = IssuersGroupJson.class.getName().concat("1");
	public static final transient String API = "/api/issuers/groups";

	public static class Request {
		public String access_token;
		/**
		 * Sent as given, null included.
		 */
		public String trx_type;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("trx_type", trx_type));
			return p;
		}
	}
	
	public static class Data {
		public String id;
		public String app_id;
		public String name;
		public String description;
		public String trx_type;
		public IssuersGetJson.Item[] issuers;
		public String created_at;
		public String updated_at;
	}

	public static class Response extends RDefault {
		/**
		 * A single Data object, not an array, so one request yields one group.
		 */
		public Data data;
	}
}
