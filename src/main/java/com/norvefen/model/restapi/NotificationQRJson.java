/*
 * Reads QR notifications from the shared endpoint, with the event fixed to QR. Its Item has no
 * sender object: sender and receiver appear as int ids, and it adds app_id and submit_date.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class NotificationQRJson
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
			// The event value is fixed; limit is added before page.
			nvp.add(new Pair<String, String>("event", "QR"));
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
		public String app_id;
		public String subject;
		public String submit_date;
		public String send_date;
		public String status;
		public String sending_method;
		/**
		 * Plain int ids stand where the other notification types hold a nested sender.
		 */
		public int sender_app_user;
		public int receiver_app_user;
		public String read_date;
	}
}
