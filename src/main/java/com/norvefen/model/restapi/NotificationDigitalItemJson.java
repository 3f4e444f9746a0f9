/*
 * Reads pages of DIGITAL_ITEM notifications from the shared notifications endpoint. Item and
 * Sender repeat the bill notification's fields exactly, but as separate nested types.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NotificationDigitalItemJson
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
			// The event value is fixed, and the request has no field to choose another kind.
			nvp.add(new Pair<String, String>("event", "DIGITAL_ITEM"));
			// Limit precedes page in the pair list, although both are set from fields.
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
		 * Sender id is a string, as in the bill and product variants.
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
