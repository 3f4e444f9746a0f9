/*
 * Queries the like state of one comment. The reply carries the like count and whether the caller
 * has liked it, both as strings. These mirror the likes and is_liked fields of a listed comment.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NewsCommentLikeStatusJson
{
	public static final transient String API = "/api/news/comment/like/status";

	public static class Request
	{
		public String access_token;
		public String comment_id;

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
		public String likes;
		public String is_liked;
	}
}
