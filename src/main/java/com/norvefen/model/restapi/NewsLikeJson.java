/*
 * Sends a like for a news post, identified by post_id. The Response returns an id string on top of
 * RDefault's fields.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NewsLikeJson
{
	public static final transient String API = "/api/news/like";

	public static class Request
	{
		public String access_token;
		public String post_id;

		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("post_id", post_id));

			return nvp;
		}
	}

	public static class Response extends RDefault
	{
		public String id;
	}
}
