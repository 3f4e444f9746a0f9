package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class AccountDeleteJson {
	public static final transient String API = "/user/issuer_account/delete";

	public static class Request {
		public String app_code;
		public String access_token;
		/**
		 * Id of the account to delete
		 */
		public String id;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("app_code", app_code));
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("id", id));
			return p;
		}
	}

	public static class Response extends RDefault {
	}
}
