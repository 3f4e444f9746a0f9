/*
 * Fetches one news post by post_id. Data mixes string fields for the post with int poll fields and
 * an array of Vote options, each with its index and vote count. NewsGetAllJson reuses Data for its
 * list.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NewsGetJson
{
	public static final transient String API = "/api/news/get";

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
		public Data data;
	}

	public static class Data
	{
		public String id;
		public String app_id;
		public String post_type;
		public String post_owner;
		public String title_text;
		public String title_image;
		public String content;
		/**
		 * Comments and like are strings here, while the poll counters are ints.
		 */
		public String comments;
		public String like;
		public String created_date;
		public String created_by;
		public String sponsor_logo;
		public int poll_expired;
		public int poll_total_votes;
		public int poll_voted;
		public Vote[] poll_options;

		/**
		 * Held as an int rather than a boolean, beside the server fields.
		 */
		public int __isLiked;
	}

	public static class Vote
	{
		public int id;
		public String title;
		public int index;
		public int votes;
	}
}
