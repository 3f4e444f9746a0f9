/*
 * Describes the logout call: the request sends only access_token and the response adds no fields,
 * so callers read only what RDefault declares.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class LogoutJson {
	public static final transient String API = "/api/user/logout";

	public static class Request {
		public String access_token;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			return p;
		}
	}

	public static class Response extends RDefault {
	}
}
