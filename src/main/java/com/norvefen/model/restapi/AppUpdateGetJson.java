package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Latest app version on the server; the parts are strings for VersionNumber.
 */
public class AppUpdateGetJson {
	public static final transient String API = "/api/app_update";

	public static class Request {
		public String access_token;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			return p;
		}
	}

	public static class Data {
		public String major_version;
		public String minor_version;
		public String patch_number;
		public String build_number;
	}

	public static class Response extends RDefault {
		public Data data;
	}
}
