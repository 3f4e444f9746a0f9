/*
 * Fetches a page of news posts. The reply is an array of the same Data type that the single-post
 * call returns, so the list and detail screens share one model.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NewsGetAllJson
{
	public static final transient String API = "/api/news";

	public static class Request
	{
		public String access_token;
		public String page;
		public String limit;

		/**
		 * The token comes first, then page and limit passed through as strings.
		 */
		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("page", page));
			nvp.add(new Pair<String, String>("limit", limit));

			return nvp;
		}
	}

	public static class Response extends RDefault
	{
		public NewsGetJson.Data[] data;
	}
}
