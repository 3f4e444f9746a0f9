/*
 * Describes the QR registration call, which sends only access_token and gets back an acquirer
 * code, a user key and a user id in addition to the RDefault fields.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class DimoQRRegisterJson {
	public static final transient String API = "/api/qr/dimo/registration";

	public static class Request {
		public String access_token;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			return p;
		}
	}

	public static class Response extends RDefault {
		public String acquirer_code;
		public String user_key;
		public String user_id;
	}
}
