package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Balance of one account, as a numeric string.
 */
public class BalanceGetJson {
	public static final transient String API = "/api/user/issuer/balance_home";

	public static class Request {
		public String access_token;
		/**
		 * Account id (AccountsGetAllJson.Item.id)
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
		public String balance;
	}
}
