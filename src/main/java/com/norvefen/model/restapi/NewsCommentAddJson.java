/*
 * Posts a new comment on a news post. The Request's three fields become ordered pairs, and the
 * Response returns an id as a string alongside what RDefault carries.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NewsCommentAddJson
{
	public static final transient String API = "/api/news/comments/add";

	public static class Request
	{
		public String access_token;
		public String post_id;
		public String comment;

		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("post_id", post_id));
			nvp.add(new Pair<String, String>("comment", comment));

			return nvp;
		}
	}

	public static class Response extends RDefault
	{
		/**
		 * The identifier returned for the added comment, kept as a string.
		 */
		public String id;
	}
}
