/*
 * Fetches a single comment by id. The reply's data reuses the comment item type from the comment
 * list call, so it carries the same transient view fields and listeners.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NewsCommentGetJson
{
	public static final transient String API = "/api/news/comments/get";

	public static class Request
	{
		public String access_token;
		public String comment_id;

		/**
		 * Adds two pairs in a fixed order.
		 */
		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("comment_id", comment_id));

			return nvp;
		}
	}

	public static class Response extends RDefault
	{
		public NewsCommentGetAllJson.Item data;
	}
}
