/*
 * Describes the banners call: a token-only request and a response with three arrays, slides,
 * statics and extras, that share one Item shape.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class HomeBannerJson {

	public static final transient String API = "/api/banners";

	public static class Request {
		public String access_token;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			return p;
		}
	}

	public static class Item {
		public String app_id;
		public String id;
		public String banner_type;
		public String description;
		public String image_url;
		public String route;
		public String video_url;
		/**
		 * position, id and the date are strings, so any numeric ordering needs the caller to parse
		 * them.
		 */
		public String position;
		public String created_date;
		public String status;
	}
	public static class Response extends RDefault {
		public Item[] slides;
		public Item[] statics;
		public Item[] extras;
	}

}
