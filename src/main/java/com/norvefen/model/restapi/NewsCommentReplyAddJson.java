/*
 * Posts a reply under a comment. The Request names both the post and the comment, and the Response
 * has no fields beyond RDefault.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NewsCommentReplyAddJson
{
	public static final transient String API = "/api/news/comments/reply";

	public static class Request
	{
		/**
		 * Defaults to "ANDROID" and, unlike the other requests here, is sent as the first pair.
		 */
		public String platform = "ANDROID";
		public String access_token;
		public String post_id;
		public String comment_id;
		public String comment;

		/**
		 * Always produces five pairs, with platform first even if a caller sets it to null.
		 */
		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("platform", platform));
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("post_id", post_id));
			nvp.add(new Pair<String, String>("comment_id", comment_id));
			nvp.add(new Pair<String, String>("comment", comment));

			return nvp;
		}
	}

	public static class Response extends RDefault
	{
	}
}
