/*
 * Loads a page of comments for a post and gives each comment the hooks a grouped list needs. Item
 * is a group whose children are reply items from NewsCommentReplyGetJson. Server fields come from
 * the JSON, while the double-underscore fields are transient view state. Each listener forwards a
 * click to the matching callback with the item itself, so a view can bind the listener once and
 * the screen can set or swap callbacks later.
 */
package com.norvefen.model.restapi;

import android.util.Pair;
import android.view.View;

import com.norvefen.lib.SingleResultCallback;
import com.norvefen.ui.GroupedListAdapter;

import java.util.ArrayList;

public class NewsCommentGetAllJson
{
	public static final transient String API = "/api/news/comments";

	public static class Request
	{
		public String access_token;
		public String post_id;
		public String page;
		public String limit;

		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("post_id", post_id));
			nvp.add(new Pair<String, String>("page", page));
			nvp.add(new Pair<String, String>("limit", limit));

			return nvp;
		}
	}

	/**
	 * Represents a comment row as a group in the grouped list, with reply items as its children.
	 */
	public static class Item extends GroupedListAdapter.GroupItem<NewsCommentReplyGetJson.Item>
	{
		public String id;
		public String comment;
		/**
		 * Counts and flags arrive as strings, not as numbers or booleans.
		 */
		public String likes;
		public String is_liked;
		public String reply;
		public String created_date;
		public UserInfo user;
		public String is_mine;

		/**
		 * A value of -1 marks that no group position has been assigned yet.
		 */
		public transient int __curGroupPos = -1;
		public transient boolean __isExpanded;
		public transient SingleResultCallback<Item> __onReplyCallback;
		public transient SingleResultCallback<Item> __onLikeCallback;
		public transient SingleResultCallback<Item> __onDeleteCallback;
		public transient SingleResultCallback<Item> __onMoreRepliesCallback;
		public transient SingleResultCallback<Item> __onPhotoClickCallback;

		/**
		 * Reads the callback at click time, not when the listener is created, so a callback set
		 * after binding still fires. A null callback makes the click do nothing. The four
		 * listeners below follow the same pattern.
		 */
		public transient View.OnClickListener __onReplyListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != __onReplyCallback)
				{
					// Item.this passes the enclosing comment rather than the View, so the callback
					// knows which row was tapped.
					__onReplyCallback.onResult(Item.this);
				}
			}
		};

		public transient View.OnClickListener __onLikeListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != __onLikeCallback)
				{
					__onLikeCallback.onResult(Item.this);
				}
			}
		};

		public transient View.OnClickListener __onDeleteListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != __onDeleteCallback)
				{
					__onDeleteCallback.onResult(Item.this);
				}
			}
		};

		public transient View.OnClickListener __onMoreRepliesListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != __onMoreRepliesCallback)
				{
					__onMoreRepliesCallback.onResult(Item.this);
				}
			}
		};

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
