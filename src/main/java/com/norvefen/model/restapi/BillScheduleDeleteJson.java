package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class BillScheduleDeleteJson {
	public static final transient String API = "/transaction/bill/schedule/delete";

	public static class Request {
		public String access_token;
		/**
		 * Schedule id (BillScheduleGetJson.Item.id)
		 */
		public String id;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("id", id));
			return p;
		}
	}

	public static class Response extends RDefault {
	}
}
