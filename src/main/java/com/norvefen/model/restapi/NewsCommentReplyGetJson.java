/*
 * Loads a page of replies for one comment. Item holds the reply's server fields plus a single
 * transient photo-click hook. The listener is created with each item and forwards clicks to
 * whatever callback is set at the moment of the click. These items are the child type of the
 * comment groups in the comment list.
 */
package com.norvefen.model.restapi;

import android.util.Pair;
import android.view.View;

import com.norvefen.lib.SingleResultCallback;

import java.util.ArrayList;

public class NewsCommentReplyGetJson
{
	public static final transient String API = "/api/news/comments/reply/get";
	public static class Request
	{
		public String access_token;
		public String comment_id;
		public String page;
		public String limit;

		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("comment_id", comment_id));
			nvp.add(new Pair<String, String>("page", page));
			nvp.add(new Pair<String, String>("limit", limit));

			return nvp;
		}
	}

	public static class Item
	{
		public String id;
		public String reply_comment_id;
		public String comment;
		public String likes;
		public String is_liked;
		public String reply;
		public String created_date;
		public UserInfo user;

		public transient SingleResultCallback<Item> __onPhotoClickCallback;
		/**
		 * With no callback set, a click is ignored. Item.this hands the reply itself, not the
		 * View, to the callback.
		 */
		public transient View.OnClickListener __onPhotoClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != __onPhotoClickCallback)
				{
					__onPhotoClickCallback.onResult(Item.this);
				}
			}
		};
	}
}
