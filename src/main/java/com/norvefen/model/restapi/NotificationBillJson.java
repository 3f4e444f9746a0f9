/*
 * Reads a page of bill notifications from the notifications endpoint, which four sibling classes
 * also use. The only request difference among them is the fixed event value. Each Item holds
 * message metadata and a Sender profile.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NotificationBillJson
{
	public static final transient String API = "/api/notifications";

	public static class Request
	{
		public String access_token;
		public String page;
		public String limit;

		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			// Event is a constant, not a field, so this class can only request BILL notifications.
			nvp.add(new Pair<String, String>("event", "BILL"));
			// Limit is added before page, the reverse of the field order.
			nvp.add(new Pair<String, String>("limit", limit));
			nvp.add(new Pair<String, String>("page", page));

			return nvp;
		}
	}

	public static class Response extends RDefault
	{
		public Item[] data;
	}

	public static class Item
	{
		public String event;
		public String message;
		public int id;
		public String subject;
		public String send_date;
		public String read_date;
		public String status;
		public String platform;
		public String route;
		public String sending_method;
		public Sender sender;
	}

	public static class Sender
	{
		/**
		 * Sender id is a string here, while the comment notification's sender uses an int.
		 */
		public String id;
		public String fullname;
		public String email;
		public String photo;

		public String phone;
		public String gender;
		public int justified;
		public int premium;
		public String created_date;
	}
}
