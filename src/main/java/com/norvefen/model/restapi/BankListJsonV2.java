package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank list for transfers; value is the bank code.
 */
public class BankListJsonV2 {
	public static final transient String API = "/api/bank/list";

	public static class Request {
		public String access_token;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			return p;
		}
	}

	public static class Item {
		public String title;
		public String value;
	}

	public static class Response extends RDefault {
		public List<Item> data;
	}
}
